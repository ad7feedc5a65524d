package beldetia.sss.search.homology;

import beldetia.enumeration.homology.HomologyGroup;
import beldetia.sss.search.HomologySGSearch;

/**
 * Matches a carbon chain with at least one triple bond; double bonds may be present as well.
 */
class AlkynylMatcher extends UnsaturatedCarbonChainMatcher {

    AlkynylMatcher(int hgIdx, HomologySGSearch structureSearch, boolean isQuery) {
        super(hgIdx, structureSearch, isQuery);
        homologyType = HomologyGroup.ALKYNYL.ordinal();
        compulsoryBondType = 3;
    }

    @Override
    boolean hasIncompatibleTripleBond(int atomIdx) {
        return false;
    }

    /**
     * A triple bond extends the chain and is recorded as a critical bond; a double bond extends
     * it without being recorded; other bonds end the expansion.
     */
    @Override
    boolean checkEssentialBond(int parent, int currAtom, int bondType) {
        if (bondType == 3) {
            critBondA1.add(parent);
            critBondA2.add(currAtom);
            return true;
        }
        return bondType == 2 || bondType == 5;
    }
}
