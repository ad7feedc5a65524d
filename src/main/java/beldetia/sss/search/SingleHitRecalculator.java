/*
 * Turns a raw hit, which lists target indexes only for the query atoms that take part in matching
 * and in query order, into an array with one entry for every query atom. Matched target indexes
 * are translated through the target's inner-to-rearranged map. Excluded atoms and uninitialized
 * hydrogens, atoms with atomic number 137, and lone-pair atoms get negative values instead. A
 * bonded lone pair takes the negated value of its neighbour.
 */
package beldetia.sss.search;

import beldetia.sss.search.model.ReadOnlySearchData;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

class SingleHitRecalculator {
    private final ReadOnlySearchData querySearchData;
    private final ReadOnlySearchData targetSearchData;
    private final int[] nonInitializedExcludedIndexesInQuery;

    SingleHitRecalculator(
        ReadOnlySearchData querySearchData, ReadOnlySearchData targetSearchData, int[] nonInitializedExcludedIndexesInQuery) {
        this.querySearchData = querySearchData;
        this.targetSearchData = targetSearchData;
        this.nonInitializedExcludedIndexesInQuery = nonInitializedExcludedIndexesInQuery;
    }

    int[] restoreSingleHitIndexes(int[] hit) {
        Molecule queryMolecule = querySearchData.getMolecule();

        int[] result = new int[queryMolecule.getAtomCount()];
        int nextIndex = 0;
        // Hit entries at or above this count (the target atom count minus multi-center and
        // lone-pair atoms) are not ordinary atoms, so they are resolved through their first
        // neighbour and stored negated.
        int totalOrigAtoms = targetSearchData.getMolecule().getAtomCount() - targetSearchData.getMultiCenterCount() - targetSearchData.getLpIndexesSize();
        AtomRearranger localQueryRearranger = querySearchData.getAtomRearranger();
        int [] queryRearrangedToOrig = localQueryRearranger == null ? null : localQueryRearranger.getNewToOld();
        for (int i = 0; i < queryMolecule.getAtomCount(); i++) {
            int atno = queryMolecule.getAtom(i).getAtno();
            if (StructureSearchUtils.isExcluded(i, queryRearrangedToOrig, nonInitializedExcludedIndexesInQuery) ||
                StructureSearchUtils
                    .isNonInititializedHydrogen(atno, i, querySearchData.getInitMode(), querySearchData.getSpecialHToHandle(i))) {
                result[i] = -2147483641;
            } else {
                if (atno == 137) {
                    result[i] = -2147483646;
                } else if (atno != 130) {
                    // atoms with atomic number 130 consume no hit entry and keep 0
                    if (hit[nextIndex] >= totalOrigAtoms) {
                        result[i] = -targetSearchData.getInnerToRearrangedMap(targetSearchData.getNeighbors(hit[nextIndex])[0]);
                        // The neighbour index 0 would negate to 0 and could not be told apart from
                        // an ordinary match, so Integer.MIN_VALUE stands in for it.
                        if (result[i] == 0) {
                            result[i] = Integer.MIN_VALUE;
                        }
                    } else {
                        result[i] = targetSearchData.getInnerToRearrangedMap(hit[nextIndex]);
                    }
                    // nextIndex advances only for atoms that consume a hit entry, so hit must hold
                    // exactly one entry per such atom, in query order.
                    nextIndex++;
                }
            }
        }

        // ptrs to lps
        if (querySearchData.hasLp()) {
            // This loop runs after the main loop because it reads the already-filled result of
            // each lone pair's bonded neighbour; an unbonded lone pair keeps the fixed marker.
            for (int i = 0; i < querySearchData.getLpIndexesSize(); i++) {
                int lpIndex = querySearchData.getLpIndex(i);
                MolAtom lpAtom = queryMolecule.getAtom(lpIndex);
                int lpHitValue = -2147483644;
                if (lpAtom.getBondCount() > 0) {
                    int qNIndex = queryMolecule.indexOf(lpAtom.getLigand(0));
                    lpHitValue = -result[qNIndex];
                    if (lpHitValue == 0) {
                        lpHitValue = Integer.MIN_VALUE;
                    }
                }
                result[lpIndex] = lpHitValue;
            }
        }

        return result;
    }
}
