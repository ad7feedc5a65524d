/*
 * Atom and bond predicates deciding whether a query item may map onto a target item.
 */
package com.beldetia.search.vf2;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

public interface Vf2CustomMatcher {

    boolean match(MolAtom queryAtom, MolAtom targetAtom);

    boolean match(MolBond queryBond, MolBond targetBond);

}
