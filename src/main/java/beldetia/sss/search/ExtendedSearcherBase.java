/*
 * Gives concrete searchers shared state: their own copy of the algorithm options, a time limit
 * that defaults to TimeLimits.eternity(), and a semantics factory created on first demand.
 * isMatching builds on findFirstHit from the subclass, and the print helpers return the current
 * query and target, with a supergraph target turned back into its Markush form.
 */
package beldetia.sss.search;

import beldetia.enumeration.supergraph.Supergraph;
import beldetia.sss.SearchConstants;
import beldetia.sss.search.options.semantics.FormatDependentSearchSemanticsFactory;
import beldetia.sss.search.options.semantics.SearchSemanticsFactory;
import beldetia.sss.search.timeout.TimeLimit;
import beldetia.sss.search.timeout.TimeLimits;
import beldetia.struc.Molecule;
import beldetia.struc.StereoConstants;

import java.util.Hashtable;

public abstract class ExtendedSearcherBase implements SearcherBase, StereoConstants, SearchConstants {
    /**
     * Final, so new settings reach it only through clonecopy in setSearchOptions, and
     * getSearchOptions hands out this same instance.
     */
    protected final MolSearchOptions searchOptionsAlgOnly = new MolSearchOptions(2);
    protected TimeLimit timeLimit = TimeLimits.eternity();
    private SearchSemanticsFactory semanticsFactory;

    /**
      No longer supported.
      @param hit The hit returned by findNextHit.
      @return An empty Hashtable.
     */
    @Deprecated
    public Hashtable<String,Boolean> getStereoMatchingDirections(int[] hit) {
        return new Hashtable<>();
    }

    @Override
    @Deprecated
    abstract public void stop();

    /**
     Returns the current query.
     */
    Molecule getQueryToPrint()  {
        return getQuery();
    }

    /**
     Returns the current target, converted back to Markush if it is a supergraph.
     */
    Molecule getTargetToPrint()  {
        Molecule m = getTarget();
        if(m instanceof Supergraph) {
            Supergraph sg = (Supergraph) m;
            // Printing uses the converted Markush form instead of the supergraph.
            m = sg.getConvertedMarkush();
        }
        return m;
    }

    @Override
    public void setTimeLimit(TimeLimit timeLimit) {
        this.timeLimit = timeLimit;
    }

    @Override
    public void setSearchOptions(MolSearchOptions searchOptions) throws SearchException {
        // The caller's object is not kept.
        searchOptions.clonecopy(searchOptionsAlgOnly);
    }

    @Override
    public final MolSearchOptions getSearchOptions() {
        return searchOptionsAlgOnly;
    }

    

    @Override
    public boolean isMatching() throws SearchException {
        // Searches for a first hit, and a null result means no match.
        return findFirstHit() != null;
    }
    
    /**
     * Set the search semantics factory.
     * 
     * @param searchSemanticsFactory The SearchSemanticsFactory for this search
     */
    @Override
    public void setSearchSemanticsFactory(SearchSemanticsFactory searchSemanticsFactory) {
        this.semanticsFactory = searchSemanticsFactory;
    }
    
    public SearchSemanticsFactory getSemanticsFactory() {
        // Created on first use when none was set, and a later setSearchSemanticsFactory(null)
        // brings the default back on the next call.
        if (semanticsFactory == null) {
            semanticsFactory = new FormatDependentSearchSemanticsFactory();
        }
        return semanticsFactory;
    }

}
