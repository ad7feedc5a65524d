/*
 * Refines substructure hits on expanded Markush targets by checking position-variation multicenter
 * groups once a full query-to-target assignment exists. For each multicenter group instance whose
 * atoms are all hit, and whose query atoms are all as-drawn, either explicitly or effectively, it
 * requires that the fixed-side atom can be H or that a hit target neighbour lying on that side is
 * bonded in the query as well. A failing group clears the last assignment in the search map.
 * setTarget must run before refine, since it stores the target as a Supergraph; the other matcher
 * hooks do nothing.
 */
package beldetia.sss.search;

import beldetia.common.util.ArrayTools;
import beldetia.enumeration.supergraph.Supergraph;
import beldetia.sss.search.model.ReadOnlySearchData;
import beldetia.sss.search.molstack.MolStack;
import beldetia.sss.search.searchmap.SearchMap;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.MulticenterSgroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PositionVariationSPropMatcher implements MoleculeMatcher {

    //Both querySearchData and targetSearchData are always set before usage
    private ReadOnlySearchData querySearchData;
    private ReadOnlySearchData targetSearchData;
    /**
     * Target molecule cast to Supergraph in setTarget; a target of any other type makes that call
     * throw ClassCastException.
     */
    private Supergraph supergraph;

    /**
     * Key for one multicenter group in one expansion: the Sgroup by reference plus parentId and
     * groupId, so the same Sgroup reached through different parent or group ids gives separate
     * entries.
     */
    private static class MulticenterWithIds {

        final MulticenterSgroup sgroup;
        final int parentId;
        final int groupId;

        MulticenterWithIds(MulticenterSgroup sgroup, int parentId, int groupId) {
            this.sgroup = sgroup;
            this.parentId = parentId;
            this.groupId = groupId;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof MulticenterWithIds) {
                MulticenterWithIds other = (MulticenterWithIds) obj;
                return other.sgroup == sgroup &&
                    other.parentId == parentId &&
                    other.groupId == groupId;
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // Consistent with equals: equal keys share the same Sgroup instance and ids, so their
            // sums match.
            return sgroup.hashCode() + parentId + groupId;
        }
    }

    @Override
    public void setTarget(ReadOnlySearchData targetSearchData, MolStack targetMolStack) {
        this.supergraph = (Supergraph) targetSearchData.getMolecule();
        this.targetSearchData = targetSearchData;
    }

    @Override
    public void setQuery(ReadOnlySearchData querySearchData, MolStack queryMolStack) {
        this.querySearchData = querySearchData;
    }

    @Override
    public void setSearchOptions(MolSearchOptions searchOptions) {
    }

    @Override
    public void compareAllAtoms(SearchMap map) {
    }

    @Override
    public boolean isSpecialQueryH(int atomInd, MolStack molStack) {
        return false;
    }

    @Override
    public boolean isSpecialTargetH(int atomInd, MolStack molStack) {
        return false;
    }

    /**
     * Refines matching atoms based on their pVS-Prop.
     *
     * Checks target ID
     * Checks hit contains a complete ID
     * Checks pVS-P is defined, pVS-P = num of canBeH + num of subsistuents
     *
     *
     * @param depth the depth of the currently refined match, [0..size]
     * @param map the search map associated with the current search
     * @param idxAlgOnly the current query to target atom assignment
     */
    @Override
    public void refine(int depth, SearchMap map, int[] idxAlgOnly) {
        // Does nothing unless the supergraph has an expanded Markush feature and the query carries
        // substitution count properties.
        if (!supergraph.hasExpandedMarkushFeature(true)||
                !querySearchData.hasSubstitutionCountProperty()) {
            return;
        }

        // Checks run only when every query atom has been assigned; hit[q] is the target atom
        // matched to query atom q.
        if (depth == querySearchData.getAtomCount()) {
            int[] hit = idxAlgOnly.clone();

            Map<MulticenterWithIds, List<Integer>> multicenter2TargetMAtom = getMulticenterTargetMatomMap(supergraph, hit);
            for (MulticenterWithIds groupWithIds : multicenter2TargetMAtom.keySet()) {
                List<Integer> tMatomList = multicenter2TargetMAtom.get(groupWithIds);
                // Groups with a query atom that is neither as-drawn nor effectively as-drawn are
                // not checked.
                if (!hasSpropAsDrawnOnAll(groupWithIds, tMatomList, hit)) {
                    continue;
                }
                if(isSpropSatisfied(supergraph,groupWithIds,tMatomList,hit)){
                    continue;
                } else{
                    // Rejects the current assignment by clearing the last query atom's entry for
                    // its target; the first failing group ends the refinement.
                    map.clearMap(depth -1 , hit[depth -1]);
                    return;

                }
            }
        }
    }

    /**
     * The fixed side is the first ligand of the group's central atom in the converted Markush; bit
     * 1 of its H/non-H code means it may be H, which satisfies the group outright.
     */
    private boolean isSpropSatisfied(
        Supergraph supergraph,
        MulticenterWithIds groupWithIds,
        List<Integer> tMatomList,
        int[] hit) {
        //Look for the fix side
        Molecule markush = supergraph.getConvertedMarkush();
        int fixSideIndex = markush.indexOf(groupWithIds.sgroup.getCentralAtom().getLigand(0));
        if ((MarkushSGSearchUtil.getCanBeHNonH(markush, markush.getAtom(fixSideIndex)) & 1) == 1) {
            return true;
        }

        //If possible connected to target, matching true.
        for (Integer integer : tMatomList) {
            int matom = integer;
            // Otherwise a group target atom must have a neighbour in the hit whose graph-union
            // walk contains the fixed side, and the two query atoms mapped to them must share a
            // query bond.
            for (int neigh : targetSearchData.getNeighbors(matom)) {
                if (ArrayTools.contains(hit, neigh)) {
                    int neighSgindex = targetSearchData.getInnerToRearrangedMap(neigh);
                    if (neighSgindex >= 0) {
                        int[] graphUnionWalk = supergraph.getGraphUnionWalk(neighSgindex);
                        if (ArrayTools.contains(graphUnionWalk,fixSideIndex)) {
                            // indexOf on the hit turns a target atom back into its query atom,
                            // since the array is indexed by query atom.
                            int qAtom = ArrayTools.indexOf(hit, matom);
                            int qAtomNeighbour = ArrayTools.indexOf(hit, neigh);
                            if (querySearchData.getEdgeTo(qAtom, qAtomNeighbour) != null) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Every target atom of the group must map to a query atom with the as-drawn property or one
     * that counts as effectively as-drawn; the atoms come from the hit, so indexOf finds them.
     */
    private boolean hasSpropAsDrawnOnAll(MulticenterWithIds groupWithIds, List<Integer> tMatomList, int[] hit) {
        for (Integer integer : tMatomList) {
            int matom = integer;
            int qMatom = ArrayTools.indexOf(hit, matom);
            assert qMatom >= 0;
            if (!querySearchData.hasAsDrawnProperty(qMatom)) {
                if (!isEffectivelySAsDrawn(
                    qMatom,
                    querySearchData.getCanBeHCount(qMatom),
                    querySearchData.getSubstitutionCount(qMatom))
                ) {
                    return false;
                }
            }
        }
        return true;
    }
    /*
     * We do not handle radicalOrLonePairs(). But maybe an radical or lone electrons would produced by the
     * substitution, although it is very unlikely.
     */

    boolean isEffectivelySAsDrawn(int qMatom, int canBeHCount, int subsCount) {
        // Example: a query atom with canBeH 0, substitution count 2 and two neighbours counts as
        // as-drawn; canBeH 1 or substitution count 3 would not.
        return canBeHCount == 0  && subsCount == querySearchData.getNeighbors(qMatom).length;
    }

    /**
     * Groups the hit's target atoms by multicenter group instance: only atoms with a supergraph
     * index whose Markush atom has a position-variation count above zero are used, each added to
     * every multicenter group among the smallest Sgroups containing it.
     */
    private Map<MulticenterWithIds, List<Integer>> getMulticenterTargetMatomMap(Supergraph supergraph, int[] hit) {
        Map<MulticenterWithIds, List<Integer>> multicenter2TargetMatom = new HashMap<>();
        for (int matom : hit) {
            int supergraphIndex = targetSearchData.getInnerToRearrangedMap(matom);
            if (supergraphIndex >= 0) {
                int markushIndex = supergraph.getConvertedAtomIndex(supergraphIndex);
                if (targetSearchData.getPosVarNum(markushIndex) > 0) {
                    //Expanded markush atom.
                    int parentId = supergraph.getParentID(supergraphIndex);
                    int groupId = supergraph.getGroup(supergraphIndex);
                    Molecule markush = supergraph.getConvertedMarkush();

                    for (Sgroup sgroup : markush.findSmallestSgroupsContaining(markush.getAtom(markushIndex))) {
                        if (sgroup instanceof MulticenterSgroup) {
                            //Multicenter group containing the expanded atom.
                            MulticenterSgroup msgroup = (MulticenterSgroup) sgroup;
                            MulticenterWithIds multicenterWithIds = new MulticenterWithIds(msgroup, parentId, groupId);
                            // Keys compare by value, so target atoms from the same group instance
                            // collect in one list.
                            if (!multicenter2TargetMatom.containsKey(multicenterWithIds)) {
                                multicenter2TargetMatom.put(multicenterWithIds, new ArrayList<Integer>());
                            }
                            multicenter2TargetMatom.get(multicenterWithIds).add(matom);
                        }
                    }
                }
            }
        }

        //We remove the multicenter definitions from which the matched source atoms are missing
        Set<MulticenterWithIds> keySet = new HashSet<MulticenterWithIds>(multicenter2TargetMatom.keySet());
        // Iterates a copy of the keys so entries can be removed; a group whose atom count exceeds
        // its hit atoms is dropped, for example three group atoms with only two hit.
        for (MulticenterWithIds groupWithIds : keySet) {
            if (groupWithIds.sgroup.getAtomCount() > multicenter2TargetMatom.get(groupWithIds).size()) {
                multicenter2TargetMatom.remove(groupWithIds);
            }
        }
        return multicenter2TargetMatom;
    }
}
