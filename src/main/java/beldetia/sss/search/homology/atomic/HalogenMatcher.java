/*
 * Matches halogen atoms as single-atom homology groups. An atom may start a match when it is one
 * of the listed elements or an accepted query atom type, and the inherited AtomicMatcher check
 * also passes.
 */
package beldetia.sss.search.homology.atomic;

import beldetia.enumeration.homology.HomologyGroup;
import beldetia.sss.search.HomologySGSearch;

import java.util.List;
import java.util.Locale;

public class HalogenMatcher extends AtomicMatcher {

    private static final List<String> ACCEPTED_ALIASES = List.of("X", "XH", "AH", "QH");

    // Ctor

    public HalogenMatcher(int hgIdx, HomologySGSearch searchObj, boolean isQuery) {
        super(hgIdx, searchObj, isQuery);
        homologyType = HomologyGroup.HALOGEN.ordinal();
    }

    // Public

    @Override
    public boolean isInitialAtom(final int atomNum, final int atomIdx) {
        // The alias is read from the search data of the same side whose atoms are scanned
        // (!isQuery).
        final String aliasStr = homologySGSearch.getSearchData(!isQuery).getAliasStr(atomIdx);
        return (isAcceptedChemicalAtom(atomNum) || isAcceptedQueryAtom(atomNum, aliasStr)) &&
                super.isInitialAtom(atomNum, atomIdx);
    }

    // Private

    // F, Cl, Br, I
    private static boolean isAcceptedChemicalAtom(final int atomNum) {
        return atomNum == 9
                || atomNum == 17
                || atomNum == 35
                || atomNum == 53;
    }

    // query atom types; type 136 is accepted only with a matching alias
    private static boolean isAcceptedQueryAtom(final int atomNum, final String aliasStr) {
        // Because && binds tighter than ||, types 131 and 132 are accepted with any alias, even
        // null.
        return atomNum == 131 ||
                atomNum == 132 ||
                atomNum == 136 && isAcceptedQueryAtomAlias(aliasStr);
    }

    private static boolean isAcceptedQueryAtomAlias(final String aliasStr) {
        // A null alias is rejected; upper-casing with Locale.ROOT makes the match
        // case-insensitive, so "xh" matches "XH".
        return aliasStr != null && ACCEPTED_ALIASES.contains(aliasStr.toUpperCase(Locale.ROOT));
    }
}
