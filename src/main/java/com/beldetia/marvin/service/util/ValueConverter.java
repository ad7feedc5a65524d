/*
 * Unboxes a Double, turning null into NaN instead of failing.
 */
package com.beldetia.marvin.service.util;

public class ValueConverter {
    public static double nullToNan(Double value) {
        return value == null ? Double.NaN : value;
    }
}
