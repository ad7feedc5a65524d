/*
 * Shared constant holding both boolean values, with true first.
 */
package beldetia.sss.search.util;

public class CommonArrays {
    public static final boolean[] BOOLEAN_VALUES = {true, false};
}
