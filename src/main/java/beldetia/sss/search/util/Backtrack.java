package beldetia.sss.search.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Backtrack is an iterator that enumerates multi dimensional index arrays. It is comparable to the odometer mechanics.
 * It does not create elements, just reuses a single array instance.
 */
public class Backtrack implements Enumeration<int[]>, Cloneable {
    /**
     * Enumerates each index from 0 to its length minus 1, the last position changing fastest.
     */
    private final int[] domainLengths;
    private int[] currentIdx;
    private int[] ret;
    private boolean end = false;

    /**
     * Only the length of each domain row is kept, never its contents.
     */
    public Backtrack(int[][] domain) {
        this.domainLengths = new int[domain.length];
        for (int i = 0; i < domain.length; i++) {
            this.domainLengths[i] = domain[i].length;
        }

        init();
    }

    /**
     * The array is kept by reference; changing it later changes the enumeration.
     */
    public Backtrack(int[] domainLengths) {
        this.domainLengths = domainLengths;

        init();
    }

    /**
     * A null or empty domain, or any zero-length dimension, gives no elements at all.
     */
    private void init() {
        if (domainLengths == null || domainLengths.length == 0) {
            end = true;
            return;
        }

        end = false;
        for (int i = 0; i < domainLengths.length; i++) {
            if (domainLengths[i] == 0) {
                end = true;
                return;
            }
        }
        currentIdx = new int[domainLengths.length];
        ret = new int[domainLengths.length];
    }

    /**
     * Moves to next element.
     */
    private boolean step() {
        if (end) {
            return false;
        }

        // Increments the last index and carries overflow leftwards like an odometer; for lengths
        // {2,2}, {0,1} becomes {1,0}.
        int last = domainLengths.length - 1;
        currentIdx[last] = currentIdx[last] + 1;

        int i = last;
        while (i >= 0 && currentIdx[i] >= domainLengths[i]) {
            currentIdx[i] = 0;
            i--;
            if (i >= 0) {
                currentIdx[i]++;
            }
        }

        // A carry past the first position means every combination was returned.
        if (i < 0) {
            end = true;
        }

        return !end;
    }

    @Override
    public boolean hasMoreElements() {
        return !end;
    }

    @Override
    public int[] nextElement() {
        if (end) {
            throw new NoSuchElementException();
        }

        // The same array is returned on every call; copy it before calling nextElement again.
        System.arraycopy(currentIdx, 0, ret, 0, currentIdx.length);
        step();
        return ret;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        Backtrack other = (Backtrack) super.clone();
        other.init(); // the clone gets its own index arrays and restarts from the first element
        return other;
    }
}
