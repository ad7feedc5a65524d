package beldetia.sss.search;

import beldetia.sss.search.model.ReadOnlySearchData;
import beldetia.sss.search.molstack.MolStack;
import beldetia.sss.search.searchmap.SearchMap;

/**
 * An extra matching condition plugged into a searcher (pre-matched atoms, stereo).
 */
public interface MoleculeMatcher {

    void setTarget(ReadOnlySearchData targetSearchData, MolStack targetMolStack);

    void setQuery(ReadOnlySearchData querySearchData, MolStack queryMolStack);

    void setSearchOptions(MolSearchOptions searchOptions);

    /** Removes the atom pairs that cannot match from the map before the search. */
    void compareAllAtoms(SearchMap map);

    boolean isSpecialQueryH(int atomInd, MolStack molStack);

    boolean isSpecialTargetH(int atomInd, MolStack molStack);

    /** Narrows the map after the query atom at the given depth was matched. */
    void refine(int depth, SearchMap map, int[] idxAlgOnly);
}
