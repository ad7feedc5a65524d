/*
 * Int vector of logical length count in which every element reads as initialElementValue until a
 * different value is stored. Only then is a backing IntVector allocated and filled with that
 * value.
 */
package beldetia.sss.search.util;

import beldetia.common.util.IntVector;

public class LazyIntVector {
    protected final int initialElementValue;
    protected IntVector delegate = null;
    protected int count;

    public LazyIntVector(int count, int initialElementValue) {
        this.initialElementValue = initialElementValue;

        if (count < 0)
            throw new IllegalArgumentException();
        else
            this.count = count;
    }

    public void set(int index, int data) {
        // Writing the initial value before allocation does nothing. Once allocated, every write
        // goes through, and an index at or beyond the size grows the backing vector.
        if (data != initialElementValue || delegate != null) {
            if (delegate == null) {
                delegate = new IntVector(count);
                delegate.setSize(count);
                delegate.fill(initialElementValue);
            }

            if (delegate.size() < index + 1)
                delegate.setSize(index + 1);
            delegate.set(index, data);
        }
    }

    public int get(int index) {
        // Before allocation every index, even one out of range, returns the initial value.
        return delegate != null ? delegate.get(index) : initialElementValue;
    }

    public boolean hasRealData() {
        return delegate != null;
    }
}
