package beldetia.sss.search.homology;

import beldetia.enumeration.homology.HomologyGroup;
import beldetia.sss.search.HomologySGSearch;

import java.util.List;

/**
 * Matches an alkyl chain with halogen atoms: RC-X;
 */
class HaloAlkylMatcher extends HeteroSubstitutedAlkylMatcher {

    /**
     * Only hydrogen, carbon and the halogens may appear in a haloalkyl match.
     */
    public static final List<Integer> ALLOWED_ATOM_TYPES = List.of(1, 6, 9, 17, 35, 53);

    HaloAlkylMatcher(int hgIdx, HomologySGSearch structureSearch, boolean isQuery) {
        super(hgIdx, structureSearch, isQuery);
        homologyType = HomologyGroup.HALO_ALKYL.ordinal();
    }

    @Override
    public boolean isInitialAtom(int atomNum, int atomIdx) {
        if (!ALLOWED_ATOM_TYPES.contains(atomNum)) {
            return false;
        }
        return super.isInitialAtom(atomNum, atomIdx);
    }
}
