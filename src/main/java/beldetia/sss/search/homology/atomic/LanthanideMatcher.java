/*
 * Restricts MetalMatcher to the lanthanide group: the inherited isInitialAtom accepts a chemical
 * atom only when PeriodicSystem.isLanthanideMetal holds, while query atom types stay accepted.
 */
package beldetia.sss.search.homology.atomic;

import beldetia.enumeration.homology.HomologyGroup;
import beldetia.sss.search.HomologySGSearch;
import beldetia.struc.PeriodicSystem;

public class LanthanideMatcher extends MetalMatcher {

    // Ctor

    public LanthanideMatcher(int hgIdx, HomologySGSearch searchObj, boolean isQuery) {
        super(HomologyGroup.LANTHANIDE, hgIdx, searchObj, isQuery);
    }

    // Overrides

    @Override
    boolean isAcceptedChemicalAtom(int atomNum) {
        return PeriodicSystem.isLanthanideMetal(atomNum);
    }
}
