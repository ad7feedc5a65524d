package beldetia.sss.search.searchmap;

/**
 * A point in the change history of a {@link SearchMap}.
 */
public final class SearchMapState {

    final long modificationCount;

    SearchMapState(long modificationCount) {
        this.modificationCount = modificationCount;
    }
}
