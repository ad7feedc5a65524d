package com.beldetia.noam.generative.utility;

/**
 * Reads the numbers of the binary formats (CDX, VMN) from the token texts of their grammars. The
 * bytes arrive as one char per byte (ISO-8859-1) and numbers are little-endian: the first char is
 * the lowest byte.
 */
public final class GrammarUtilities {

    private GrammarUtilities() {
    }

    /**
     * @param binaryString one or two bytes, e.g. "\u002C\u0001"
     * @return the unsigned 2-byte value, e.g. 300
     */
    public static char binaryStringToChar(final String binaryString) {
        return (char) littleEndian(binaryString, Character.BYTES);
    }

    /**
     * @param binaryString one or two bytes
     * @return the signed 2-byte value, e.g. -1 for "\u00FF\u00FF"
     */
    public static short binaryStringToShort(final String binaryString) {
        return (short) littleEndian(binaryString, Short.BYTES);
    }

    /**
     * @param binaryString up to four bytes
     * @return the signed 4-byte value
     */
    public static int binaryStringToInt(final String binaryString) {
        return (int) littleEndian(binaryString, Integer.BYTES);
    }

    private static long littleEndian(final String binaryString, final int maxBytes) {
        long value = 0;
        for (int i = Math.min(binaryString.length(), maxBytes) - 1; i >= 0; i--) {
            value = (value << Byte.SIZE) | (binaryString.charAt(i) & 0xFF);
        }
        return value;
    }
}
