/*
 * Two-valued marker for symmetric versus asymmetric ligands.
 */
package com.beldetia.search.stereo;

public enum LigandStructure {
    SYMMETRIC,
    ASYMMETRIC,
}
