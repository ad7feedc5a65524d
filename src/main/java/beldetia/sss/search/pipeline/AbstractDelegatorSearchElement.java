package beldetia.sss.search.pipeline;

import beldetia.sss.search.PreMatchMatcher;
import beldetia.sss.search.SearchException;
import beldetia.sss.search.SearchHit;
import beldetia.sss.search.molstack.MolStack;
import beldetia.struc.Molecule;

import java.util.Hashtable;

/**
 * Pipeline element that hands every call on to its delegate; subclasses override the steps they
 * change.
 */
public abstract class AbstractDelegatorSearchElement implements BaseMolSearchPipelineElement {

    protected final BaseMolSearchPipelineElement delegate;

    protected AbstractDelegatorSearchElement(BaseMolSearchPipelineElement delegate) {
        this.delegate = delegate;
    }

    @Override
    public void setQueryMolStack(MolStack queryMolStack) {
        delegate.setQueryMolStack(queryMolStack);
    }

    @Override
    public void setTargetMolStack(MolStack targetMolStack) {
        delegate.setTargetMolStack(targetMolStack);
    }

    @Override
    public Molecule getMatchingQuery() {
        return delegate.getMatchingQuery();
    }

    @Override
    public Molecule getMatchingTarget() {
        return delegate.getMatchingTarget();
    }

    @Override
    public SearchHit findNextHit() throws SearchException {
        return delegate.findNextHit();
    }

    @Override
    public void reset() {
        delegate.reset();
    }

    @Override
    public void stop() {
        delegate.stop();
    }

    @Override
    @Deprecated
    public void setPreMatcher(PreMatchMatcher preMatcher) {
        delegate.setPreMatcher(preMatcher);
    }

    @Override
    @Deprecated
    public Hashtable<String, Boolean> getStereoMatchingDirections(int[] hit) {
        return delegate.getStereoMatchingDirections(hit);
    }
}
