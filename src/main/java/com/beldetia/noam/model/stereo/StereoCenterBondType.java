package com.beldetia.noam.model.stereo;

/**
 * Type of bonds attached to a {@link StereoCenterType} node. Defines their
 * configuration around it.
 *
 */
public enum StereoCenterBondType {
    /**
     * No stereo configuration is specified.
     */
    NONE,
    /**
     * Specifies the bonds normal cis configuration.
     */
    CIS,
    /**
     * Specifies the bonds normal trans configuration.
     */
    TRANS,
    /**
     * Specifies a bond that can have either cis or trans configuration.
     */
    CIS_OR_TRANS,
    /**
     * The configuration of this bond is unknown.
     */
    UNKNOWN
}
