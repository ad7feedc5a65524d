package com.beldetia.search.mcs.upperbound;

import beldetia.struc.Molecule;

import com.beldetia.search.mcs.McsSearchOptions;

/**
 * Calculates an upper bound of the number of bonds in the maximum common substructure of two
 * molecules.
 */
public interface UpperBoundCalculator {

    /**
     * @param query the query molecule
     * @param target the target molecule
     * @param opts the search options deciding which bonds can be mapped to each other
     * @return an upper bound of the number of bonds in the common substructure
     */
    int calculate(Molecule query, Molecule target, McsSearchOptions opts);
}
