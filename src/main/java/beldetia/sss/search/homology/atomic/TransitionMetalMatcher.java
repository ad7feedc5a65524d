/*
 * Restricts MetalMatcher to the transition metal group: the inherited isInitialAtom accepts a
 * chemical atom only when PeriodicSystem.isTransitionMetal holds, while query atom types stay
 * accepted.
 */
package beldetia.sss.search.homology.atomic;

import beldetia.enumeration.homology.HomologyGroup;
import beldetia.sss.search.HomologySGSearch;
import beldetia.struc.PeriodicSystem;

public class TransitionMetalMatcher extends MetalMatcher {

    // Ctor

    public TransitionMetalMatcher(int hgIdx, HomologySGSearch searchObj, boolean isQuery) {
        super(HomologyGroup.TRANSITION_METAL, hgIdx, searchObj, isQuery);
    }

    // Overrides

    @Override
    boolean isAcceptedChemicalAtom(int atomNum) {
        return PeriodicSystem.isTransitionMetal(atomNum);
    }
}
