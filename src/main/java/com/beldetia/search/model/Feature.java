package com.beldetia.search.model;

/**
 * Structure features that a {@link ChemicalStructure} implementation may be able to represent.
 */
public enum Feature {
    MARKUSH,
    SUPERATOM_SGROUP,
    GENERIC_TAUTOMER,
    LINKNODE,
    REPUNIT
}
