package beldetia.common.util;

import java.util.Arrays;

/**
 * Growable array of primitive shorts.
 */
public class ShortVector {

    private short[] data;
    private int size;

    public ShortVector(int capacity) {
        data = new short[capacity];
    }

    public int size() {
        return size;
    }

    /**
     * Changes the size; new elements are 0.
     */
    public void setSize(int newSize) {
        if (newSize > data.length) {
            data = Arrays.copyOf(data, Math.max(newSize, 2 * data.length));
        }
        if (newSize > size) {
            Arrays.fill(data, size, newSize, (short) 0);
        }
        size = newSize;
    }

    public short get(int index) {
        if (index < 0 || index >= size) {
            throw new ArrayIndexOutOfBoundsException("Index " + index + " out of bounds for size " + size);
        }
        return data[index];
    }

    public void set(int index, short value) {
        if (index < 0 || index >= size) {
            throw new ArrayIndexOutOfBoundsException("Index " + index + " out of bounds for size " + size);
        }
        data[index] = value;
    }

    @Override
    public String toString() {
        return Arrays.toString(Arrays.copyOf(data, size));
    }
}
