/*
 * Holds three per-atom values addressed by atom index: an as-drawn flag, a substitution count that
 * starts at -1 for every atom, and a can-be-H count that starts at 0. The setters narrow ints to
 * byte, so 300 is stored as 44.
 */
package beldetia.sss.search.model;

import java.util.Arrays;
import java.util.BitSet;

public class SubstitutionCounts {

    /**
     * A zero-atom instance. hasAsDrawnProperty returns false for any non-negative index, because a
     * BitSet reads past its end as false, while the byte getters throw
     * ArrayIndexOutOfBoundsException.
     */
    public static final SubstitutionCounts EMPTY = new SubstitutionCounts(0);

    private final BitSet hasAsDrawnProperty;
    private final byte[] substitutionCount;
    private final byte[] canBeHCount;

    public SubstitutionCounts(final int atomCount) {
        // Zero atoms are allowed; only a negative count is rejected.
        if (atomCount < 0) {
            throw new IllegalArgumentException();
        }
        this.hasAsDrawnProperty = new BitSet(atomCount);
        this.substitutionCount = new byte[atomCount];
        Arrays.fill(substitutionCount, (byte) -1);
        this.canBeHCount = new byte[atomCount];
    }

    public boolean hasAsDrawnProperty(int atomIndex) {
        return hasAsDrawnProperty.get(atomIndex);
    }

    public byte getSubstitutionCount(int atomIndex) {
        return substitutionCount[atomIndex];
    }

    public byte getCanBeHCount(int atomIndex) {
        return canBeHCount[atomIndex];
    }

    public void setHasAsDrawnProperty(int atomIndex, boolean asDrawn) {
        hasAsDrawnProperty.set(atomIndex, asDrawn);
    }

    public void setSubstitutionCount(int atomIndex, int substitutionCount) {
        this.substitutionCount[atomIndex] = (byte) substitutionCount;
    }

    public void setCanBeHCount(int atomIndex, int canBeHCount) {
        this.canBeHCount[atomIndex] = (byte) canBeHCount;
    }

    public int size() {
        return substitutionCount.length;
    }

    @Override
    public String toString() {
        return "hasAsDrawnProperty: " + hasAsDrawnProperty + "\n" +
                "substitutionCount: " + Arrays.toString(substitutionCount) + "\n" +
                "canBeHCount: " + Arrays.toString(canBeHCount);
    }

}
