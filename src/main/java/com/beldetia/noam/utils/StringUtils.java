/*
 * Whitespace helpers built on trimToNull, which trims its input and maps both null and blank
 * strings to null. The other three methods derive their answers from it, so "  " counts as empty
 * and trimToEmpty returns "".
 */
package com.beldetia.noam.utils;

public class StringUtils {

    private StringUtils() {

    }

    public static String trimToNull(String str) {
        if (null == str) {
            return null;
        }
        String trimmed = str.trim();
        if (trimmed.isEmpty()) {
            return null;
        } else {
            return trimmed;
        }
    }

    public static String trimToEmpty(String str) {
        String result = trimToNull(str);
        if (null == result) {
            return "";
        } else {
            return result;
        }
    }

    public static boolean isEmpty(String str) {
        return null == trimToNull(str);
    }

    public static boolean isNotEmpty(String str) {
        return null != trimToNull(str);
    }

}
