package com.beldetia.noam.model.display;

/**
 * Group charge display flavor
 */
public enum ChargeDisplayFlavor {

    /**
     * Charge positioned next to the atom
     */
    ON_ATOMS,

    /**
     * Charge positioned next to the bracket.
     * Requires a bracket in the group, which is guaranteed to be present when saving from the Noam API
     */
    ON_BRACKET
}
