package beldetia.sss.search.searchmap;

import java.util.BitSet;

/**
 * The table of query atom and target atom pairs that may still be matched; matchers narrow it by
 * clearing pairs.
 */
public class SearchMap implements ReadOnlySearchMap {

    private final BitSet[] rows;
    private final int targetCount;
    private long modificationCount = 0;

    /**
     * Creates a table with every pair allowed.
     */
    public SearchMap(int queryCount, int targetCount) {
        this.targetCount = targetCount;
        rows = new BitSet[queryCount];
        for (int q = 0; q < queryCount; q++) {
            rows[q] = new BitSet(targetCount);
            rows[q].set(0, targetCount);
        }
    }

    /**
     * Copies a table.
     */
    public SearchMap(SearchMap other) {
        this.targetCount = other.targetCount;
        rows = new BitSet[other.rows.length];
        for (int q = 0; q < rows.length; q++) {
            rows[q] = (BitSet) other.rows[q].clone();
        }
    }

    /**
     * Sets the pairs of this table to those of another table of the same size (a copy taken
     * earlier); counts as a change.
     */
    public void restore(SearchMap other) {
        for (int q = 0; q < rows.length; q++) {
            rows[q].clear();
            rows[q].or(other.rows[q]);
        }
        modificationCount++;
    }

    @Override
    public boolean getMap(int queryIndex, int targetIndex) {
        return targetIndex >= 0 && targetIndex < targetCount && rows[queryIndex].get(targetIndex);
    }

    @Override
    public int getNextTrue(int queryIndex, int from) {
        int next = rows[queryIndex].nextSetBit(Math.max(0, from));
        return next < targetCount ? next : -1;
    }

    /** Forbids the pair. */
    public void clearMap(int queryIndex, int targetIndex) {
        if (getMap(queryIndex, targetIndex)) {
            rows[queryIndex].clear(targetIndex);
            modificationCount++;
        }
    }

    /** Forbids every pair of the query atom except the one with the target atom. */
    public void clearRowExcept(int queryIndex, int targetIndex) {
        for (int t = getNextTrue(queryIndex, 0); t != -1; t = getNextTrue(queryIndex, t + 1)) {
            if (t != targetIndex) {
                clearMap(queryIndex, t);
            }
        }
    }

    /** Forbids every pair of the target atom except the one with the query atom. */
    public void clearColumnExcept(int queryIndex, int targetIndex) {
        for (int q = 0; q < rows.length; q++) {
            if (q != queryIndex) {
                clearMap(q, targetIndex);
            }
        }
    }

    public SearchMapState getMapState() {
        return new SearchMapState(modificationCount);
    }

    /** @return whether a pair was cleared since the state was taken */
    public boolean hasMapChangedSince(SearchMapState state) {
        return state.modificationCount != modificationCount;
    }
}
