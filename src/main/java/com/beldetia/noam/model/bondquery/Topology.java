package com.beldetia.noam.model.bondquery;

/**
 * Query for bond belonging to a chain or ring
 */
public enum Topology {
    /**
     * Constants that say whether a bond must lie in a ring or in a chain.
     */
    IN_RING,
    IN_CHAIN
}
