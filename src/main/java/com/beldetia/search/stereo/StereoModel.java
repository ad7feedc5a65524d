package com.beldetia.search.stereo;

/**
 * How parity marks of a molecule are read during matching.
 */
public enum StereoModel {
    /**
     * Each parity marker is interpreted independently on its own.
     */
    LOCAL,
    /**
     * Parity markers imply a global non-local relationship on a molecule.
     */
    GLOBAL,
    /**
     * With this model the overall stereo representation should be taken into account by a full backtracking
     * search algorithm to find a valid ligand numbering satisfying all parity label at once.
     */
    COMPREHENSIVE,
}
