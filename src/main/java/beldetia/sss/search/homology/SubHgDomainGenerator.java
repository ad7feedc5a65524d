package beldetia.sss.search.homology;

import beldetia.common.util.ArrayTools;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

/**
 * Class for generating subdomains of homology group domain which contain all compulsory atoms.
 * Class implements the {@link Iterator} interface, and returns the subsets in an arbitrary order.
 * {@link Iterator#next()} and {@link Iterator#hasNext()} can be called in arbitrarily interleaved order.
 * Subdomains not containing all compulsory atoms are excluded.
 *
 * Note: {@link Iterator#remove()} is not supported on this iterator.
 *
 * The number of discovered subdomains is limited from above.
 * Whenever the number of the subdomains exceeds the limit, we switch from exhaustive search to heuristics.
 * The heuristics restarts the search from the shortest paths connecting the compulsory atoms.
 */
public class SubHgDomainGenerator implements Iterator<int[]> {

    /** Maximal number of discovered subdomains before switching to the heuristics. */
    public static final int DISTINCT_STRUCTURE_LIMIT = 10000;

    // field used in bitset
    private final int maxAtomIndex;
    /**
     * Values are atom indices; maxAtomIndex sizes every BitSet built from them.
     */
    private final int[] hgDomain;
    private final int[] compulsoryAtoms;
    private final Function<Integer, int[]> neighborFun;
    /**
     * Subdomains already seen, keyed by atom set, so the same set reached in a different order is
     * expanded only once.
     */
    private final HashSet<BitSet> discovered = new HashSet<>();
    /**
     * Breadth-first frontier: each state is a connected atom set grown by one neighbor at a time.
     */
    private final Deque<int[]> toProcess = new ArrayDeque<>();
    /**
     * States that contain every compulsory atom and are waiting to be returned by next().
     */
    private final Deque<int[]> toRetrieve = new ArrayDeque<>();

    private boolean heuristicMode = false;

    /**
     *
     * @param hgDomain never modified
     * @param compulsoryAtoms never modified
     * @param neighborFun the result is never modified
     */
    public SubHgDomainGenerator(int[] hgDomain, int[] compulsoryAtoms, Function<Integer, int[]> neighborFun) {
        // An empty domain gives 0, so BitSets still get a valid size.
        maxAtomIndex = Arrays.stream(hgDomain).max().orElse(0);
        this.hgDomain = hgDomain;
        // Duplicates are dropped so that the path search loop ends when reachedCompulsories
        // reaches this length.
        this.compulsoryAtoms = Arrays.stream(compulsoryAtoms).distinct().toArray();
        this.neighborFun = neighborFun;

        // start searching with state = [compulsoryAtoms[0]]
        final int startNode = compulsoryAtoms[0];
        final int[] startState = new int[]{startNode};
        // When the domain has fewer atoms than bonds plus one it is treated as acyclic, and the
        // search starts from the tree of shortest paths instead of a single atom.
        if (this.compulsoryAtoms.length >= 2 && isAcyclic(hgDomain, neighborFun)) {
            switchToHeuristicMode();
        } else {
            // The start state goes through initCollections so it is marked discovered and, with a
            // single compulsory atom, returned first.
            initCollections(startState);
        }
    }

    /**
     * Resets the search to begin from startState; used both at construction and when switching to
     * heuristic mode.
     */
    private void initCollections(int[] startState) {
        BitSet startBitSet = intArrayToBitSet(startState);
        discovered.clear();
        discovered.add(startBitSet);

        toRetrieve.clear();
        if (containsAllCompulsoryAtoms(startState)) {
            toRetrieve.addLast(startState);
        }

        toProcess.clear();
        toProcess.addLast(startState);
    }

    private BitSet intArrayToBitSet(int[] array) {
        BitSet bitSet = new BitSet(maxAtomIndex+1);
        for (int i : array) bitSet.set(i);
        return bitSet;
    }

    @Override
    public boolean hasNext() {
        if (toRetrieve.isEmpty()) {
            generateNext();
        }
        return !toRetrieve.isEmpty();
    }

    @Override
    public int[] next() {
        // next() returns null instead of throwing when the search is exhausted.
        if (toRetrieve.isEmpty()) {
            generateNext();
        }
        if (toRetrieve.isEmpty()) {
            return null;
        }
        return toRetrieve.removeFirst();
    }

    /**
     * Expands frontier states until at least one result is queued or the frontier is empty, so
     * hasNext() and next() stay lazy.
     */
    private void generateNext() {
        // check whether to exit, or return
        while (toRetrieve.isEmpty() && !toProcess.isEmpty()) {
            // get element to process
            final int[] nextToProcess = toProcess.removeFirst();
            // get bond neighbors
            BitSet allNeighbors = new BitSet(maxAtomIndex+1);
            for (int atom : nextToProcess) {
                for (int neighbor : neighborFun.apply(atom)) {
                    allNeighbors.set(neighbor);
                }
            }
            // remove elements of state
            BitSet nextToProcessBitSet = intArrayToBitSet(nextToProcess);
            // Every neighbor outside the current set yields a new state that is one atom larger,
            // so each state is connected to the start.
            for (int neighbor = allNeighbors.nextSetBit(0); neighbor >= 0; neighbor = allNeighbors.nextSetBit(neighbor+1)) {
                if (!nextToProcessBitSet.get(neighbor)) {
                    // found new element
                    int[] newStateArray = ArrayTools.add(nextToProcess, neighbor);
                    // add() returns false for a set already seen; such sets are neither queued nor
                    // returned again.
                    if (discovered.add(intArrayToBitSet(newStateArray))) {
                        // newly discovered
                        if (discovered.size() > DISTINCT_STRUCTURE_LIMIT) {
                            // maximal number of structures has been reached
                            if (!heuristicMode) {
                                switchToHeuristicMode();
                            }
                            return;
                        }
                        toProcess.addLast(newStateArray);
                        if (containsAllCompulsoryAtoms(newStateArray)) {
                            toRetrieve.addLast(newStateArray);
                        }
                    }
                }
            }
        }
    }

    private boolean containsAllCompulsoryAtoms(int[] stateArray) {
        return Arrays.stream(compulsoryAtoms).allMatch(compulsory -> ArrayTools.contains(stateArray, compulsory));
    }

    private void switchToHeuristicMode() {
        // With fewer than two compulsory atoms there is no path to build, so the search is left
        // unchanged.
        if (compulsoryAtoms.length < 2) return;
        List<Integer> pathBetweenCompulsories = findTreeOfShortestPathsBetweenCompulsories();
        // Paths can share atoms, so duplicates are removed before the tree becomes the new start
        // state.
        initCollections(pathBetweenCompulsories.stream().mapToInt(i -> i).distinct().toArray());
        heuristicMode = true;
    }

    /**
     * tree: an undirected graph without cycles
     */
    public static boolean isAcyclic(int[] hgDomain, Function<Integer, int[]> neighborFun) {
        // Each bond is counted once from each end, so the bond count is this sum divided by two.
        // For example, a chain of 3 atoms gives 1+2+1=4, which is 2 bonds, and 3 > 2.
        final int bondCountTwice = Arrays.stream(hgDomain).map(atom -> neighborFun.apply(atom).length).sum();
        return hgDomain.length > bondCountTwice / 2;
    }

    /**
     * @return a tree-shaped domain (subgraph) which contains only shortest paths between the compulsoryAtoms.
     * The return value is in an unspecified and unreliable order.
     */
    private List<Integer> findTreeOfShortestPathsBetweenCompulsories() {
        List<Integer> pathBetweenCompulsories = new ArrayList<>();
        List<Integer> reachedCompulsories = new ArrayList<>();
        Set<Integer> nonReachedCompulsories = new HashSet<>(Arrays.stream(compulsoryAtoms).boxed().toList());

        reachedCompulsories.add(compulsoryAtoms[0]);
        nonReachedCompulsories.remove(compulsoryAtoms[0]);
        // Each round joins the nearest unreached compulsory atom to the tree built so far.
        while (reachedCompulsories.size() != compulsoryAtoms.length) {
            // This does multiple BFS with multiple sources.
            List<Integer> path = findShortestPath(reachedCompulsories, nonReachedCompulsories);
            pathBetweenCompulsories.addAll(path);
            // path.get(0) is the target that was reached, because paths are ordered from target to
            // source.
            reachedCompulsories.add(path.get(0));
            nonReachedCompulsories.remove(path.get(0));
        }
        return pathBetweenCompulsories;
    }

    /**
     * @param sources sources of the BFS
     * @param targets targets of the BFS
     * @return a shortest path between the nearest source in {@code sources} and {@code targets}. Returns the path
     *         in the form [Target, .., Source].
     */
    private List<Integer> findShortestPath(List<Integer> sources, Set<Integer> targets) {
        HashMap<Integer, Integer> parents = new HashMap<>();
        ArrayDeque<Integer> queue = new ArrayDeque<>();

        for (int source : sources) {
            queue.add(source);
            // A null parent marks a source and ends the path walk back.
            parents.put(source, null);
        }

        while (!queue.isEmpty()) {
            Integer current = queue.removeFirst();
            for (int neighbor : neighborFun.apply(current)) {
                if (!parents.containsKey(neighbor)) {
                    parents.put(neighbor, current);
                    // Targets are checked when first reached, so the first hit is the nearest
                    // target to any source.
                    if (targets.contains(neighbor)) {
                        // Path is found. Construct path and return
                        ArrayList<Integer> ret = new ArrayList<>();
                        for (Integer pathElem = neighbor; pathElem != null; pathElem=parents.get(pathElem)) {
                            ret.add(pathElem);
                        }
                        return ret;
                    }
                    queue.add(neighbor);
                }
            }
        }
        // Thrown when the remaining compulsory atoms are disconnected from the reached ones.
        throw new IllegalArgumentException(String.format("No path between atoms: %s and %s", sources, targets));
    }
}
