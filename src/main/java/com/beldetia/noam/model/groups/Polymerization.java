package com.beldetia.noam.model.groups;

/**
 * Polymerization type of a {@link Copolymer}
 */
public enum Polymerization {

    /**
     * alternating polymerization
     */
    ALTERNATING,

    /**
     * block polymerization
     */
    BLOCK,

    /**
     * random polymerization
     */
    RANDOM

}
