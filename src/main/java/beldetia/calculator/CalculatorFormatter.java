package beldetia.calculator;

import beldetia.struc.Molecule;

import java.lang.reflect.Array;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Turns calculator results into table cells or result molecules. Array results give one cell per
 * element.
 */
public class CalculatorFormatter {

    /**
     * The separator of the table columns.
     */
    public static final String separator = "\t";

    /**
     * A formatted result: text, or molecules to write in a molecule format.
     */
    public static class FormattedResult {
        private final String text;
        private final Molecule[] molecules;
        private final String format;

        public FormattedResult(String text) {
            this.text = text;
            this.molecules = null;
            this.format = null;
        }

        public FormattedResult(Molecule[] molecules, String format) {
            this.text = null;
            this.molecules = molecules;
            this.format = format;
        }

        /**
         * @return the text, or null for molecule results
         */
        public String getText() {
            return text;
        }

        /**
         * @return the molecules, or null for text results
         */
        public Molecule[] getMolecules() {
            return molecules;
        }

        /**
         * @return the molecule format of the molecules
         */
        public String getFormat() {
            return format;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * Formats a result; the elements of an array are separated by {@link #separator}.
     */
    public FormattedResult convert(Object result) {
        if (result != null && result.getClass().isArray()) {
            StringBuilder sb = new StringBuilder();
            int n = Array.getLength(result);
            for (int i = 0; i < n; i++) {
                if (i > 0) {
                    sb.append(separator);
                }
                sb.append(convertSingle(Array.get(result, i)));
            }
            return new FormattedResult(sb.toString());
        }
        return new FormattedResult(convertSingle(result));
    }

    /**
     * Formats one value: numbers with two decimals.
     */
    protected String convertSingle(Object result) {
        if (result == null) {
            return "";
        }
        if (result instanceof Double || result instanceof Float) {
            return format(((Number) result).doubleValue());
        }
        return result.toString();
    }

    /**
     * @return true if the results are written under a header line
     */
    public boolean needHeader() {
        return true;
    }

    /**
     * @param name the name of the command
     * @return the header of the result column
     */
    public String getHeader(String name) {
        return name;
    }

    /**
     * Formats a number with two decimals.
     */
    protected String format(double value) {
        if (Double.isNaN(value)) {
            return "NaN";
        }
        return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }
}
