/*
 * Converts between Double values and text for a JFormattedTextField, formatting with a
 * DecimalFormat pattern under US symbols and parsing with Double.valueOf, which rejects negative
 * numbers. Every failure surfaces as a ParseException at offset 0 with the original exception as
 * its cause.
 */
package beldetia.marvin.sketch.swing.modules.documentstyle.swing;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.JFormattedTextField;

class DoubleTextFieldFormatter extends JFormattedTextField.AbstractFormatter {

	private static final long serialVersionUID = 1L;
	
    private static final String NULL_AS_STRING = "0.0000";
    /**
     * At most four fraction digits and no trailing zeros: 1.5 shows as "1.5", 0.123456 as
     * "0.1235".
     */
    private static final String DEFAULT_FORMAT = "#.####";
    
    private String format;
    
    
    DoubleTextFieldFormatter() {
        this(DEFAULT_FORMAT);
    }
    
    DoubleTextFieldFormatter(String format) {
        this.format = format;
    }
    
    public void setFormat(String format) {
        this.format = format;
    }
    
    @Override
    public String valueToString(Object value) throws ParseException {
        if (value == null) {
            return NULL_AS_STRING;
        }
        try {
            // US symbols keep '.' as the decimal separator, matching what Double.valueOf accepts
            // when the text is parsed back.
            return new DecimalFormat(this.format, DecimalFormatSymbols.getInstance(Locale.US)).format(value);
        } catch (IllegalArgumentException e) {
            throw createParseException(e);
        }
    }

    @Override
    public Object stringToValue(String text) throws ParseException {
        try {
            // Malformed text throws NumberFormatException, a subclass of IllegalArgumentException,
            // so it reaches the same catch as negative input such as "-1".
            Double d = Double.valueOf(text);
            if (d < 0) {
                throw new IllegalArgumentException("Negative value specified to a value field.");
            }
            return d;
        } catch (IllegalArgumentException e) {
            throw createParseException(e);
        }
    }
    
    private ParseException createParseException(IllegalArgumentException e) {
        ParseException ex = new ParseException(e.getMessage(), 0);
        ex.initCause(e);
        return ex;
    }
}
