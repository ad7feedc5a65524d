/*
 * Keeps two comparator lists, built-in and user-defined, and gives each the current query, target
 * and search options before a search uses them. setQuery and setTarget record new molecule data
 * and mark comparators for re-initialization, as do addComparator, freeTargets and clear.
 * getUsedMolComparators does the deferred work: it initializes the built-in comparators, filters
 * them by usefulness, initializes the user-defined ones and caches the joined sequence. The cache
 * stays until one of those setters or mutators drops it, so repeated calls for the same query and
 * target reuse the comparators without setting them up again.
 */
package beldetia.sss.search;

import beldetia.sss.search.model.ReadOnlySearchData;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Handles the Molecule comparison data in search process.
 *
 * <ul>
 * <li> Creates {@link MolComparator} objects.
 * <li> Stores the query {@link beldetia.struc.Molecule} and the target {@link beldetia.struc.Molecule} to compare.
 * <li> Initializes {@link MolComparator} objects.
 * <li> Helps adding specific MolComparator objects in case of Reaction Search.
 * </ul>
 * @see MolComparator
 */
class SearchComparators {

    /**
     * The list of originating comparator
     */
    private final List<MolComparator> molComparators = new ArrayList<>();


    /**
     * Added through addComparator with userDefined true; these are never filtered by usefulness
     * and always follow the built-in ones in the used sequence.
     */
    private final List<MolComparator> userDefinedComparators = new ArrayList<>();


    private Molecule query;

    private ReadOnlySearchData querySearchData;

    private Molecule target;

    private ReadOnlySearchData targetSearchData;

    private MolSearchOptions searchOptions;

    /**
     * Each flag marks whether its list still needs the query or target side passed in again; they
     * are cleared only on the getUsedMolComparators path.
     */
    private boolean reInitializeQueries = true;

    private boolean reInitializeTargets = true;

    private boolean reInitializeUserDefinedQueries = true;

    private boolean reInitializeUserDefinedTargets = true;


    /**
     * Built-in comparators that passed isUseful; null means stale and forces recomputation on the
     * next getUsedMolComparators call.
     */
    private List<MolComparator> usefulMolComparators;

    /**
     * Cached join of the useful and user-defined lists, rebuilt when null.
     */
    private Iterable<MolComparator> usedMolComparators;


    /**
     * Drops every comparator's target reference but keeps this.target, so the next
     * getUsedMolComparators passes the same stored target back to each comparator.
     */
    public void freeTargets() {
        for (MolComparator molComparator : molComparators) {
            molComparator.setTarget(null);
        }
        for (MolComparator molComparator : userDefinedComparators) {
            molComparator.setTarget(null);
        }
        reInitializeTargets = true;
        reInitializeUserDefinedTargets = true;
        usefulMolComparators = null;
        usedMolComparators = null;
    }


    /**
     * User-defined additions keep the useful list because they bypass filtering; built-in
     * additions invalidate it since the new comparator must be initialized and tested.
     */
    public void addComparator(MolComparator mc, boolean userDefined) {
        if (userDefined) {
            userDefinedComparators.add(mc);
            reInitializeUserDefinedQueries = true;
            reInitializeUserDefinedTargets = true;
        } else {
            molComparators.add(mc);
            reInitializeQueries = true;
            reInitializeTargets = true;
            usefulMolComparators = null;
        }
        usedMolComparators = null;
    }

    public void clear() {
        molComparators.clear();
        userDefinedComparators.clear();
        reInitializeQueries = true;
        reInitializeTargets = true;
        reInitializeUserDefinedQueries = true;
        reInitializeUserDefinedTargets = true;
        usefulMolComparators = null;
        usedMolComparators = null;
        // After clear, comparators receive null options until setSearchOptions is called again.
        searchOptions = null;
    }

    /**
     * Only stores the reference and marks nothing for re-initialization, so comparators get these
     * options on the next re-initialization caused by a query, target or list change.
     */
    public void setSearchOptions(MolSearchOptions searchOptions) {
        this.searchOptions = searchOptions;
    }


    public Iterable<MolComparator> getUsedMolComparators() {
        if (usefulMolComparators == null) {
            calculateUsefulMolComparators();
        }

        // User-defined comparators are initialized here whenever their flags are set, independent
        // of the cached useful list.
        initialize(reInitializeUserDefinedQueries, reInitializeUserDefinedTargets, userDefinedComparators);

        reInitializeUserDefinedQueries = false;
        reInitializeUserDefinedTargets = false;


        if (usedMolComparators == null) {
            usedMolComparators = concatIterables(usefulMolComparators, userDefinedComparators);
        }

        return usedMolComparators;
    }


    /**
     * Options are passed whenever either side is re-initialized; with both flags false the loop is
     * skipped entirely.
     */
    private void initialize(
            boolean doForQueries, boolean doForTargets,
            Iterable<MolComparator> comparators) {
        if (doForQueries || doForTargets) {
            for (MolComparator molComparator : comparators) {
                molComparator.setSearchOptions(searchOptions);

                if (doForQueries) {
                    molComparator.setQuery(query);
                    molComparator.setQuerySearchData(querySearchData);
                }
                if (doForTargets) {
                    molComparator.setTarget(target);
                    molComparator.setTargetSearchData(targetSearchData);
                }
            }
        }
    }


    /**
     * Built-in comparators are initialized before filtering because isUsefulForQuery and
     * isUsefulForTarget judge the query and target they have just received.
     */
    private void calculateUsefulMolComparators() {
        initialize(reInitializeQueries, reInitializeTargets, molComparators);

        reInitializeQueries = false;
        reInitializeTargets = false;

        usefulMolComparators = new ArrayList<MolComparator>();
        for (MolComparator molComparator : molComparators) {
            if (isUseful(molComparator)) {
                usefulMolComparators.add(molComparator);
            }
        }
    }

    private boolean isUseful(MolComparator molComparator) {
        int usefulForQuery = molComparator.isUsefulForQuery();

        // 0: useful, 1: decided by the target
        if (usefulForQuery == 0) {
            return true;
        }
        // Any other return value rejects the comparator; for example 1 from the query check and 0
        // from the target check keeps it, 1 then 1 drops it, and 2 drops it without asking the
        // target.
        if (usefulForQuery == 1) {
            int usefulForTarget = molComparator.isUsefulForTarget();

            if (usefulForTarget == 0) {
                return true;
            }
        }

        return false;
    }


    /**
     * Saves query molecule data on which comparison is based.
     *
     * @param querySearchData the query
     */
    public void setQuery(ReadOnlySearchData querySearchData) {
        // Compares by identity, so passing the same data object holding the same molecule keeps
        // all caches, while a new object even with equal content invalidates them.
        if (query != querySearchData.getMolecule() || querySearchData != this.querySearchData) {
            this.query = querySearchData.getMolecule();
            this.querySearchData = querySearchData;
            reInitializeQueries = true;
            reInitializeUserDefinedQueries = true;
            usefulMolComparators = null;
            usedMolComparators = null;
        }
    }

    /**
     * Saves target molecule data on which comparison is based.
     *
     * @param targetSearchData the target
     */
    public void setTarget(ReadOnlySearchData targetSearchData) {
        if (target != targetSearchData.getMolecule() || targetSearchData != this.targetSearchData) {
            this.target = targetSearchData.getMolecule();
            this.targetSearchData = targetSearchData;
            reInitializeTargets = true;
            reInitializeUserDefinedTargets = true;
            usefulMolComparators = null;
            usedMolComparators = null;
        }
    }


    private Iterable<MolComparator> concatIterables(
            final List<MolComparator> firstIterable,
            final List<MolComparator> secondIterable) {
        // When one list is empty the other list itself is returned, not a copy or wrapper.
        if (secondIterable.isEmpty()) {
            return firstIterable;
        }
        if (firstIterable.isEmpty()) {
            return secondIterable;
        }
        return new Iterable<MolComparator>() {
            @Override
            public Iterator<MolComparator> iterator() {
                final Iterator<MolComparator> firstIterator = firstIterable.iterator();
                final Iterator<MolComparator> secondIterator = secondIterable.iterator();

                return new Iterator<MolComparator>() {
                    // Flips to true inside hasNext once the first iterator is exhausted; next
                    // relies on hasNext being called first, as a for-each loop does, otherwise it
                    // keeps reading the exhausted first iterator and throws.
                    private boolean firstFinished = false;

                    @Override
                    public MolComparator next() {
                        if (firstFinished) {
                            return secondIterator.next();
                        }
                        return firstIterator.next();
                    }

                    @Override
                    public boolean hasNext() {
                        if (firstFinished) {
                            return secondIterator.hasNext();
                        }
                        boolean hasNext = firstIterator.hasNext();
                        if (hasNext) {
                            return true;
                        }
                        firstFinished = true;
                        return secondIterator.hasNext();
                    }

                    @Override
                    public void remove() {
                        // Removal is refused so the underlying lists cannot be changed through the
                        // joined view.
                        throw new UnsupportedOperationException();
                    }

                };
            }
        };
    }

}
