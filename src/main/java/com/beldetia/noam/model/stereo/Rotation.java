package com.beldetia.noam.model.stereo;

/**
 * Descriptors of absolute configuration according to Cahn-Ingold-Prelog
 * rotation rule.
 *
 */
public enum Rotation {

    /**
     *
     * R from the latin rectus, right.
     *
     */
    R,
    /**
     *
     * S from the latin sinister, left.
     *
     */
    S,
    /**
     * In case no absolute configuration is specified.
     *
     */
    UNKNOWN
}
