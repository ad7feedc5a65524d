package beldetia.sss.search.options.implication;

import beldetia.sss.search.SearchOptions;

/**
 * Adjusts dependent options after an option was set by name.
 */
public interface OptionImplication<T> {

    void apply(SearchOptions searchOptions);
}
