package com.beldetia.noam.model.atomquery;

/**
 * Atom mapped reactions containing atoms with certain ReactionStereoType
 * values represent the stereochemistry of those atoms the following:
 */
public enum ReactionStereoType {

    /**
     * Inversion
     */
    INVERSION,

    /**
     * Retention
     */
    RETENTION;

}
