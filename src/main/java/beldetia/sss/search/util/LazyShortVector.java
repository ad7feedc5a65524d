/*
 * Short vector that reads as zero everywhere and allocates its backing ShortVector, sized to
 * count, only on the first nonzero write.
 */
package beldetia.sss.search.util;

import beldetia.common.util.ShortVector;

public class LazyShortVector {
    private ShortVector delegate = null;
    private final int count;

    public LazyShortVector(int count) {
        if (count < 0)
            throw new IllegalArgumentException();
        else
            this.count = count;
    }

    public void set(int index, short data) {
        // Zero writes before allocation do nothing. After allocation every write is stored, and an
        // index past the current size extends the vector.
        if (data != 0 || delegate != null) {
            if (delegate == null) {
                delegate = new ShortVector(count);
                delegate.setSize(count);
            }

            if (delegate.size() < index + 1)
                delegate.setSize(index + 1);
            delegate.set(index, data);
        }
    }

    public short get(int index) {
        // Before allocation every index, even one out of range, reads as 0.
        return delegate != null ? delegate.get(index) : 0;
    }

    /**
     * Shows count and the backing vector; the latter prints as null until a nonzero value has been
     * set.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("count: ").append(count).append(", ");
        builder.append("delegate: ").append(delegate);
        return builder.toString();
    }
}
