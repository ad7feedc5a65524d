package beldetia.sss.search.options.implication;

import beldetia.sss.search.MolSearchOptions;
import beldetia.sss.search.SearchOptions;

/**
 * Distinct first atom matching needs the query order kept, as in
 * {@link MolSearchOptions#setDistinctFirstAtomMatching(boolean)}.
 */
public class SetDistinctFirstAtomMatchingImplication implements OptionImplication<Boolean> {

    @Override
    public void apply(SearchOptions searchOptions) {
        if (searchOptions instanceof MolSearchOptions mso && mso.isDistinctFirstAtomMatching()) {
            mso.setKeepQueryOrder(true);
        }
    }
}
