package beldetia.formats.util;

/**
 * Conversions of raw bytes read from binary formats.
 */
public final class ConversionUtil {

    private ConversionUtil() {
    }

    /**
     * Joins little-endian bytes into a signed integer: the sign is taken from the highest byte,
     * so a one-byte 0xFF gives -1.
     */
    public static int joinToInt(byte[] b) {
        return joinToInt(b, 0, b.length);
    }

    /**
     * Joins the little-endian bytes from index {@code from} (inclusive) to {@code to}
     * (exclusive) into a signed integer.
     */
    public static int joinToInt(byte[] b, int from, int to) {
        if (to <= from) {
            return 0;
        }
        int v = b[to - 1];
        for (int i = to - 2; i >= from; i--) {
            v = (v << 8) | (b[i] & 0xff);
        }
        return v;
    }
}
