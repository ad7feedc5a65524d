package beldetia.struc.graphics.analysis;

import java.io.Serializable;

/**
 * Formats a calculated value of an analysis box.
 */
public interface Formatter extends Serializable {

    /**
     * Formats a value.
     *
     * @param value the value as text
     * @return the formatted text, in the format of {@link beldetia.struc.graphics.MTextDocument}
     */
    String format(String value);

    /**
     * Tells whether the formatter has a precision (number of decimals).
     */
    default boolean hasPrecision() {
        return false;
    }

    /**
     * Returns the precision, -1 if there is none.
     */
    default int getPrecision() {
        return -1;
    }
}
