package com.beldetia.search.mcs;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

import com.beldetia.common.annotations.PublicApi;

/**
 * User-defined matching rule for the MCS search algorithms. Instances are created by
 * {@link McsCustomMatcherFactory}.
 */
@PublicApi
public interface McsCustomMatcher {

    /**
     * Checks atom matching rule between a node pair.
     *
     * @param ma1 Atom belonging to the query molecule.
     * @param ma2 Atom belonging to the target molecule.
     * @return True if the atoms are allowed to be matched.
     */
    boolean match(MolAtom ma1, MolAtom ma2);

    /**
     * Checks bond matching rule between an edge pair.
     *
     * @param mb1 Bond belonging to the query molecule.
     * @param mb2 Bond belonging to the target molecule.
     * @return True if the bonds are allowed to be matched.
     */
    boolean match(MolBond mb1, MolBond mb2);
}
