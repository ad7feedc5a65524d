package beldetia.sss.search;

import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.search.transformation.Transformer;
import com.beldetia.search.transformation.transformers.ChainedTransformer;

import java.util.Map;

/**
 * Searches a query structure in target structures with the search options set by
 * {@link #setSearchOptions(SearchOptions)}. The search itself is done by {@link BaseMolSearch},
 * which is rebuilt whenever the options change, so its licence check applies.
 */
@PublicApi
public class MolSearch extends Search {

    private Molecule query;
    private int[] excludedQueryAtoms;
    private Molecule target;
    private int[] excludedTargetAtoms;
    private BaseMolSearch search;

    /**
     * @return the transformer applied to query and target before the search
     */
    protected Transformer getTransformer() {
        return ChainedTransformer.EMPTY_TRANSFORMER;
    }

    @Override
    public void setTarget(Molecule targetMol) {
        setTarget(targetMol, null);
    }

    @Override
    public void setTarget(Molecule targetMol, int[] excludedAtoms) {
        this.target = targetMol;
        this.excludedTargetAtoms = excludedAtoms;
        if (search != null) {
            search.setTarget(targetMol, excludedAtoms);
        }
    }

    @Override
    public Molecule getTarget() {
        return target;
    }

    @Override
    public void setQuery(Molecule queryMol) {
        setQuery(queryMol, null);
    }

    @Override
    public void setQuery(Molecule queryMol, int[] excludedAtoms) {
        this.query = queryMol;
        this.excludedQueryAtoms = excludedAtoms;
        if (search != null) {
            search.setQuery(queryMol, excludedAtoms);
        }
    }

    @Override
    public Molecule getQuery() {
        return query;
    }

    @Override
    public void setSearchOptions(SearchOptions options) {
        super.setSearchOptions(options);
        search = null;
    }

    @Override
    public void addMatch(int[] queryAt, int[] targetAt, int len) {
        super.addMatch(queryAt, targetAt, len);
        search = null;
    }

    @Override
    public void clearMatch() {
        super.clearMatch();
        search = null;
    }

    @Override
    public boolean isMatching() throws SearchException {
        return getSearch().isMatching();
    }

    @Override
    protected SearchHit findFirstHit() throws SearchException {
        return getSearch().findFirstHit();
    }

    @Override
    protected SearchHit findNextHit() throws SearchException {
        return getSearch().findNextHit();
    }

    @Override
    public void stop() {
        if (search != null) {
            search.stop();
        }
    }

    private BaseMolSearch getSearch() throws SearchException {
        if (query == null) {
            throw new SearchException("Query is not set");
        }
        if (target == null) {
            throw new SearchException("Target is not set");
        }
        // A searcher left from earlier calls is kept only while the options are unchanged.
        if (search == null || searchOptions.isDirty()) {
            MolSearchOptions options = new MolSearchOptions(searchOptions.getSearchType());
            searchOptions.clonecopy(options);
            searchOptions.setDirty(false);
            search = new BaseMolSearch(getTransformer(), options);
            search.setQuery(query, excludedQueryAtoms);
            search.setTarget(target, excludedTargetAtoms);
            for (Map.Entry<Integer, Integer> e : preMatchMap.entrySet()) {
                search.addMatch(e.getKey(), e.getValue());
            }
        }
        return search;
    }
}
