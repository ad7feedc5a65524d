/*
 * Declares a bond between exactly two atoms.
 */
package com.beldetia.noam.model;

public interface Bond extends BondLike {

    Atom getStart();

    Atom getEnd();


    /**
     * Takes the reference id of one end atom and returns the atom at the opposite end.
     */
    Atom getOtherEndPoint(String idAtom);
}
