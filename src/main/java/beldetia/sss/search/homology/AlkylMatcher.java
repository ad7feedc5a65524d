package beldetia.sss.search.homology;

import beldetia.enumeration.homology.HomologyGroup;
import beldetia.sss.search.HomologySGSearch;

/**
 * Matches a saturated carbon chain: carbon and hydrogen atoms joined by single bonds.
 */
class AlkylMatcher extends HomologyChainMatcher {

    AlkylMatcher(int hgIdx, HomologySGSearch structureSearch, boolean isQuery) {
        super(hgIdx, structureSearch, isQuery);
        homologyType = HomologyGroup.ALKYL.ordinal();
    }

    /**
     * Only a carbon-like atom without double or triple bonds can start the match.
     */
    @Override
    public boolean isInitialAtom(int atomNum, int atomIdx) {
        if (!isAcceptedCarbonicAtomType(atomNum)) {
            return false;
        }
        if (hasDoubleBond(atomIdx, !isQuery) || hasTripleBond(atomIdx, !isQuery)) {
            return false;
        }
        return super.isInitialAtom(atomNum, atomIdx);
    }
}
