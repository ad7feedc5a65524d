/*
 * Matcher for the alkali metal group whose chemical atom test, used by the inherited
 * isInitialAtom, accepts both alkali and alkaline-earth metals; query atom types are still
 * accepted through MetalMatcher's rules.
 */
package beldetia.sss.search.homology.atomic;

import beldetia.enumeration.homology.HomologyGroup;
import beldetia.sss.search.HomologySGSearch;
import beldetia.struc.PeriodicSystem;

public class AlkaliMetalMatcher extends MetalMatcher {

    // Ctor

    public AlkaliMetalMatcher(int hgIdx, HomologySGSearch searchObj, boolean isQuery) {
        super(HomologyGroup.ALKALI_METAL, hgIdx, searchObj, isQuery);
    }

    // Overrides

    @Override
    boolean isAcceptedChemicalAtom(int atomNum) {
        return PeriodicSystem.isAlkaliMetal(atomNum) || PeriodicSystem.isAlkalineEarthMetal(atomNum);
    }
}
