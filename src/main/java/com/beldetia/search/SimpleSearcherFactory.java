package com.beldetia.search;

import beldetia.sss.search.BaseMolSearch;
import beldetia.sss.search.MolSearchOptions;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.search.transformation.Transformer;
import com.beldetia.search.transformation.transformers.Aromatizer;

import java.util.Objects;

/**
 * Factory to create {@link SimpleSearcher}.
 */
@PublicApi
public class SimpleSearcherFactory {

    /**
     *
     * @param transformer Cannot be null
     * @param searchOptions Cannot be null
     * @return {@link SimpleSearcher} with given transformer and searchOptions.
     */
    public static SimpleSearcher createSearcher(final Transformer transformer, final MolSearchOptions searchOptions) {
        // Fails fast on null here, so errors do not surface later inside the searcher.
        Objects.requireNonNull(transformer);
        Objects.requireNonNull(searchOptions);
        return new BaseMolSearch(transformer, searchOptions);
    }

    /**
     * @return {@link SimpleSearcher} without aromatization with newly created search options.
     */
    public static SimpleSearcher createSearcherWithoutAromatization() {
        return createAromatizedSearcher(AromatizationMethod.NONE);
    }

    /**
     * @param method to aromatize the query for search.
     * @return {@link SimpleSearcher} with given aromatization method and newly created search options.
     */
    public static SimpleSearcher createAromatizedSearcher(final AromatizationMethod method) {
        // Creates fresh options built with the value 2 on every call, so searchers made here never
        // share option objects.
        return new BaseMolSearch(
                Aromatizer.fromMethod(method),
                new MolSearchOptions(2));
    }

    /**
     * @param searchOptions Cannot be null
     * @return {@link SimpleSearcher} without aromatization with given search options.
     */
    public static SimpleSearcher createSearcherWithoutAromatization(final MolSearchOptions searchOptions) {
        // Passes searchOptions straight through without a null check.
        return createAromatizedSearcher(AromatizationMethod.NONE, searchOptions);
    }

    /**
     * @param method to aromatize the query for search.
     * @param searchOptions Cannot be null
     * @return {@link SimpleSearcher} with given aromatization method and search options.
     */
    public static SimpleSearcher createAromatizedSearcher(final AromatizationMethod method,
                                                          final MolSearchOptions searchOptions) {
        return new BaseMolSearch(Aromatizer.fromMethod(method), searchOptions);
    }

    /**
     *
     * @param otherSearcher the searcher to base the new one on.
     * @param searchOptions Cannot be null
     * @return A new {@link SimpleSearcher} instance based on otherSearcher if it is a {@link BaseMolSearch},
     * otherwise one without aromatization, with given search options.
     */
    public static SimpleSearcher createSearcherWithoutAromatization(final SimpleSearcher otherSearcher,
                                                                    final MolSearchOptions searchOptions) {
        // Only a BaseMolSearch can be copied; any other implementation is replaced by a fresh
        // searcher without aromatization, and its settings are lost.
        return otherSearcher instanceof BaseMolSearch
                ? new BaseMolSearch((BaseMolSearch) otherSearcher, searchOptions)
                : createSearcherWithoutAromatization(searchOptions);
    }
}
