/*
 * Small int set stored in a growable array, with a flag that tracks whether the elements are in
 * ascending order. add appends without checking for duplicates and clears the flag when the new
 * value is below its predecessor. Lookups use binary search only when at least SEARCH_LIMIT
 * elements are present and the flag is set; otherwise they scan linearly. compact trims spare
 * capacity and sorts arrays large enough for binary search.
 */
package beldetia.sss.search.util;

import java.util.Arrays;

/**
 * {@link IntSet} interface implementation using arrays.
 */
public class IntArrayIntSet implements IntSet {
    private static final int SEARCH_LIMIT = 8;
    private static final int INITIAL_CAPACITY = 10;

    private int capacity;
    private int[] data;
    private int size;
    private boolean sorted;

    public IntArrayIntSet() {
        this(INITIAL_CAPACITY);
    }

    public IntArrayIntSet(int initialCapacity) {
        this.capacity = initialCapacity;
        data = new int[capacity];
        size = 0;
        sorted = false;
    }

    public void ensureCapacity(int ensCapacity) {
        if (capacity < ensCapacity) {
            ensureCapacityHelper(ensCapacity);
        }
    }

    /**
     * An empty set is reallocated without copying, and sorted is reset because there is no data
     * left to order.
     */
    private void ensureCapacityHelper(int newCapacity) {
        assert size <= newCapacity;

        if (size > 0) {
            int[] newData = new int[newCapacity];
            System.arraycopy(data, 0, newData, 0, size);
            data = newData;
            capacity = newCapacity;
        } else {
            capacity = newCapacity;
            data = new int[capacity];
            sorted = false;
        }
    }

    public int size() {
        return size;
    }

    public void add(int value) {
        if (capacity == size) {
            ensureCapacityHelper(calculateNewCapacity(capacity));
        }

        data[size++] = value;
        if (size == 1) { //only one element in the array
            sorted = true;
        } else if (data[size - 2] > value) {
            sorted = false;
        }
    }

    /**
     * Grows by half plus one: 10 becomes 16, then 25, then 38.
     */
    private int calculateNewCapacity(int newCapacity) {
        return newCapacity * 3 / 2 + 1;
    }

    public boolean contains(int value) {
        return indexOf(value) >= 0;
    }

    private int indexOf(int value) {
        // On a miss binarySearch returns a negative insertion point, so the contains test on a
        // non-negative result holds on both paths.
        if (size >= SEARCH_LIMIT && sorted) {
            return Arrays.binarySearch(data, 0, size, value);
        } else {
            return indexOfLinear(value);
        }
    }

    private int indexOfLinear(int value) {
        for (int i = 0; i < size; i++) {
            if (data[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public void remove(int value) {
        int pos = indexOf(value);
        if (pos >= 0) {
            if (pos + 1 < size) {
                // Shifting the tail left keeps the relative order, so the sorted flag stays valid
                // after a removal.
                System.arraycopy(data, pos + 1, data, pos, size - pos - 1);
            }
            size--;
        }
    }

    /**
     * minimizes used memory and sorts the array when it is large enough
     */
    public void compact() {
        // Shrinks only when the grown size is still below capacity; for example, size 4 gives 7,
        // which is under 16, so capacity drops to 7.
        if (calculateNewCapacity(size) < capacity) {
            ensureCapacityHelper(calculateNewCapacity(size));
        }
        if (size >= SEARCH_LIMIT && !sorted) {
            Arrays.sort(data, 0, size);
            sorted = true;
        }
    }

    @Override
    public int[] toArray() {
        int[] elements = new int[size];
        System.arraycopy(data, 0, elements, 0, size);
        return elements;
    }
}
