package beldetia.sss.search.pipeline;

import beldetia.sss.search.SearchException;
import beldetia.sss.search.SearchHit;
import beldetia.sss.search.molstack.MolStack;
import beldetia.struc.Molecule;

/**
 * Runs a superstructure search as a substructure search with query and target swapped: the
 * delegate gets the target as its query and the query as its target, and each hit (one entry per
 * target atom, giving its query atom) is turned back into one entry per query atom.
 */
public class QueryTargetSwapper extends AbstractDelegatorSearchElement {

    private MolStack queryMolStack;

    public QueryTargetSwapper(BaseMolSearchPipelineElement delegate) {
        super(delegate);
    }

    @Override
    public void setQueryMolStack(MolStack queryMolStack) {
        this.queryMolStack = queryMolStack;
        delegate.setTargetMolStack(queryMolStack);
    }

    @Override
    public void setTargetMolStack(MolStack targetMolStack) {
        delegate.setQueryMolStack(targetMolStack);
    }

    @Override
    public Molecule getMatchingQuery() {
        return delegate.getMatchingTarget();
    }

    @Override
    public Molecule getMatchingTarget() {
        return delegate.getMatchingQuery();
    }

    @Override
    public SearchHit findNextHit() throws SearchException {
        SearchHit hit = delegate.findNextHit();
        if (hit == null || hit.getSingleHit() == null || queryMolStack == null) {
            return hit;
        }
        int[] swapped = hit.getSingleHit();
        MolStack.LayerName layer = queryMolStack.isLayerDefined(MolStack.LayerName.BASEMOLSEARCH_CORE_INPUT)
                ? MolStack.LayerName.BASEMOLSEARCH_CORE_INPUT : MolStack.LayerName.BASEMOLSEARCH_INPUT;
        int[] result = new int[queryMolStack.getMol(layer).getTotalNodeCount()];
        java.util.Arrays.fill(result, -1);
        for (int t = 0; t < swapped.length; t++) {
            int q = swapped[t];
            if (q >= 0 && q < result.length) {
                result[q] = t;
            }
        }
        return new SearchHit(result);
    }
}
