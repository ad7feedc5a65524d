/*
 * Creates the custom atom and bond matcher for one query and target pair.
 */
package com.beldetia.search.vf2;

import beldetia.struc.Molecule;

@FunctionalInterface
public interface Vf2CustomMatcherFactory {

    Vf2CustomMatcher create(Molecule query, Molecule target);

}
