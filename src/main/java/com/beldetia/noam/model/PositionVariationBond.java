/*
 * Declares a bond whose ends range over sets of start and end atoms.
 */
package com.beldetia.noam.model;

import java.util.List;

public interface PositionVariationBond extends BondLike {
    List<Atom> getStartAtoms();
    List<Atom> getEndAtoms();
    boolean isConnectedTo(Atom atom);
}
