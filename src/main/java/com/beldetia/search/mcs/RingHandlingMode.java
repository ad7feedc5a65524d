package com.beldetia.search.mcs;

import com.beldetia.common.annotations.PublicApi;

/**
 * Options for handling ring atoms between query and target structure.
 */
@PublicApi
public enum RingHandlingMode {
    /**
     * Base option: there is no constraint on ring atom mapping.
     */
    IGNORE,
    /**
     * Require that if a query bond is mapped to a target bond then both are in fully
     * ring or both are in fully chain.
     */
    MATCH_RING_BONDS,
    /**
     * Require that query ring is mapped to target ring
     * - containment test for ring bonds, i.e. no atom, no bond in the query ring is in the target chain
     * - if a query bond is mapped to a target bond then both should fully be in ring or fully in chain
     */
    KEEP_RINGS,
}
