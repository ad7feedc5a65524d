/*
 * Names the role a molecule plays in a reaction, read via Molecule.getReactionComponent.
 */
package com.beldetia.noam.model;

public enum ReactionComponent {

    REACTANT,
    AGENT,
    PRODUCT,
    ;
}
