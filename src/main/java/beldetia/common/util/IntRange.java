package beldetia.common.util;

import java.util.BitSet;

/**
 * A set of non-negative integers given as a range or a list of ranges, for example "1", "2-5" or
 * "1,3-4". The values are read in ascending order with {@link #hasNext()} and {@link #next()}.
 */
public class IntRange {

    private final BitSet values = new BitSet();
    private int cursor;

    /**
     * All values from min to max, both included.
     */
    public IntRange(int min, int max) {
        if (min < 0 || max < min) {
            throw new IllegalArgumentException("Invalid range: " + min + "-" + max);
        }
        values.set(min, max + 1);
    }

    /**
     * Parses comma separated values and "a-b" ranges.
     *
     * @throws NumberFormatException if a part is not a number or range
     */
    public IntRange(String range) {
        for (String part : range.split(",")) {
            part = part.trim();
            int dash = part.indexOf('-', 1);
            int from = Integer.parseInt(dash < 0 ? part : part.substring(0, dash).trim());
            int to = dash < 0 ? from : Integer.parseInt(part.substring(dash + 1).trim());
            if (from < 0 || to < from) {
                throw new NumberFormatException("Invalid range: " + part);
            }
            values.set(from, to + 1);
        }
    }

    public int min() {
        return values.nextSetBit(0);
    }

    public int max() {
        return values.length() - 1;
    }

    public boolean hasNext() {
        return values.nextSetBit(cursor) >= 0;
    }

    /**
     * The next value in ascending order.
     */
    public int next() {
        int v = values.nextSetBit(cursor);
        if (v < 0) {
            throw new java.util.NoSuchElementException();
        }
        cursor = v + 1;
        return v;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int a = values.nextSetBit(0); a >= 0; ) {
            int b = values.nextClearBit(a) - 1;
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(a);
            if (b > a) {
                sb.append('-').append(b);
            }
            a = values.nextSetBit(b + 1);
        }
        return sb.toString();
    }
}
