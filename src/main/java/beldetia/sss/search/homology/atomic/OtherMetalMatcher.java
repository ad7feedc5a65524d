/*
 * Restricts MetalMatcher to the other-metal group: the inherited isInitialAtom accepts a chemical
 * atom only when PeriodicSystem.isOtherMetal holds, while query atom types stay accepted.
 */
package beldetia.sss.search.homology.atomic;

import beldetia.enumeration.homology.HomologyGroup;
import beldetia.sss.search.HomologySGSearch;
import beldetia.struc.PeriodicSystem;

public class OtherMetalMatcher extends MetalMatcher {

    // Ctor

    public OtherMetalMatcher(int hgIdx, HomologySGSearch searchObj, boolean isQuery) {
        super(HomologyGroup.OTHER_METAL, hgIdx, searchObj, isQuery);
    }

    // Overrides

    @Override
    boolean isAcceptedChemicalAtom(int atomNum) {
        return PeriodicSystem.isOtherMetal(atomNum);
    }
}
