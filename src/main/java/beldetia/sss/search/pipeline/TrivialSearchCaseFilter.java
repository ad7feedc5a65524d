/*
 * Short-circuits searches where the query or target molecule is empty, so such structures never
 * reach the delegate. The setters record emptiness and forward non-empty stacks. findNextHit then
 * either returns one fixed answer chosen by search type or defers to the delegate. The state
 * counter makes that fixed answer come out once per reset.
 */
package beldetia.sss.search.pipeline;

import beldetia.sss.search.SearchException;
import beldetia.sss.search.SearchHit;
import beldetia.sss.search.SearchUtil;
import beldetia.sss.search.molstack.MolStack;
import beldetia.sss.search.util.EmptyArrays;

import com.beldetia.search.model.ChemicalStructure;
import com.beldetia.search.model.Feature;

import java.util.Hashtable;

/**
 * Handles an empty target and/or an empty query without passing them to the
 * delegate search; the result then depends only on the search type.
 */

public class TrivialSearchCaseFilter extends AbstractDelegatorSearchElement {

    /**
     * {@link SearchHit} constant that indicates that one can find
     * a unique match with a zero sized array.
     */
    static final SearchHit SEARCH_HIT_INDICATOR = new SearchHit(
            EmptyArrays.INT);

    /** Only evaluated at the beginning of the search. */
    private ChemicalStructure query;

    /** Only evaluated at the beginning of the search. */
    private ChemicalStructure target;

    private final SearchSettings settings;

    private boolean queryIsEmpty;

    private boolean targetIsEmpty;

    /** Stores the search state: 0 - before the search, > 0 search is completed */
    private int state = 0;

    public TrivialSearchCaseFilter(SearchSettings settings, BaseMolSearchPipelineElement search) {
        super(search);

        this.settings = settings;
    }

    @Override
    public void setQueryMolStack(MolStack molStack) {
        // Only the top molecule of the stack is inspected; the stack is forwarded only when that
        // query has content.
        this.query = molStack.peekMol();

        this.queryIsEmpty = SearchUtil.isEmptyQuery(query.asMolecule());

        if (!queryIsEmpty) {
            delegate.setQueryMolStack(molStack);
        }
    }

    @Override
    public void setTargetMolStack(MolStack targetMolStack) {
        this.target = targetMolStack.peekMol();
        // Targets able to represent Markush or superatom S-groups count as empty only with zero
        // nodes; all others are checked by SearchUtil.isEmptyTarget on their molecule view.
        this.targetIsEmpty = (target.canRepresent(Feature.MARKUSH) 
                        || target.canRepresent(Feature.SUPERATOM_SGROUP))
            ? target.getNodeCount() == 0 
            : SearchUtil.isEmptyTarget(target.asMolecule());
        
        if (!targetIsEmpty) {
            delegate.setTargetMolStack(targetMolStack);
        }
    }

    @Override
    public SearchHit findNextHit() throws SearchException {
        // Both setters must have run before the first call; these checks come before the emptiness
        // flags are read.
        SearchUtil.checkNotNullQuery(query);
        SearchUtil.checkNotNullTarget(target);
        
        if (queryIsEmpty || targetIsEmpty) {
            return handleEmptyMatching();
        } else {
            return delegate.findNextHit();
        }
    }

    private SearchHit handleEmptyMatching() {
        // After the first trivial answer, every later call returns null until reset sets state
        // back to 0.
        if (state > 0) {
            return null;
        }
        ++state;

        // Both empty: search type 5 gives no hit, and any other type gives SEARCH_HIT_INDICATOR, a
        // single hit with a zero-length mapping.
        if (targetIsEmpty && queryIsEmpty) {
            switch (settings.getSearchOptions().getSearchType()) {
                case 5:
                    return null;
                default:
                    return SEARCH_HIT_INDICATOR;
            }
        }

        if (queryIsEmpty) {
            // Empty query against a non-empty target: types 4, 5 and 6 give no hit, and every
            // other type gives the single empty hit.
            switch (settings.getSearchOptions().getSearchType()) {
                case 4:
                case 5:
                case 6:
                    return null;
                default:
                    return SEARCH_HIT_INDICATOR;
            }
        }
        
        if (targetIsEmpty) {
            // A non-empty query never matches an empty target, whatever the search type.
            return null;
        }

        // Not reached, since findNextHit calls this method only when at least one flag is set.
        throw new IllegalStateException(
                "All cases should be handled at this point.");
    }

    @Override
    @Deprecated
    public Hashtable<String, Boolean> getStereoMatchingDirections(int[] hit) {
        // Trivial cases have no mapped atoms, so there are no stereo directions to report.
        if (queryIsEmpty || targetIsEmpty) {
            return new Hashtable<String, Boolean>();
        } else {
            return super.getStereoMatchingDirections(hit);
        }
    }

    @Override
    public void reset() {
        // Clearing state lets the fixed answer be returned again. The delegate is reset only when
        // neither side is empty, the only case in which it produces the hits.
        state = 0;
        if (queryIsEmpty || targetIsEmpty) {
            return;
        } else {
            delegate.reset();
        }
    }
}
