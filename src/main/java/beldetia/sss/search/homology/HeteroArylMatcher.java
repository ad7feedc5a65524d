package beldetia.sss.search.homology;

import beldetia.common.util.TernaryBoolean;
import beldetia.enumeration.homology.HomologyGroup;
import beldetia.sss.search.HomologySGSearch;

/**
 * Matches an aromatic ring system with at least one ring atom other than carbon.
 */
class HeteroArylMatcher extends HeteroCyclylMatcher {

    /**
     * @param fused TRUE for fused ring systems only, FALSE for single rings only, UNKNOWN for both
     */
    HeteroArylMatcher(int hgIdx, HomologySGSearch searchObj, boolean isQuery, TernaryBoolean fused) {
        super(hgIdx, searchObj, isQuery, fused,
                HomologyGroup.HETERO_ARYL, HomologyGroup.FUSED_HETERO_ARYL, HomologyGroup.HETERO_MONO_ARYL);
        aromatic = TernaryBoolean.TRUE;
    }
}
