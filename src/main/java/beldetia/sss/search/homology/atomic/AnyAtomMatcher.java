/*
 * Matches any atom as a one-atom homology group, on the per-atom critical parts built by
 * AtomicMatcher. An atom may start a match only if it is not hydrogen, passes the inherited check,
 * and its cached homology type on the searched side is negative.
 */
package beldetia.sss.search.homology.atomic;

import beldetia.enumeration.homology.HomologyGroup;
import beldetia.sss.search.HomologySGSearch;

public class AnyAtomMatcher extends AtomicMatcher {

    // Ctor

    public AnyAtomMatcher(int hgIdx, HomologySGSearch searchObj, boolean isQuery) {
        super(hgIdx, searchObj, isQuery);
        homologyType = HomologyGroup.ANY_ATOM.ordinal();
    }

    // Public

    @Override
    public boolean isInitialAtom(int atomNum, int atomIdx) {
        // hydrogen is never an initial atom
        return atomNum != 1
                && super.isInitialAtom(atomNum, atomIdx)
                && homologySGSearch.getCachedHomologyType(atomIdx, !isQuery) < 0;
    }
}
