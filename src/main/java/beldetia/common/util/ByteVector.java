package beldetia.common.util;

import java.util.Arrays;

/**
 * Growable array of bytes.
 */
public class ByteVector {

    private byte[] data = new byte[64];
    private int size;

    /**
     * Appends all bytes of the array.
     */
    public void addAll(byte[] bytes) {
        if (size + bytes.length > data.length) {
            data = Arrays.copyOf(data, Math.max(size + bytes.length, 2 * data.length));
        }
        System.arraycopy(bytes, 0, data, size, bytes.length);
        size += bytes.length;
    }

    public byte[] toArray() {
        return Arrays.copyOf(data, size);
    }
}
