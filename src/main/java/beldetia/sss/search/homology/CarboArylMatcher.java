package beldetia.sss.search.homology;

import beldetia.common.util.TernaryBoolean;
import beldetia.enumeration.homology.HomologyGroup;
import beldetia.sss.search.HomologySGSearch;

/**
 * Matches an aromatic ring system of carbon atoms only.
 */
class CarboArylMatcher extends CarboCyclylMatcher {

    CarboArylMatcher(int hgIdx, HomologySGSearch searchObj, boolean isQuery) {
        super(hgIdx, searchObj, isQuery);
        homologyType = HomologyGroup.CARBO_ARYL.ordinal();
        aromatic = TernaryBoolean.TRUE;
    }
}
