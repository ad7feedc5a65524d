package beldetia.marvin.modelling.util;

import java.util.BitSet;

/**
 * Array helpers.
 */
public final class ArrayUtils {

    private ArrayUtils() {
    }

    /**
     * @return the indexes of the set bits, in increasing order
     */
    public static int[] collectSets(BitSet bits) {
        return bits.stream().toArray();
    }
}
