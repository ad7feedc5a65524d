package beldetia.sss.search.searchmap;

/**
 * Read access to the table of query atom and target atom pairs that may still be matched.
 */
public interface ReadOnlySearchMap {

    /** @return whether the query atom may still be matched to the target atom */
    boolean getMap(int queryIndex, int targetIndex);

    /**
     * @return the first target index at or after {@code from} that the query atom may be matched
     * to, or -1
     */
    int getNextTrue(int queryIndex, int from);
}
