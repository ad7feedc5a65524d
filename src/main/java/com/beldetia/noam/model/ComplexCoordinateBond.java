/*
 * Declares a coordinate bond that runs from several start atoms to a single end atom.
 */
package com.beldetia.noam.model;

import java.util.List;

public interface ComplexCoordinateBond extends BondLike {
    List<Atom> getStartAtoms();
    Atom getEndAtom();
}
