package beldetia.sss.search.homology;

import beldetia.common.util.TernaryBoolean;
import beldetia.enumeration.homology.HomologyGroup;
import beldetia.sss.search.HomologySGSearch;

/**
 * Matches a non-aromatic ring system of carbon atoms only.
 */
class CarboAlicyclylMatcher extends CarboCyclylMatcher {

    CarboAlicyclylMatcher(int hgIdx, HomologySGSearch searchObj, boolean isQuery) {
        super(hgIdx, searchObj, isQuery);
        homologyType = HomologyGroup.CARBO_ALICYCLYL.ordinal();
        aromatic = TernaryBoolean.FALSE;
    }
}
