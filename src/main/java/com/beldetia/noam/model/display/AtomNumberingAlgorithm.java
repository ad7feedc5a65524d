package com.beldetia.noam.model.display;

/**
 * Atom numbering algorithms
 */
public enum AtomNumberingAlgorithm {
    /** Atom numbering off */
    OFF,
    /** Default atom numbering */
    DEFAULT,
    /** Atom numbering in IUPAC style */
    IUPAC
}
