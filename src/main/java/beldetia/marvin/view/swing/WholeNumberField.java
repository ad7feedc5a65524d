package beldetia.marvin.view.swing;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field that accepts only digits and gives its content as a whole number.
 */
public class WholeNumberField extends JTextField {

    private static final long serialVersionUID = 1L;

    /**
     * @param value the initial value
     * @param columns the width of the field in characters
     * @param minDigits the number of digits the field is never narrower than
     */
    public WholeNumberField(int value, int columns, int minDigits) {
        super(Math.max(columns, minDigits));
        setDocument(new PlainDocument() {
            private static final long serialVersionUID = 1L;

            @Override
            public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
                if (str != null && str.chars().allMatch(Character::isDigit)) {
                    super.insertString(offs, str, a);
                }
            }
        });
        setText(String.valueOf(value));
    }

    /**
     * @return the number in the field, 0 if it is empty or too large
     */
    public int getValue() {
        try {
            return Integer.parseInt(getText());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
