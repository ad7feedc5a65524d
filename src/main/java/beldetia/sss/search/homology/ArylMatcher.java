package beldetia.sss.search.homology;

import beldetia.common.util.TernaryBoolean;
import beldetia.enumeration.homology.HomologyGroup;
import beldetia.sss.search.HomologySGSearch;

/**
 * Matches an aromatic ring system, carbocyclic or heterocyclic.
 */
class ArylMatcher extends HomologyRingMatcher {

    ArylMatcher(int hgIdx, HomologySGSearch searchObj, boolean isQuery) {
        super(hgIdx, searchObj, isQuery);
        homologyType = HomologyGroup.ARYL.ordinal();
        aromatic = TernaryBoolean.TRUE;
    }
}
