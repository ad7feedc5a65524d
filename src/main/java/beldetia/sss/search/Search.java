package beldetia.sss.search;

import beldetia.enumeration.supergraph.Supergraph;
import beldetia.formats.MolExporter;
import beldetia.sss.SearchConstants;
import beldetia.struc.Molecule;
import beldetia.struc.StereoConstants;

import com.beldetia.common.annotations.Beta;
import com.beldetia.common.annotations.PublicApi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Abstract class for chemical structure searching (substructure search), see {@link MolSearch}.
 *
 * @see MolSearch
 */

@PublicApi
public abstract class Search implements StereoConstants, SearchConstants {

    /**
     * Shared option instance; setSearchOptions copies into it instead of replacing it, so
     * references held elsewhere stay valid.
     */
    protected final MolSearchOptions searchOptions = new MolSearchOptions(2);
    protected Map<Integer, Integer> preMatchMap = new HashMap<>();

    /**
     * Log level of MRV query and target output
     * @see Search#setVerbose(boolean)
     */
    public static final System.Logger.Level MRV_OUTPUT_LEVEL = System.Logger.Level.DEBUG;

    /**
     * Sets the target to search in.
     *
     * @param targetMol The target as Molecule.
     */
    public abstract void setTarget(Molecule targetMol);

    /**
     * Sets the target to search in.
     *
     * @param targetMol    The target as Molecule.
     * @param targetOrigAt Maps the target atoms to the original ones. Used between setting reactants and products.
     */
    public abstract void setTarget(Molecule targetMol, int[] targetOrigAt);

    /**
     * Get the target to search in.
     *
     * @return the target.
     */
    public abstract Molecule getTarget();

    /**
     * Set the query for search.
     *
     * @param queryMol The query as Molecule.
     */
    public abstract void setQuery(Molecule queryMol);

    /**
     * Sets the query for search.
     *
     * @param queryMol    The query as Molecule.
     * @param queryOrigAt Maps the query atoms to the original ones. Used between
     *                    setting reactants and products.
     */

    public abstract void setQuery(Molecule queryMol, int[] queryOrigAt);

    /**
     * Get the query to search for.
     *
     * @return the query.
     */
    public abstract Molecule getQuery();

    /**
     * Checks if there is any match for the query in the target.
     *
     * @return true if there is the query matches with the target.
     * @throws SearchException if any problem occurs e.g. unsupported query feature.
     */
    abstract public boolean isMatching() throws SearchException;

    /**
     * Starts the search on the target and calculates the first {@link SearchHit}.
     *
     * @return the first hit or null if no hit.
     * @throws SearchException if any problem occurs e.g. unsupported query feature.
     */
    public final int[] findFirst() throws SearchException {
        // A null hit is passed on as null, so callers see no-hit and end-of-search the same way.
        SearchHit hit = findFirstHit();
        return hit != null
                ? hit.getSingleHit()
                : null;
    }

    /**
     * Calculates the next hit after previous call to findFirst or findNext.
     *
     * @return the next hit or null if no further hit.
     * @throws SearchException if any problem occurs e.g. unsupported query feature.
     */
    public final int[] findNext() throws SearchException {
        SearchHit hit = findNextHit();
        return hit != null
                ? hit.getSingleHit()
                : null;
    }

    /**
     * Starts the search and collects all hits.
     *
     * @return hits or null if no hit.
     * @throws SearchException if any problem occurs e.g. unsupported query feature.
     */
    public final int[][] findAll() throws SearchException {
        // null, not an empty array, means no hit; that shape is kept here.
        SearchHit[] hits = findAllHits();
        if (hits == null) {
            return null;
        }
        int[][] singleHits = new int[hits.length][];
        for (int i = 0; i < hits.length; i++) {
            singleHits[i] = hits[i].getSingleHit();
        }
        return singleHits;
    }

    /**
     * Starts the search on the target and calculates the first hit as group matchings.
     *
     * @return the first hit or null if no hit.
     * @throws SearchException if any problem occurs e.g. unsupported query feature.
     */
    public final int[][] findFirstGroup() throws SearchException {
        SearchHit hit = findFirstHit();
        return hit != null ? hit.getGroupHit() : null;
    }

    /**
     * Calculates the next hit after previous call to findFirst or findNext and
     * returns it as group matchings.
     *
     * @return the next hit or null if no further hit.
     * @throws SearchException if any problem occurs e.g. unsupported query feature.
     */
    public final int[][] findNextGroup() throws SearchException {
        SearchHit hit = findNextHit();
        return hit != null ? hit.getGroupHit() : null;
    }

    /**
     * Starts the search and collects all hits and returns it as group matchings.
     *
     * @return hits or null if no hit.
     * @throws SearchException if any problem occurs e.g. unsupported query feature.
     */
    public final int[][][] findAllGroups() throws SearchException {
        SearchHit[] hits = findAllHits();
        if (hits == null) {
            return null;
        }
        int[][][] groupHits = new int[hits.length][][];
        for (int i = 0; i < hits.length; i++) {
            groupHits[i] = hits[i].getGroupHit();
        }
        return groupHits;
    }

    /**
     * Starts the search on the target and calculates the first  (non-duplicated) {@link SearchHit}.
     *
     * @return the first hit or null if no hit.
     * @throws SearchException if any problem occurs e.g. unsupported query feature.
     */
    protected abstract SearchHit findFirstHit() throws SearchException;

    /**
     * Calculates the next hit after previous call to findFirst or findNext.
     *
     * @return the next hit or null if no further hit.
     * @throws SearchException if any problem occurs e.g. unsupported query feature.
     */
    protected abstract SearchHit findNextHit() throws SearchException;

    /**
     * Starts the search on the target and calculates all (non-duplicated) {@link SearchHit}s.
     *
     * @return the SearchHit instances or null if no hit.
     * @throws SearchException if any problem occurs e.g. unsupported query feature.
     */

    protected SearchHit[] findAllHits() throws SearchException {
        // Checking the first hit before making the list gives null for no hits instead of an empty
        // array.
        SearchHit hit = findFirstHit();
        if (hit == null) {
            return null;
        }

        List<SearchHit> hitList = new ArrayList<>();

        // Ends at the first null from findNextHit, so the result holds exactly the hits of one
        // full run.
        for (; hit != null; hit = findNextHit()) {
            hitList.add(hit);
        }

        return (SearchHit[]) hitList.toArray(new SearchHit[hitList.size()]);
    }

    /**
     * Adds a preassigned mapping of the query and target atoms. Multiple calls increase the number
     * of preassigned atom mappings. During search, this stored data is used as a filter for
     * query-target atom mapping.
     *
     * @param queryAt  The query's atom indices to map. Array elements correspond to calls
     *                 to the target array <code>targetAt</code>.
     * @param targetAt The atom indices of the target molecule. Array elements correspond
     *                 to calls to query array <code>queryAt</code>.
     * @see Search#clearMatch()
     */
    public void addMatch(int[] queryAt, int[] targetAt, int len) {
        // Only the first len pairs are read; both arrays must hold at least len entries. A query
        // atom given twice keeps the last target atom.
        for (int i = 0; i < len; i++) {
            preMatchMap.put(queryAt[i], targetAt[i]);
        }
    }

    /**
     * Removes all preassigned atom mappings set by {@link Search#addMatch(int[], int[], int)}.
     */
    public void clearMatch() {
        preMatchMap.clear();
    }

    /**
     * Tells whether the number of found hits is in relation
     * <code>relation</code> with <code>hit_limit</code>.
     *
     * @param relation  relation with searched hit count
     * @param hit_limit searched number of hits
     * @return true if the number of hit is in relation with the limit
     * @throws SearchException
     */
    public final boolean isMatchCountInRelation(String relation, int hit_limit) throws SearchException {
        int foundHits = 0;
        // Counts every hit, so the cost grows with the total match count even when the limit is
        // small.
        for (SearchHit hit = findFirstHit(); hit != null; hit = findNextHit()) {
            foundHits += 1;
        }

        return isMatchCountInRelation(relation, hit_limit, foundHits);
    }


    /**
     * Tells whether the number of found hits is in relation
     * <code>relation</code> with <code>hit_limit</code>.
     *
     * @param relation  relation with searched hit count
     * @param hit_limit searched number of hits
     * @return true if the number of hit is in relation with the limit
     * @throws SearchException
     */
    @Beta
    public static boolean isMatchCountInRelation(String relation, int hit_limit, int foundHits) throws SearchException {
        // Only these five exact strings are accepted; anything else, including one with spaces,
        // throws.
        if (relation.equals("=")) {
            return foundHits == hit_limit;
        } else if (relation.equals("<")) {
            return foundHits < hit_limit;
        } else if (relation.equals("<=")) {
            return foundHits <= hit_limit;
        } else if (relation.equals(">")) {
            return foundHits > hit_limit;
        } else if (relation.equals(">=")) {
            return foundHits >= hit_limit;
        } else {
            throw new IllegalArgumentException("Illegal relation: " + relation);
        }
    }


    /**
     * Tells whether the number of found hits is in relation
     * <code>relation</code> with <code>hitLimit</code>.
     *
     * @param hitLimitLow  the lowest integer that's allowed as a number of hits
     * @param hitLimitHigh the highest integer that's allowed as a number of hits
     * @return true if the number of hits is within limit
     * @throws SearchException
     */
    public final boolean isMatchCountBetween(int hitLimitLow, boolean isLowerLimitIncluded,
                                             int hitLimitHigh, boolean isHigherLimitIncluded) throws SearchException {
        int foundHits = 0;

        // Exclusive bounds become inclusive ones: low 2 exclusive becomes 3, high 5 exclusive
        // becomes 4.
        if (!isLowerLimitIncluded) {
            hitLimitLow += 1;
        }
        // Integer.MAX_VALUE stands for no upper bound and is left unchanged even if exclusive.
        if (!isHigherLimitIncluded && hitLimitHigh != Integer.MAX_VALUE) {
            hitLimitHigh -= 1;
        }
        // An empty range, for example low 3 exclusive and high 4 exclusive giving 4 to 3, returns
        // false without searching.
        if (hitLimitLow > hitLimitHigh) {
            return false;
        }
        // With no upper bound there is no early stop, so every hit is counted.
        if (hitLimitHigh == Integer.MAX_VALUE) {
            return isMatchCountInRelation(">=", hitLimitLow);
        }

        // Stops after high + 1 hits: one past the bound is enough to show it is exceeded. With
        // high 4 at most 5 hits are fetched.
        int hitToCollect = hitLimitHigh + 1;
        int[] hit = findFirst();
        while (hit != null && foundHits < hitToCollect) {
            foundHits += 1;
            hit = findNext();
        }
        return hitLimitLow <= foundHits && foundHits <= hitLimitHigh;
    }

    /**
     * Returns the number of all found matching atom assignments of the query in the target.
     * This method iterates through the finite set of all hits.
     *
     * @return the number of all atom assignments.
     * @throws SearchException
     */
    public final int getMatchCount() throws SearchException {
        int foundHits = 0;
        for (SearchHit hit = findFirstHit(); hit != null; hit = findNextHit()) {
            foundHits += 1;
        }
        return foundHits;
    }

    /**
     * Returns the verbosity of search execution.
     *
     * @return true if the verbose property is set.
     */
    public boolean isVerbose() {
        return searchOptions.verbose;
    }

    /**
     * Turns verbose mode on or off.
     * For details of verbose search, see {@link MolSearchOptions#setVerbose(boolean)}.
     *
     * @param verbose if true verbose search
     */
    public void setVerbose(boolean verbose) {
        searchOptions.setVerbose(verbose);
    }

    /**
     * The searching of target may terminate before a concrete hit.
     */
    public abstract void stop();

    /**
     * Returns the stereo comparison type for chiral atoms. Algorithm specific
     * implementation.
     *
     * @param hit the array of array of indices
     * @return <code>Hashtable</code> of the stereo comparison results
     */
    Hashtable<java.lang.String, Boolean> getStereoMatchingDirections(int[] hit) {
        // The base class gives no stereo data; subclasses that support it override this.
        return null;
    }

    /**
     * Gives read access to actually used search options.
     * If some options are changed by the algorithm during the initialization,
     * then these changes are not reflected to the instance of {@link Search}.
     *
     * @return the searchOptions
     */
    public MolSearchOptions getSearchOptions() {
        return searchOptions;
    }

    /**
     * Copies the prototype search options to be used.
     *
     * @param options the prototype search options
     */
    public void setSearchOptions(SearchOptions options) {
        // Copies from the given options into the held instance; the argument itself is not stored.
        options.clonecopy(searchOptions);
    }

    /**
     * if the querystructure was separated in Query init..that is: proper and additional
     * components then this method returns the whole query structure
     * (overridden in classes containing such a functionality)
     *
     * @return Molecule instance containing the whole query structure
     */
    protected Molecule getQueryToPrint() {
        return getQuery();
    }

    /**
     * if the querystructure was separated in Query init(), that is: proper and
     * additional components, then this method returns the whole target structure
     * (overridden in classes containing such a functionality)
     *
     * @return Molecule instance containing the whole target structure
     */
    protected Molecule getTargetToPrint() {

        Molecule m = getTarget();
        // A supergraph target is printed in its converted Markush form.
        if (m instanceof Supergraph) {
            Supergraph sg = (Supergraph) m;
            m = sg.getConvertedMarkush();
        }
        return m;
    }

    /**
     * exports search target to a string.
     * The string is formatted to CXSMILES, or to MRV if that export fails;
     * a <code>null</code> target gives "null".
     */
    public static String getTargetAsString(final Molecule tToPrint) {
        String ts;
        if (tToPrint == null) {
            ts = "null";
        } else {
            try {
                // Any export failure falls back to MRV; the newline puts the multi-line MRV text
                // on its own lines in log output.
                ts = MolExporter.exportToFormat(tToPrint, "cxsmiles");
            } catch (Exception e) {
                try {
                    ts = "\n" + MolExporter.exportToFormat(tToPrint, "mrv");
                } catch (IOException ex) {
                    // Only a failed MRV export escapes, wrapped as an unchecked exception.
                    throw new IllegalArgumentException(ex);
                }
            }
        }
        return ts;
    }

    /**
     * exports search query to a string.
     * The string is formatted to CXSMARTS, or to MRV if that export fails;
     * a <code>null</code> query gives "null".
     */
    protected static String getQueryAsString(final Molecule qToPrint) {
        String qs;
        if (qToPrint == null) {
            qs = "null";
        } else {
            try {
                // Same fallback as target export, but with CXSMARTS as the first choice so query
                // features are kept.
                qs = MolExporter.exportToFormat(qToPrint, "cxsmarts");
            } catch (Exception e) {
                try {
                    qs = "\n" + MolExporter.exportToFormat(qToPrint, "mrv");
                } catch (IOException ex) {
                    throw new IllegalArgumentException(ex);
                }
            }
        }
        return qs;
    }

}
