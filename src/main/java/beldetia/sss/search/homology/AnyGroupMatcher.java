package beldetia.sss.search.homology;

import beldetia.enumeration.homology.HomologyGroup;
import beldetia.sss.search.HomologySGSearch;

/**
 * Matches any group (the any group and the unknown group): every atom may start the match, and
 * the expansion follows every bond, chains and rings alike.
 */
class AnyGroupMatcher extends LazyInitHomologyMatcher {

    AnyGroupMatcher(int hgIdx, HomologySGSearch structureSearch, boolean isQuery) {
        super(hgIdx, structureSearch, isQuery);
        HomologyGroup group = HomologyGroup.get(getHomologyAtom().getAliasstr());
        homologyType = (group != null ? group : HomologyGroup.ANY_GROUP).ordinal();
        neighboringCritical = false;
        ligandOnOptional = true;
    }

    @Override
    protected boolean isOutWardConnection(int parent, int currAtom, int c) {
        int critInd = getCritical(currAtom);
        if (critInd == c) {
            return false;
        }
        return !isHgMappable(currAtom) || critInd > -1;
    }

    @Override
    protected boolean isExpansionBond(int parent, int currAtom) {
        return true;
    }
}
