/*
 * Immutable pair of a search hit and the query molecule it was found for, returned by the hit
 * iterator's next().
 */
package beldetia.hitdisplay;

import beldetia.sss.search.SearchHit;
import beldetia.struc.Molecule;

class Hit {
    private final SearchHit searchHit;
    private final Molecule searchQuery;

    Hit(final SearchHit hit, final Molecule query) {
        this.searchHit = hit;
        this.searchQuery = query;
    }

    public SearchHit getSearchHit() {
        return searchHit;
    }

    public Molecule getSearchQuery() {
        return searchQuery;
    }

}
