/*
 * Searches the query of each source fragment in that fragment's target and emits one copy of the
 * fragment per hit, with the hit set on it. The search object keeps its position between calls, so
 * all hits of one source fragment are drained before the next one is pulled.
 */
package beldetia.hitdisplay.pipeline;

import beldetia.sss.search.BaseMolSearch;
import beldetia.sss.search.MolSearchOptions;
import beldetia.sss.search.SearchException;
import beldetia.sss.search.SearchHit;
import beldetia.sss.search.pipeline.SearchSettings;

/**
 * Could handles more than one query and target
 * Searches each incoming query in its target and emits one fragment per hit
 */
public class XMolSearcher extends AbstractPipelineEnumeratorElement<HitFragment> {

    private final BaseMolSearch searcher;
    private boolean searcherInitialized;

    XMolSearcher(SearchSettings searchSettings) {

        MolSearchOptions mso = searchSettings.getSearchOptions();

        if (searchSettings.isTautomerEnumerationNeeded()) {
            mso.setTautomerSearch(0);
        }
        // The options are adjusted before the searcher is built from the settings below.
        mso.setHitIndexType(0);

        this.searcherInitialized = false;
        mso.setChemTermsFilter(null);
        this.searcher = new BaseMolSearch(searchSettings);
    }


    @Override
    protected HitFragment loadNextElement() {
        try {

            SearchHit searchHit = null;
            // Skipped on the first call, when no query or target has been set yet.
            if (searcherInitialized )
                searchHit = searcher.findNextHit();

            // A source fragment with no hit is passed over and the next one is tried.
            while (searchHit == null && source.hasNext()) {
                this.baseHit = source.getNext();
                searcher.setQuery(this.baseHit.getQuery());
                searcher.setTarget(this.baseHit.getTarget());
                searcherInitialized = true;
                searchHit = searcher.findNextHit();
            }
            if (searchHit == null)
                return null;
            HitFragment h = this.baseHit.semiClone();
            h.setSearchHit(searchHit);
            return h;

        } catch (SearchException e) {
            // Returning null makes the enumerator block and treat the stream as ended.
            e.printStackTrace();
        }
        return null;
    }
}
