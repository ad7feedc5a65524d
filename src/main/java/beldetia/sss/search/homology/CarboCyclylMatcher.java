package beldetia.sss.search.homology;

import beldetia.enumeration.homology.HomologyGroup;
import beldetia.sss.search.HomologySGSearch;

/**
 * Matches a ring system of carbon atoms only.
 */
class CarboCyclylMatcher extends HomologyRingMatcher {

    CarboCyclylMatcher(int hgIdx, HomologySGSearch searchObj, boolean isQuery) {
        super(hgIdx, searchObj, isQuery);
        homologyType = HomologyGroup.CARBO_CYCLYL.ordinal();
    }

    @Override
    public boolean isInitialAtom(int atomNum, int atomIdx) {
        return isAcceptedCarbonicAtomType(atomNum) && super.isInitialAtom(atomNum, atomIdx);
    }

    /**
     * Besides the inherited conditions, every ring atom must be carbon.
     */
    @Override
    protected boolean isRingTypeOK(int ringIndex) {
        return !hasHeteroRingAtom(ringIndex) && super.isRingTypeOK(ringIndex);
    }

    /**
     * @return whether the ring system of the classifier has an atom other than carbon
     */
    boolean hasHeteroRingAtom(int ringIndex) {
        return getHomologySgSearchData().getHomologyRingClassifier().getAtomNumber(ringIndex, 6)
                < getHomologySgSearchData().getHomologyRingClassifier().getNumberOfRingAtoms(ringIndex);
    }
}
