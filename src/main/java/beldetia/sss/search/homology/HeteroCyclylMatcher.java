package beldetia.sss.search.homology;

import beldetia.common.util.TernaryBoolean;
import beldetia.enumeration.homology.HomologyGroup;
import beldetia.sss.search.HomologySGSearch;

/**
 * Matches a ring system with at least one ring atom other than carbon.
 */
class HeteroCyclylMatcher extends HomologyRingMatcher {

    /**
     * @param fused TRUE for fused ring systems only, FALSE for single rings only, UNKNOWN for both
     */
    HeteroCyclylMatcher(int hgIdx, HomologySGSearch searchObj, boolean isQuery, TernaryBoolean fused) {
        this(hgIdx, searchObj, isQuery, fused,
                HomologyGroup.HETERO_CYCLYL, HomologyGroup.FUSED_HETERO_CYCLYL, HomologyGroup.HETERO_MONO_CYCLYL);
    }

    /**
     * @param any the group for both fused and single rings
     * @param fusedGroup the group for fused ring systems
     * @param mono the group for single rings
     */
    protected HeteroCyclylMatcher(int hgIdx, HomologySGSearch searchObj, boolean isQuery, TernaryBoolean fused,
            HomologyGroup any, HomologyGroup fusedGroup, HomologyGroup mono) {
        super(hgIdx, searchObj, isQuery);
        this.fused = fused;
        homologyType = (fused.isTrue() ? fusedGroup : fused.isFalse() ? mono : any).ordinal();
    }

    /**
     * Besides the inherited conditions, a ring atom must be other than carbon.
     */
    @Override
    protected boolean isRingTypeOK(int ringIndex) {
        return getHomologySgSearchData().getHomologyRingClassifier().getAtomNumber(ringIndex, 6)
                < getHomologySgSearchData().getHomologyRingClassifier().getNumberOfRingAtoms(ringIndex)
                && super.isRingTypeOK(ringIndex);
    }
}
