/*
 * Restricts MetalMatcher to the actinide group: the inherited isInitialAtom accepts a chemical
 * atom only when PeriodicSystem.isActinideMetal holds, while query atom types stay accepted as in
 * MetalMatcher.
 */
package beldetia.sss.search.homology.atomic;

import beldetia.enumeration.homology.HomologyGroup;
import beldetia.sss.search.HomologySGSearch;
import beldetia.struc.PeriodicSystem;

public class ActinideMatcher extends MetalMatcher {

    // Ctor

    public ActinideMatcher(int hgIdx, HomologySGSearch searchObj, boolean isQuery) {
        super(HomologyGroup.ACTINIDE, hgIdx, searchObj, isQuery);
    }

    // Overrides

    @Override
    boolean isAcceptedChemicalAtom(int atomNum) {
        return PeriodicSystem.isActinideMetal(atomNum);
    }
}
