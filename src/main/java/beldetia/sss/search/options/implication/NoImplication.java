package beldetia.sss.search.options.implication;

import beldetia.sss.search.SearchOptions;

/**
 * The default implication: changes nothing.
 */
public class NoImplication implements OptionImplication<Object> {

    @Override
    public void apply(SearchOptions searchOptions) {
    }
}
