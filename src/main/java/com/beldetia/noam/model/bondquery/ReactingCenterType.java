package com.beldetia.noam.model.bondquery;

/**
 * Atom mapped reactions containing bonds with certain ReactingCenterType
 * values represent the reaction center of the reactant. Their atom-mapped products’ bonds are defined as follows:
 */
public enum ReactingCenterType {

    /**
     * Change
     */
    CHANGE,

    /**
     * Make and change
     */
    MAKE_AND_CHANGE,

    /**
     * Make or break
     */
    MAKE_OR_BREAK,

    /**
     * Not center
     */
    NOT_CENTER,

    /**
     * Reaction center
     */
    REACTING_CENTER,

    /**
     * No change
     */
    NO_CHANGE,

}
