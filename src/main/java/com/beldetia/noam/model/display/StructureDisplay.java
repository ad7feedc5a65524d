/*
 * Five structure display modes, most of them choosing where hydrogens are drawn.
 */
package com.beldetia.noam.model.display;

public enum StructureDisplay {
    NO_HYDROGENS,
    SKELETAL,
    HYDROGENS_AT_HETERO_AND_TERMINAL,
    HEAVY_ATOMS_WITHOUT_HYDROGENS,
    STRUCTURAL
}
