package beldetia.sss.search.pipeline;

import beldetia.sss.search.PreMatchMatcher;
import beldetia.sss.search.SearchException;
import beldetia.sss.search.SearchHit;
import beldetia.sss.search.molstack.MolStack;
import beldetia.struc.Molecule;

import java.util.Hashtable;

/**
 * One step of the search pipeline built by {@link beldetia.sss.search.BaseMolSearch}; each
 * element passes query, target and hit requests on to the next one.
 */
public interface BaseMolSearchPipelineElement {

    void setQueryMolStack(MolStack queryMolStack);

    void setTargetMolStack(MolStack targetMolStack);

    Molecule getMatchingQuery();

    Molecule getMatchingTarget();

    /** @return the next hit, or null */
    SearchHit findNextHit() throws SearchException;

    /** Restarts the hit enumeration. */
    void reset();

    void stop();

    @Deprecated
    void setPreMatcher(PreMatchMatcher preMatcher);

    @Deprecated
    Hashtable<String, Boolean> getStereoMatchingDirections(int[] hit);
}
