package com.beldetia.noam.model.atomquery;

/**
 * Represents aromatic or aliphatic heteroatom query.
 */
public enum Aromaticity {

    /**
     * Aromatic heteroatom query. (lowercase in SMARTS)
     */
    AROMATIC,

    /**
     * Aliphatic heteroatom query. (uppercase, non-carbon atom in SMARTS)
     */
    ALIPHATIC;

}
