package beldetia.core.util.differ;

import java.util.Objects;

/**
 * Helpers of the differs.
 */
public final class DifferUtils {

    private DifferUtils() {
    }

    /**
     * @return the description of a differing attribute, like "charge: 0 != 1"
     */
    public static String getAttributeDifferenceString(String attribute, Object value1, Object value2) {
        return attribute + ": " + value1 + " != " + value2;
    }

    /**
     * Compares an attribute of the two objects.
     * @return the difference description, or null if the values are equal
     */
    static String compare(String attribute, Object value1, Object value2) {
        return Objects.equals(value1, value2) ? null : getAttributeDifferenceString(attribute, value1, value2);
    }
}
