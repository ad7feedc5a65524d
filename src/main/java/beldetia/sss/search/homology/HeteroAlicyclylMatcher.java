package beldetia.sss.search.homology;

import beldetia.common.util.TernaryBoolean;
import beldetia.enumeration.homology.HomologyGroup;
import beldetia.sss.search.HomologySGSearch;

/**
 * Matches a non-aromatic ring system with at least one ring atom other than carbon.
 */
class HeteroAlicyclylMatcher extends HeteroCyclylMatcher {

    /**
     * @param fused TRUE for fused ring systems only, FALSE for single rings only, UNKNOWN for both
     */
    HeteroAlicyclylMatcher(int hgIdx, HomologySGSearch searchObj, boolean isQuery, TernaryBoolean fused) {
        super(hgIdx, searchObj, isQuery, fused, HomologyGroup.HETERO_ALICYCLYL,
                HomologyGroup.FUSED_HETERO_ALICYCLYL, HomologyGroup.HETERO_MONO_ALICYCLYL);
        aromatic = TernaryBoolean.FALSE;
    }
}
