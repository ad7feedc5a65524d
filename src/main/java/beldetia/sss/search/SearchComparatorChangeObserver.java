package beldetia.sss.search;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * This class is responsible for creating and recreating <b>once</b> the
 * {@linkplain MolComparator} list comparing its input with the values used for
 * generation the list.
 *
 */
class SearchComparatorChangeObserver {

    private boolean isAdded = false;
    private int attachedDataMatch;
    private String attachedDataPrefixes;
    private int searchType;
    private boolean isMixSgroupMatching;
    private boolean isMarkushEnabled;
    private boolean isPolymerMatching;
    private boolean isCopolymerMatching;

    /**
     * If the parameters searchOptions are different from the previously passed
     * ones then it remembers the new values for the next call of this method.
     *
     * The old ones are the values which were passed the last time of this method
     * has returned true.
     *
     * @param searchOptions the new search options which are to be compared
     * with the older one
     * @return true if something has modified compared to the older options
     * else false
     */
    public boolean hasChanged(MolSearchOptions searchOptions) {
        boolean changed = haveSearchComparatorDataChanged(searchOptions);
        // After the first call, later calls compare against the stored values.
        isAdded = true;
        if (changed) {
            attachedDataMatch = searchOptions.getAttachedDataMatch();
            attachedDataPrefixes = searchOptions.getAttachedDataPrefixes();
            searchType = searchOptions.getSearchType();
            isMixSgroupMatching = searchOptions.isMixSgroupMatching();
            isMarkushEnabled = searchOptions.isMarkushEnabled();
            isPolymerMatching = searchOptions.isPolymerMatching();
            isCopolymerMatching = searchOptions.isCopolymerMatching();
        }
        return changed;
    }

    private boolean haveSearchComparatorDataChanged(MolSearchOptions searchOptions) {
        if (!isAdded) {return true;}
        // User comparators always count as a change, so the list is rebuilt on every call while
        // any exist.
        if (searchOptions.hasUserComparators()) {return true;}
        if (searchOptions.getAttachedDataMatch() != attachedDataMatch) {return true;}
        // Objects.equals lets null prefixes compare equal to null.
        if (!Objects.equals(searchOptions.getAttachedDataPrefixes(), attachedDataPrefixes)) {return true;}
        if (searchOptions.getSearchType() != searchType) {return true;}
        if (searchOptions.isMixSgroupMatching() != isMixSgroupMatching) {return true;}
        if (searchOptions.isMarkushEnabled() != isMarkushEnabled) {return true;}
        if (searchOptions.isPolymerMatching() != isPolymerMatching) {return true;}
        if (searchOptions.isCopolymerMatching() != isCopolymerMatching) {return true;}

        return false;
    }

    /**
     * Creates the {@linkplain MolComparator}s for the given data.
     *
     * @return The newly created {@linkplain MolComparator List}.
     */
    public List<MolComparator> createComparatorList() {

        List<MolComparator> comparators = new ArrayList<MolComparator>();

        if (attachedDataMatch != 0) {
            comparators.add(new DataSgroupComparator(attachedDataMatch, attachedDataPrefixes));
        }
        // search type 5 matches "[DUP]" data sgroups
        if (searchType == 5) {
            comparators.add(new DataSgroupComparator(2, "[DUP]"));
        }
        // Bracket comparison is skipped when Markush handling is enabled.
        if (isMixSgroupMatching && !isMarkushEnabled) {
            BracketComparator bComp = new BracketComparator(isMixSgroupMatching, isPolymerMatching,
                    searchType, isCopolymerMatching, attachedDataMatch, null);
            comparators.add(bComp);
        }

        MolComparator reactingCenterComparator
                = ReactionSearchFactory.newReactingCenterComparatorOrNull();

        // The factory may return null, in which case no reacting center comparator is added.
        if (reactingCenterComparator != null) {
            comparators.add(reactingCenterComparator);
        }

        return comparators;
    }
}
