package beldetia.sss.search.matcher.regionalized;

import beldetia.sss.search.matcher.BondPair;

/**
 * A condition checked on each bond pair added to a generic tautomer match.
 */
public interface GenericTautomerSearchChecker {

    /**
     * Records the matched bond pair.
     *
     * @return false if the match violates the condition
     */
    boolean addMatch(BondPair bondPair);
}
