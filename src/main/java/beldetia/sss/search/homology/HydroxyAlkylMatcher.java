/*
 * Narrows the hetero-substituted alkyl matcher to atom types 1, 6 and 8, so the terminal
 * heteroatom cap can only be oxygen; all chain and heteroatom rules still come from the parent.
 */
package beldetia.sss.search.homology;

import beldetia.enumeration.homology.HomologyGroup;
import beldetia.sss.search.HomologySGSearch;

import java.util.List;

/**
 * Matches an alkyl chain with a terminal OH: RC-OH;
 */
class HydroxyAlkylMatcher extends HeteroSubstitutedAlkylMatcher {

    public static final List <Integer> ALLOWED_ATOM_TYPES = List.of(1, 6, 8);

    HydroxyAlkylMatcher(int hgIdx, HomologySGSearch structureSearch, boolean isQuery) {
        super(hgIdx, structureSearch, isQuery);
        homologyType = HomologyGroup.HYDROXY_ALKYL.ordinal();
    }

    @Override
    public boolean isInitialAtom(int atomNum, int atomIdx) {
        // Screening by type happens before the parent's chain checks, so other heteroatoms are
        // refused early.
        if (!ALLOWED_ATOM_TYPES.contains(atomNum)) {
            return false;
        }
        return super.isInitialAtom(atomNum, atomIdx);
    }
}
