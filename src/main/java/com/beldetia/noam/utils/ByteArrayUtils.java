package com.beldetia.noam.utils;

/**
 * Utilities for byte array.
 */
public class ByteArrayUtils {

    private ByteArrayUtils() {
    }

    /**
     * Converts byte array to byte array string.
     *
     * @param byteArray byte array
     * @return byte array string
     */
    public static String toByteArrayString(byte[] byteArray) {
        // Each byte becomes exactly one char in 0..255, so the string length equals the array
        // length; an empty array gives an empty string.
        StringBuilder builder = new StringBuilder();
        for (byte b : byteArray) {
            // map the signed byte to its unsigned value (0..255)
            int unsigned;
            if (b < 0) {
                // Example: byte -1 gives 256 + -1 = 255, and -128 gives 128.
                unsigned = 256 + b;
            } else {
                unsigned = b;
            }
            builder.append((char) unsigned);
        }
        return builder.toString();
    }
}
