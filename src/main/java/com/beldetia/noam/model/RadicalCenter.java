/*
 * Lists radical states an atom can carry via Atom.setRadical.
 */
package com.beldetia.noam.model;

public enum RadicalCenter {
    MONOVALENT,
    DIVALENT,
    DIVALENT_SINGLET,
    DIVALENT_TRIPLET,
    TRIVALENT,
    TRIVALENT_DOUBLET,
    TRIVALENT_QUARTET
}
