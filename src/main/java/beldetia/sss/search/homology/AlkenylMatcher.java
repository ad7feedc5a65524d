package beldetia.sss.search.homology;

import beldetia.enumeration.homology.HomologyGroup;
import beldetia.sss.search.HomologySGSearch;

/**
 * Matches a carbon chain with at least one double bond and no triple bond.
 */
class AlkenylMatcher extends UnsaturatedCarbonChainMatcher {

    AlkenylMatcher(int hgIdx, HomologySGSearch structureSearch, boolean isQuery) {
        super(hgIdx, structureSearch, isQuery);
        homologyType = HomologyGroup.ALKENYL.ordinal();
        compulsoryBondType = 2;
    }

    @Override
    boolean hasIncompatibleTripleBond(int atomIdx) {
        return hasTripleBond(atomIdx, !isQuery);
    }

    /**
     * A double bond (or a single or double query bond) extends the chain and is recorded as a
     * critical bond; other bonds end the expansion.
     */
    @Override
    boolean checkEssentialBond(int parent, int currAtom, int bondType) {
        if (bondType == 2 || bondType == 5) {
            critBondA1.add(parent);
            critBondA2.add(currAtom);
            return true;
        }
        return false;
    }
}
