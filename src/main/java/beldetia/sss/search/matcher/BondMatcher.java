package beldetia.sss.search.matcher;

/**
 * An extra bond condition applied while a search extends its mapping level by level.
 */
public interface BondMatcher {

    /**
     * @param bondPair the query and target bond indexes
     * @param level the search level the pair is tried on
     * @return whether the bonds match
     */
    boolean match(BondPair bondPair, int level);

    /** Drops what was recorded above the given level. */
    void stepBack(int toLevel);
}
