package beldetia.sss.search;

/**
 * The reaction searcher and reacting centre comparator of the structure search, found by the
 * service lookup of {@link ReactionSearchFactory}.
 */
public class DefaultReactionSearchFactory implements ReactionSearchFactory {

    @Override
    public ExtendedSearcherBase newReactionSearch() {
        return new ReactionSearch();
    }

    @Override
    public MolComparator newReactingCenterComparator() {
        return new ReactingCenterComparator();
    }
}
