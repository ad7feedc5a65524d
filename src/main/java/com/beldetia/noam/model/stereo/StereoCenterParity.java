package com.beldetia.noam.model.stereo;

/**
 * Parity of a stereo center's ligand ordering, with NONE and UNKNOWN for unspecified cases.
 */
public enum StereoCenterParity {

    /**
     * No stereo configuration is specified.
     */
    NONE,
    /**
     * Specifies an odd permutation of the ligands ordering.
     */
    ODD,
    /**
     * Specifies an even permutation of the ligands ordering.
     */
    EVEN,
    /**
     *
     * The parity of this stereo configuration is unknown.
     */
    UNKNOWN;
}
