/*
 * Orders candidate R-group hits so that those scoring highest are taken first. setQuery fixes the
 * order of the query's non-excluded R-atoms (atomic number 134). With ordering off, push appends
 * hits to a FIFO deque. With ordering on, push files each hit in a TreeMap keyed by per-R-atom
 * scores built from target atomic numbers, and sumUpHitCollection later moves them into the deque,
 * highest key first. poll and peek read only the deque, so sorted hits appear only after
 * sumUpHitCollection, and setTarget must come before push because scores read target atoms.
 */
package beldetia.sss.search.ratom;

import beldetia.common.util.ArrayTools;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 *
 * This class sorts different hits in order to arrive to full-hits
 * quickly.
 *
 */
public class HeavyMatchFirstSorter {

    /**
     * Query indexes of the R-atoms whose groups form the sorter key, in key order.
     */
    private int[] ratomIndexes = null;
    private Molecule target = null;
    private final Deque<int[][]> groupHitDeque = new ArrayDeque<>();
    private TreeMap<int[], int[][]> groupHitMap = null;
    /**
     * A position where either score is 0 (empty group) or 1 (one unmatched atom) and the scores
     * differ decides at once; otherwise the first nonzero difference decides. For example, [0,6]
     * vs [6,0] returns -6 at position 0.
     */
    private static final Comparator<int[]> GROUPHIT_RMAP_COMPARATOR = (v1, v2) -> {
        int d = 0;
        for (int i = 0; i < v1.length; i++) {
            if ((v1[i] < 2 || v2[i] < 2) && v1[i] != v2[i]) {
                return v1[i] - v2[i];
            }
            if (d == 0) {
                d = v1[i] - v2[i];
            }
        }
        return d;
    };

    public void clear() {
        groupHitDeque.clear();
        if (groupHitMap != null) {
            groupHitMap.clear();
        }
    }

    public void setOrdering(boolean ordering) {
        if (ordering) {
            if (groupHitMap == null) {
                groupHitMap = new TreeMap<>(GROUPHIT_RMAP_COMPARATOR);
            }
        } else {
            //If the TreeMap is not used, the natural order of the deque is utilized
            groupHitMap = null;
        }
    }

    public void setQuery(Molecule query, int[] exclude) {
        Objects.requireNonNull(exclude);
        groupHitDeque.clear();
        if (query == null) {
            ratomIndexes = null;
            groupHitMap = null;
            return;
        }
        final int count = query.getAtomCount();
        Map<Integer, Integer> rmap = new HashMap<>();
        for (int i = 0; i < count; i++) {
            if (ArrayTools.contains(exclude, i)) {
                continue;
            }
            final MolAtom atom = query.getAtom(i);
            if (atom.getAtno() != 134) {
                continue;
            }
            int rid = atom.getRgroup();
            if (rid == 0) {
                rid = Integer.MAX_VALUE;
            }
            // The higher ID is lower value here
            // Atoms with the same ID are further sorted with -i
            rmap.put(i, -(rid * count + i));
        }
        // R atoms are ordered by their sorter value in descending order, then by atom index
        ratomIndexes = new int[rmap.size()];
        // Descending on the negated value gives ascending rgroup id, then ascending index: with
        // count 10, atom 5 (R1, -15) comes before atom 3 (R2, -23).
        ArrayList<Map.Entry<Integer, Integer>> entries = rmap.entrySet().stream()
                .sorted(Comparator.comparingInt(Map.Entry<Integer, Integer>::getValue).reversed()
                        .thenComparingInt(Map.Entry<Integer, Integer>::getKey))
                .collect(Collectors.toCollection(ArrayList::new));
        for (int i = 0; i < ratomIndexes.length; i++) {
            ratomIndexes[i] = entries.get(i).getKey();
        }
    }

    public void setTarget(Molecule target) {
        this.target = target;
        groupHitDeque.clear();
        if (groupHitMap != null) {
            groupHitMap.clear();
        }
    }

    public void push(int[][] groupHit) {
        if (groupHitMap == null) {
            groupHitDeque.add(groupHit);
            return;
        }
        final int[] value = calcSorterValue(groupHit);
        groupHitMap.put(value, groupHit);
        // at most 200 elements are kept in TreeMap
        while (groupHitMap.size() > 200) {
            // Drops the smallest key, so the lowest-scoring hits are lost first.
            groupHitMap.remove(groupHitMap.firstKey());
        }
    }

    private int[] calcSorterValue(int[][] groupHit) {
        final int[] value = new int[ratomIndexes.length + 1];
        for (int i = 0; i < ratomIndexes.length; i++) {
            value[i] = getGroupValue(groupHit[ratomIndexes[i]]);
        }
        // The last slot starts at 2 and is bumped until unused, so hits with equal scores get
        // distinct keys and are not overwritten.
        value[value.length - 1] = 2;
        while (groupHitMap.containsKey(value)) {
            value[value.length - 1]++;
        }
        return value;
    }

    /**
     * Sum of atom scores times group size: target atoms with atomic numbers 6 and 8 give (6+8)*2 =
     * 28.
     */
    private int getGroupValue(int[] group) {
        int v = 0;
        for (int g: group) {
            v += getValue(g);
        }
        v *= group.length;
        return v;
    }

    private int getValue(int index) {
        // A negative target index scores 1.
        if (index < 0) {
            return 1;
        }
        return target.getAtom(index).getAtno();
    }

    public int[][] poll() {
        return groupHitDeque.poll();
    }

    public int[][] peek() {
        return groupHitDeque.peek();
    }

    /**
     * Switch off ordering an create a natural ordered queue
     */
    public void sumUpHitCollection() {
        if (groupHitMap == null) {
            return;
        }
        // Iterating in ascending key order while adding to the front leaves the largest key at the
        // head for poll.
        for (Iterator<int[][]> iterator = groupHitMap.values().iterator(); iterator.hasNext();) {
            groupHitDeque.addFirst(iterator.next());
        }
        groupHitMap = null;
    }

}
