/*
 * Pairs each query bond at one matched query atom with the target bond that joins the
 * corresponding target atoms. idxAlgOnly maps query graph atoms to target graph atoms, and each
 * search data's inner-to-rearranged map then reaches molecule indexes, where -1 means there is no
 * molecule atom.
 */
package beldetia.sss.search;

import beldetia.sss.search.matcher.BondPair;
import beldetia.sss.search.model.ReadOnlySearchData;
import beldetia.sss.search.molstack.MolStackMapper;

import java.util.ArrayList;
import java.util.List;

class AddedBondPairsCollector {

    private final MolStackMapper queryRearrangeBackMapper;

    private final ReadOnlySearchData querySearchData;

    private final int queryAtomIndex;

    private final ReadOnlySearchData targetSearchData;

    private final int[] idxAlgOnly;

    AddedBondPairsCollector(MolStackMapper queryRearrangeback, ReadOnlySearchData querySearchData,
                            int queryAtomIndex, ReadOnlySearchData targetSearchData, int[] idxAlgOnly) {
        this.queryRearrangeBackMapper = queryRearrangeback;
        this.querySearchData = querySearchData;
        this.queryAtomIndex = queryAtomIndex;
        this.targetSearchData = targetSearchData;
        //molecule graph atom indexes mapped
        this.idxAlgOnly = idxAlgOnly;
    }

    /**
     * Only neighbours with a lower index are taken, so running this for each query atom reports
     * every bond once, from its higher-indexed end. A pair is dropped when either end lacks a
     * molecule atom or when either molecule has no bond between the mapped atoms. Query atom
     * indexes in the result are mapped back through the rearrange-back mapper, while target
     * indexes stay molecule indexes.
     */
    public List<BondPair> collect() {
        ArrayList<BondPair> bondPairs = new ArrayList<>();
        int qAtomMolIdx = querySearchData.getInnerToRearrangedMap(queryAtomIndex);
        int tAtomMolIdx = targetSearchData.getInnerToRearrangedMap(idxAlgOnly[queryAtomIndex]);
        if (qAtomMolIdx != -1 && tAtomMolIdx != -1) {
            int[] qNeighbors = querySearchData.getNeighbors(queryAtomIndex);
            for (int qNeighbor : qNeighbors) {
                if (qNeighbor < queryAtomIndex) {
                    int qNeighborMolIdx = querySearchData.getInnerToRearrangedMap(qNeighbor);
                    int tNeighborMolIdx = targetSearchData.getInnerToRearrangedMap(idxAlgOnly[qNeighbor]);
                    if (qNeighborMolIdx != -1 && tNeighborMolIdx != -1) {
                        int qBondIndex = querySearchData.getMolecule().getBondTable().getBondIndex(qAtomMolIdx, qNeighborMolIdx);
                        int tBondIndex = targetSearchData.getMolecule().getBondTable().getBondIndex(tAtomMolIdx, tNeighborMolIdx);
                        if (qBondIndex != -1 && tBondIndex != -1) {
                            bondPairs.add(new BondPair(qBondIndex, tBondIndex,
                                    queryRearrangeBackMapper.getIndex(qAtomMolIdx), tAtomMolIdx,
                                    queryRearrangeBackMapper.getIndex(qNeighborMolIdx), tNeighborMolIdx));
                        }
                    }
                }
            }
        }
        return bondPairs;
    }
}
