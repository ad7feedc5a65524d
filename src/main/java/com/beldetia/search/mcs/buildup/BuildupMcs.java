package com.beldetia.search.mcs.buildup;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.search.mcs.MaxCommonSubstructure;
import com.beldetia.search.mcs.McsSearchOptions;
import com.beldetia.search.mcs.McsSearchResult;
import com.beldetia.search.mcs.SearchMode;
import com.beldetia.search.mcs.util.McsSearchUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Buildup MCS algorithm.
 * <p>
 * Heuristic <i>Maximum Common Substructure (MCS)</i> search algorithm, the
 * buildup implementation of the best-first search strategy.
 * The algorithm first performs a local search by finding all 1-bond matches
 * between the query and target graphs. It then iteratively expands the search graph
 * by adding a buildable fragment to the best previous candidates found, with a
 * limited priority queue size.
 * <p>
 * Additional configuration parameters help to limit time and space requirements.
 */
@PublicApi
public final class BuildupMcs extends MaxCommonSubstructure {

    private int topology = -1;

    private boolean moreFragments;

    /**
     * Sets an integer upper bound on the difference in the topological distance of the current pair of bonds
     * and the topological distance of any previous pair of bonds. A negative value disables the constraint.
     *
     * @param t topological distance
     */
    public void setTopologyConstraint(int t) {
        topology = t;
    }

    /**
     * Getter of {@code setTopologyConstraint}.
     *
     * @return topological distance
     * @see #setTopologyConstraint(int)
     */
    public int getTopologyConstraint() {
        return topology;
    }

    public BuildupMcs(McsSearchOptions searchOpts) {
        super(searchOpts);
    }

    @Override
    protected McsSearchResult findMcs() {
        // The beam width: how many best candidates survive each round, 1 in fast mode, 5
        // otherwise.
        int kValue = getSearchMode() == SearchMode.FAST ? 1 : 5;
        long maxTime = getMaxTime();
        // Disconnected results are only explored when connected mode is off.
        moreFragments = !searchOpts.isConnectedMode();
        boolean connected = true;
        int n1 = queryMol.getBondCount();
        int n2 = targetMol.getBondCount();
        int n = 0;
        List<MappedPair> possiblePairs = new LinkedList<>();
        for (int i = 0; i < n1; ++i) {
            for (int j = 0; j < n2; ++j) {
                if (matcher.match(queryMol.getBond(i), targetMol.getBond(j))) {
                    possiblePairs.add(new MappedPair(i, j));
                }
            }
        }
        LinkedList<Mapping> mappings = new LinkedList<>();
        Mapping templateMapping = new Mapping(queryMol, targetMol, matcher, this);
        // With no matching bond pair the search starts from one empty mapping so a result can
        // still be built; n stays 0.
        if (possiblePairs.isEmpty()) {
            mappings.add(templateMapping);
        } else {
            // n counts the bonds in the current mappings; every starting mapping holds one pair.
            n++;
            for (MappedPair pair : possiblePairs) {
                Mapping newMapping = new Mapping(templateMapping);
                newMapping.addPair(pair);
                mappings.add(newMapping);
            }
        }
        Collections.sort(mappings);
        while (mappings.size() > kValue) {
            mappings.removeLast();
        }
        boolean trySwap = false;
        LinkedList<Mapping> swappedMappings = mappings;
        // Stops when no more bonds can be added than the smaller molecule has, or at the deadline.
        while (n < Math.min(n1, n2) && System.nanoTime() < maxTime) {
            McsSearchUtil.checkThreadInterrupted();
            // Swap round: replaces one conflicting pair in each mapping, to leave a local optimum
            // before growing again; swappedMappings keeps the pre-swap beam as a fallback.
            if (trySwap) {
                swappedMappings = new LinkedList<>(mappings);
                mappings.clear();
                for (Mapping mapping: swappedMappings) {
                    for (MappedPair pair: possiblePairs) {
                        if (mapping.canSwapPair(pair)) {
                            Mapping newMapping = new Mapping(mapping);
                            newMapping.swapPair(pair);
                            mappings.add(newMapping);
                        }
                    }
                }
                Collections.sort(mappings);
                while (mappings.size() > kValue) {
                    mappings.removeLast();
                }
            }
            LinkedList<Mapping> longerMappings = new LinkedList<>();
            for (Mapping mapping: mappings) {
                for (MappedPair pair: possiblePairs) {
                    if (
                        !mapping.contains(pair) && mapping.canAddPair(pair)
                            && (!connected || mapping.addRemainsConnected(pair))
                            && (topology < 0 || mapping.satisfiesTopologyConstraint(pair, topology)))
                    {
                        Mapping newMapping = new Mapping(mapping);
                        newMapping.addPair(pair);
                        // Keeps only the kValue lowest-scoring extensions; lower selection scores
                        // are better.
                        if (
                            longerMappings.size() < kValue
                                || newMapping.getSelectionScore() < longerMappings.getLast().getSelectionScore())
                        {
                            longerMappings.add(newMapping);
                            Collections.sort(longerMappings);
                            if (longerMappings.size() > kValue) {
                                longerMappings.removeLast();
                            }
                        }
                    }
                }
            }
            // Growth succeeded, so return to connected growth and drop any pending swap.
            if (!longerMappings.isEmpty()) {
                n++;
                mappings = longerMappings;
                trySwap = false;
                if (moreFragments) {
                    connected = true;
                }
            } else if (!moreFragments) {
                break;
            } else if (connected) {
                connected = false;
            } else if (trySwap) {
                mappings = swappedMappings;
                break;
            } else {
                trySwap = true;
            }
        }
        // The beam is never empty here, since it starts with at least one mapping and is only
        // replaced by non-empty lists.
        int[] bondMapping = mappings.getFirst().toArray();
        return McsSearchUtil.createFeasibleResult(matcher, searchOpts, bondMapping);
    }

    /**
     * Computes the deadline of the search from the time limit (in milliseconds).
     *
     * @return the earliest time in the future when calculation terminates
     */
    private long getMaxTime() {
        long currentTime = System.nanoTime();
        // The bound keeps currentTime + timeLimit * 1_000_000 from overflowing; a negative or too
        // large limit means no deadline.
        return (timeLimit >= 0 && timeLimit < (Long.MAX_VALUE - currentTime) / 1_000_000)
            ? currentTime + timeLimit * 1_000_000 : Long.MAX_VALUE;
    }
}
