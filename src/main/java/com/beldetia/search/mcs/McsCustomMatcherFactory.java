package com.beldetia.search.mcs;

import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

/**
 * User-defined matcher creation rule for MCS algorithms. The factory is used to
 * define specific matching rules for atoms and bonds between the query and target molecules.
 *
 * Custom matching rules can be set via {@link McsSearchOptions.Builder#customMatching} while constructing
 * the search options object {@link McsSearchOptions}.
 */
@PublicApi
@FunctionalInterface
public interface McsCustomMatcherFactory {

    /**
     * Creates custom matcher for the specified molecule pair.
     *
     * @param queryMol Query molecule.
     * @param targetMol Target molecule.
     * @return The matcher implementation.
     */
    McsCustomMatcher create(Molecule queryMol, Molecule targetMol);
}
