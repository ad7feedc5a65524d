package beldetia.common.util;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.List;

/**
 * Growable array of primitive ints.
 */
public class IntVector implements Cloneable {

    private int[] data;
    private int size;

    public IntVector() {
        this(10);
    }

    public IntVector(int capacity) {
        data = new int[capacity];
    }

    /**
     * Creates a vector holding a copy of the given values.
     */
    public IntVector(int[] values) {
        data = values.clone();
        size = values.length;
    }

    private void ensureCapacity(int capacity) {
        if (capacity > data.length) {
            data = Arrays.copyOf(data, Math.max(capacity, 2 * data.length));
        }
    }

    private void checkIndex(int index) {
        if (index < 0 || index >= size) {
            throw new ArrayIndexOutOfBoundsException("Index " + index + " out of bounds for size " + size);
        }
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    /**
     * Changes the size; new elements are 0.
     */
    public void setSize(int newSize) {
        ensureCapacity(newSize);
        if (newSize > size) {
            Arrays.fill(data, size, newSize, 0);
        }
        size = newSize;
    }

    public void trimToSize() {
        data = Arrays.copyOf(data, size);
    }

    public int get(int index) {
        checkIndex(index);
        return data[index];
    }

    public int lastElement() {
        return get(size - 1);
    }

    public void set(int index, int value) {
        checkIndex(index);
        data[index] = value;
    }

    /**
     * Sets every element to the value.
     */
    public void fill(int value) {
        Arrays.fill(data, 0, size, value);
    }

    public void add(int value) {
        ensureCapacity(size + 1);
        data[size++] = value;
    }

    /**
     * Inserts the value at the index, shifting the following elements up.
     */
    public void add(int index, int value) {
        if (index < 0 || index > size) {
            throw new ArrayIndexOutOfBoundsException("Index " + index + " out of bounds for size " + size);
        }
        ensureCapacity(size + 1);
        System.arraycopy(data, index, data, index + 1, size - index);
        data[index] = value;
        size++;
    }

    public void addAll(IntVector v) {
        addElements(v.data, 0, v.size);
    }

    /**
     * Appends length values of the array from offset on.
     */
    public void addElements(int[] values, int offset, int length) {
        ensureCapacity(size + length);
        System.arraycopy(values, offset, data, size, length);
        size += length;
    }

    /**
     * Removes the element at the index and returns it.
     */
    public int remove(int index) {
        checkIndex(index);
        int value = data[index];
        System.arraycopy(data, index + 1, data, index, size - index - 1);
        size--;
        return value;
    }

    /**
     * Removes the first occurrence of the value.
     *
     * @return whether the value was found
     */
    public boolean removeElement(int value) {
        int i = indexOf(value);
        if (i >= 0) {
            remove(i);
        }
        return i >= 0;
    }

    /**
     * Removes the last element and returns it.
     */
    public int removeLast() {
        return remove(size - 1);
    }

    public int indexOf(int value) {
        for (int i = 0; i < size; i++) {
            if (data[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public boolean contains(int value) {
        return indexOf(value) >= 0;
    }

    public void clear() {
        size = 0;
    }

    /**
     * Sorts the elements in ascending order.
     */
    public void sort() {
        Arrays.sort(data, 0, size);
    }

    public int[] toArray() {
        return Arrays.copyOf(data, size);
    }

    /**
     * A read-only list view of the elements.
     */
    public List<Integer> asUnmodifiableList() {
        return new AbstractList<>() {
            @Override
            public Integer get(int index) {
                return IntVector.this.get(index);
            }

            @Override
            public int size() {
                return size;
            }
        };
    }

    @Override
    public IntVector clone() {
        try {
            IntVector v = (IntVector) super.clone();
            v.data = data.clone();
            return v;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntVector v && Arrays.equals(data, 0, size, v.data, 0, v.size);
    }

    @Override
    public int hashCode() {
        int h = 1;
        for (int i = 0; i < size; i++) {
            h = 31 * h + data[i];
        }
        return h;
    }

    @Override
    public String toString() {
        return Arrays.toString(toArray());
    }
}
