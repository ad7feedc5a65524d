package beldetia.calculations.clean.fixers.util;

import java.util.AbstractSet;
import java.util.BitSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A set of non-negative integers (atom or bond indexes) stored in a {@link BitSet}.
 */
public class SetWithBitSet extends AbstractSet<Integer> {

    private final BitSet bits;

    public SetWithBitSet() {
        bits = new BitSet();
    }

    /**
     * @param size the expected largest index plus one
     */
    public SetWithBitSet(int size) {
        bits = new BitSet(size);
    }

    /**
     * @return true if every index set in the given bit set is in this set
     */
    public boolean contains(BitSet indexes) {
        BitSet missing = (BitSet) indexes.clone();
        missing.andNot(bits);
        return missing.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        return o instanceof Integer && (Integer) o >= 0 && bits.get((Integer) o);
    }

    @Override
    public boolean add(Integer index) {
        if (bits.get(index)) {
            return false;
        }
        bits.set(index);
        return true;
    }

    @Override
    public boolean remove(Object o) {
        if (!contains(o)) {
            return false;
        }
        bits.clear((Integer) o);
        return true;
    }

    @Override
    public void clear() {
        bits.clear();
    }

    @Override
    public int size() {
        return bits.cardinality();
    }

    @Override
    public boolean isEmpty() {
        return bits.isEmpty();
    }

    @Override
    public Iterator<Integer> iterator() {
        return new Iterator<Integer>() {
            private int next = bits.nextSetBit(0);
            private int last = -1;

            @Override
            public boolean hasNext() {
                return next >= 0;
            }

            @Override
            public Integer next() {
                if (next < 0) {
                    throw new NoSuchElementException();
                }
                last = next;
                next = bits.nextSetBit(next + 1);
                return last;
            }

            @Override
            public void remove() {
                if (last < 0) {
                    throw new IllegalStateException();
                }
                bits.clear(last);
                last = -1;
            }
        };
    }
}
