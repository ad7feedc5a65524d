package com.beldetia.noam.model;

/**
 * Role a molecule plays in a Markush structure.
 */
public enum MarkushRole {
    /**
     * Rdefinition component molecule's name shall store the R-number,
     * and a link to the corresponding definition via {@link com.beldetia.noam.model.markush.RDefinition}'s referenceId
     */
    RDEFINITION_COMPONENT,
    /**
     * The root molecule whose R-atoms are connected to others
     * and should be replace with the content of the corresponding definition
     * via a {@link com.beldetia.noam.model.markush.RLogic}'s referenceId
     */
    RGROUP_ROOT;
}
