package com.beldetia.noam.model.stereo;

/**
 * Kind of stereo center, matching the tetrahedral and allenic stereo classes.
 */
public enum StereoCenterType {
    /**
     * No stereo configuration is specified.
     */
    NONE,
    /**
     * Specifies the Single Bond tetrahedral convention.
     *
     */
    TETRAHEDRAL,
    /**
     * Specifies the Allene Like tetrahedral convention.
     *
     */
    ALLENE,
    /**
     * The type of the stereo center is unknown.
     */
    UNKNOWN;
}
