package beldetia.sss.search.homology;

import beldetia.enumeration.homology.HomologyGroup;
import beldetia.sss.search.HomologySGSearch;

/**
 * Matches a carbon chain: carbon and hydrogen atoms joined by single, double or triple bonds.
 */
class CarbonChainMatcher extends HomologyChainMatcher {

    CarbonChainMatcher(int hgIdx, HomologySGSearch structureSearch, boolean isQuery) {
        super(hgIdx, structureSearch, isQuery);
        homologyType = HomologyGroup.CARBON_TREE.ordinal();
    }

    @Override
    public boolean isInitialAtom(int atomNum, int atomIdx) {
        return isAcceptedCarbonicAtomType(atomNum) && super.isInitialAtom(atomNum, atomIdx);
    }

    /**
     * Double and triple bonds, and the query bonds that may stand for them, extend the chain too.
     */
    @Override
    protected boolean isExpansionBond(int parent, int currAtom) {
        parent = parent < 0 ? -parent - 1 : parent;
        int bondType = getBondType(parent, currAtom);
        return bondType == 1 || bondType == 2 || bondType == 3 || bondType == 5 || bondType == 6;
    }
}
