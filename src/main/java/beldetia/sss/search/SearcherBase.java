package beldetia.sss.search;

import beldetia.sss.search.molstack.MolStack;
import beldetia.sss.search.options.semantics.SearchSemanticsFactory;
import beldetia.sss.search.timeout.TimeLimit;
import beldetia.struc.Molecule;

/**
 * A searcher working on query and target molecule stacks; the searchers of
 * {@link BaseMolSearchCore} and the wrappers around them implement it.
 */
public interface SearcherBase {

    void setQueryMolStack(MolStack queryMolStack) throws SearchException;

    void setTargetMolStack(MolStack targetMolStack);

    Molecule getQuery();

    Molecule getTarget();

    /** Starts the hit enumeration again and returns the first hit, or null. */
    SearchHit findFirstHit() throws SearchException;

    /** Returns the next hit, or null when there are no more. */
    SearchHit findNextHit() throws SearchException;

    boolean isMatching() throws SearchException;

    /** Adds a matcher that every hit must satisfy. */
    void addMatcher(MoleculeMatcher matcher);

    void setSearchOptions(MolSearchOptions searchOptions) throws SearchException;

    MolSearchOptions getSearchOptions();

    void setTimeLimit(TimeLimit timeLimit);

    void setSearchSemanticsFactory(SearchSemanticsFactory searchSemanticsFactory);

    /** Stops a running search from another thread. */
    void stop();
}
