/*
 * Runs a substructure search for each query variant from the enumerator against one fixed target
 * and hands the hits out one at a time. Callers set the target once, call nextEnumerant to load
 * the next variant, then call next until it returns null. Each variant yields at most maxCount
 * hits. With search type 6 the roles are swapped, so the fixed molecule becomes the query and each
 * variant the target. The iterator starts blocked, so next returns null until nextEnumerant
 * succeeds.
 */
package beldetia.hitdisplay;

import beldetia.enumeration.SearchEnumerator;
import beldetia.sss.search.BaseMolSearch;
import beldetia.sss.search.SearchException;
import beldetia.sss.search.SearchHit;
import beldetia.standardizer.Standardizer;
import beldetia.struc.Molecule;

class QueryEnumerantHitIterator {

    private int maxCount;

    /**
     * Counts the hits loaded for the current variant; nextEnumerant and setMaxHits reset it to
     * zero.
     */
    private int count = 0;

    private Hit hit;

    private boolean blocked = false;

    private final BaseMolSearch searcher;

    private final Standardizer standardizer;

    private final SearchEnumerator enumerator;

    private Molecule actualEnum;

    private Molecule actualTarget;

    QueryEnumerantHitIterator(SearchEnumerator enumerator, Standardizer standardizer, BaseMolSearch searcher, int maxCount) {
        this.searcher = searcher;
        this.standardizer = standardizer;
        this.enumerator = enumerator;
        this.maxCount = maxCount;
        blocked = true;
    }

    void setTarget(Molecule target) {
        int searchType = searcher.getSearchSettings().getSearchOptions().getSearchType();
        // This branch must mirror the one in nextEnumerant so that the target and the variants
        // always sit on opposite sides of the search.
        if (searchType == 6) {
            searcher.setQuery(target);
        } else {
            searcher.setTarget(target);
        }
        actualTarget = target;
    }

    public boolean hasNext() {
        if (blocked) {
            return false;
        }
        // Holds one hit loaded ahead, so repeated hasNext calls do not use up extra hits.
        if (hit == null) {
            hit = loadNextElement();
            if (hit == null) {
                blocked = true;
            } else {
                count++;
                // The count is raised before the check: with maxCount 1, the first hit gives count
                // 1 and is returned, while the second gives 2, blocks and is dropped.
                if (count > maxCount) {
                    blocked = true;
                    return false;
                }
            }
        }
        return (hit != null);
    }

    public Hit next() {
        if (hasNext()) {
            Hit retHit = hit;
            hit = null;
            return retHit; // there was a next element, this is it
        }
        return null; // no next element
    }

    protected Hit loadNextElement() {
        try {
            SearchHit searchHit = searcher.findNextHit();
            Hit nextHit;
            if (searchHit != null) {
                nextHit = new Hit(searchHit, actualEnum);
            } else {
                nextHit = null;
            }
            return nextHit;
        } catch (SearchException se) {
            throw new IllegalStateException(se);
        }
    }

    public boolean nextEnumerant() {
        if (!enumerator.hasMoreElements()) {
            blocked = true;
            actualEnum = null;
            return false;
        }
        blocked = false;
        hit = null;
        count = 0;
        actualEnum = enumerator.nextElement();
        // The variant is standardized in place, so getCurrentQuery returns the standardized form.
        standardizer.standardize(actualEnum);
        int searchType = searcher.getSearchSettings().getSearchOptions().getSearchType();
        if (searchType == 6) {
            searcher.setTarget(actualEnum);
        } else {
            searcher.setQuery(actualEnum);
        }
        return true;
    }

    public Molecule getCurrentQuery() {
        return actualEnum;
    }

    public Molecule getCurrentTarget() {
        return actualTarget;
    }

    /**
     * Only the cap and the count change; blocked is left as it is.
     */
    public void setMaxHits(int hitsToTry) {
        this.maxCount = hitsToTry;
        this.count = 0;
    }

}
