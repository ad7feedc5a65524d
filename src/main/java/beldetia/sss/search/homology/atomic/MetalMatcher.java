/*
 * Matches metal atoms as single-atom homology groups and is the base of the narrower metal
 * matchers. isInitialAtom joins an overridable chemical atom test with fixed query atom rules, so
 * a subclass overriding isAcceptedChemicalAtom changes only the element range, while types 131,
 * 132 and aliased 136 stay accepted.
 */
package beldetia.sss.search.homology.atomic;

import beldetia.enumeration.homology.HomologyGroup;
import beldetia.sss.search.HomologySGSearch;
import beldetia.struc.PeriodicSystem;

import java.util.List;
import java.util.Locale;

public class MetalMatcher extends AtomicMatcher {

    private static final List<String> ACCEPTED_ALIASES = List.of("M", "MH", "AH", "QH");

    // Ctor

    public MetalMatcher(int hgIdx, HomologySGSearch searchObj, boolean isQuery) {
        this(HomologyGroup.METAL, hgIdx, searchObj, isQuery);
    }

    /**
     * Lets subclasses choose the homology group; the public constructor passes METAL, and
     * homologyType keeps the group's ordinal.
     */
    MetalMatcher(HomologyGroup hg, int hgIdx, HomologySGSearch searchObj, boolean isQuery) {
        super(hgIdx, searchObj, isQuery);
        homologyType = hg.ordinal();
    }

    // Public

    @Override
    public boolean isInitialAtom(final int atomNum, final int atomIdx) {
        final String aliasStr = homologySGSearch.getSearchData(!isQuery).getAliasStr(atomIdx);
        return (isAcceptedChemicalAtom(atomNum) || isAcceptedQueryAtom(atomNum, aliasStr)) &&
                super.isInitialAtom(atomNum, atomIdx);
    }

    /**
     * Overridden by each metal subclass to narrow the accepted elements.
     */
    boolean isAcceptedChemicalAtom(final int atomNum) {
        return PeriodicSystem.isMetal(atomNum);
    }

    // Private

    // query atom types; type 136 is accepted only with a matching alias
    private static boolean isAcceptedQueryAtom(final int atomNum, final String aliasStr) {
        return atomNum == 131 ||
                atomNum == 132 ||
                atomNum == 136 && isAcceptedQueryAtomAlias(aliasStr);
    }

    private static boolean isAcceptedQueryAtomAlias(final String aliasStr) {
        // Aliases are compared upper-cased with Locale.ROOT; a null alias never matches.
        return aliasStr != null && ACCEPTED_ALIASES.contains(aliasStr.toUpperCase(Locale.ROOT));
    }
}
