/*
 * Holds query-to-target atom pairs given in SEARCHER_INPUT indexes and forces them into the
 * search. compareAllAtoms maps each pair to SEARCH_INTERNAL through the stacks from setQuery and
 * setTarget, then leaves the pair as the only option in its row and column of the search map. H
 * atoms count as special when their input index takes part in a pair; refine does nothing.
 */
package beldetia.sss.search;

import beldetia.sss.search.model.ReadOnlySearchData;
import beldetia.sss.search.molstack.MolStack;
import beldetia.sss.search.molstack.MolStackMapper;
import beldetia.sss.search.searchmap.SearchMap;

import java.util.HashMap;
import java.util.Map;

/**
 * This matcher implementation is meant to help pre-matching atoms.
 * Querying and targeted matching both contain SEARCHER_INPUT molstack.
 * Pre matching atoms can be set with the help of addMatch method but only in the SEARCHER_INPUT order.
 */
public class PreMatchMatcher implements MoleculeMatcher {
    /**
     * Keyed by query atom, so adding the same query atom again replaces its target; different
     * query atoms may share a target.
     */
    private final Map<Integer, Integer> preMatchMapping = new HashMap<>();
    private MolStack queryMolStack;
    private MolStack targetMolStack;

    @Override
    public void setTarget(ReadOnlySearchData targetSearchData, MolStack targetMolStack) {
        this.targetMolStack = targetMolStack;
    }

    @Override
    public void setQuery(ReadOnlySearchData querySearchData, MolStack queryMolStack) {
        this.queryMolStack = queryMolStack;
    }

    @Override
    public void setSearchOptions(MolSearchOptions searchOptions) {
    }


    @Override
    public void compareAllAtoms(SearchMap map) {
        // Without pairs the stacks are never consulted, so the call works even if setQuery and
        // setTarget did not run.
        if (preMatchMapping.keySet().isEmpty()) {
            return;
        }

        MolStackMapper qMapper = queryMolStack.getMapper(MolStack.LayerName.SEARCHER_INPUT, MolStack.LayerName.SEARCH_INTERNAL);
        MolStackMapper tMapper = targetMolStack.getMapper(MolStack.LayerName.SEARCHER_INPUT, MolStack.LayerName.SEARCH_INTERNAL);

        for (Integer qExtIdx : preMatchMapping.keySet()) {
            Integer tExtIdx = preMatchMapping.get(qExtIdx);
            int qIdx = qMapper.getIndex(qExtIdx);
            int tIdx = tMapper.getIndex(tExtIdx);
            // A pair is skipped when either atom has no SEARCH_INTERNAL index, signalled by -1.
            if (qIdx != -1 && tIdx != -1) {
                // Clearing the rest of the row and column pins the query atom to this target and
                // keeps other query atoms off it.
                map.clearRowExcept(qIdx, tIdx);
                map.clearColumnExcept(qIdx, tIdx);
            }
        }
    }

    @Override
    public boolean isSpecialQueryH(int atomInd, MolStack molStack) {
        // Translates from ATOM_REARRANGED to SEARCHER_INPUT before the lookup, because pairs are
        // stored in input indexes.
        int mappedInd = molStack.getMapper(MolStack.LayerName.ATOM_REARRANGED, MolStack.LayerName.SEARCHER_INPUT).getIndex(atomInd);
        return preMatchMapping.containsKey(mappedInd);
    }

    @Override
    public boolean isSpecialTargetH(int atomInd, MolStack molStack) {
        int mappedInd = molStack.getMapper(MolStack.LayerName.ATOM_REARRANGED, MolStack.LayerName.SEARCHER_INPUT).getIndex(atomInd);
        // Target side is found among the map values, a linear scan over all pairs.
        return preMatchMapping.containsValue(mappedInd);
    }

    @Override
    public void refine(int depth, SearchMap map, int[] idxAlgOnly) {
        /* Not implemented */
    }

    public void addMatch(int queryAtom, int targetAtom) {
        preMatchMapping.put(queryAtom, targetAtom);
    }

    /**
     * Adds the first length pairs; both arrays need at least length entries, and later duplicates
     * of a query atom win.
     */
    public void addMatch(int[] queryAtoms, int[] targetAtoms, int length) {
        for (int i = 0; i < length; i++) {
            addMatch(queryAtoms[i], targetAtoms[i]);
        }
    }

    public void clearMatch() {
        preMatchMapping.clear();
    }

    public int[] getQueryAtoms() {
        return toPrimitive(preMatchMapping.keySet().toArray(new Integer[0]));
    }

    public int[] getTargetAtoms() {
        return toPrimitive(preMatchMapping.values().toArray(new Integer[0]));
    }

    public int getMatchLength() {
        return preMatchMapping.size();
    }

    private static int[] toPrimitive(Integer[] array) {
        int[] result = new int[array.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = array[i];
        }
        return result;
    }

    public boolean empty() {
        return preMatchMapping.isEmpty();
    }
}
