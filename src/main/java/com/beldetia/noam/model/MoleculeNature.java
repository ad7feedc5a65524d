/*
 * Lists what a molecule record represents.
 */
package com.beldetia.noam.model;

public enum MoleculeNature {

    PLAIN,
    SALT,
    NO_STRUCTURE,
    ;
}
