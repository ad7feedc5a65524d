package com.beldetia.noam.model.groups;

import com.beldetia.noam.model.Group;

import java.util.Optional;

/**
 * {@link Group} that allows labeling to visually group specific separated fragments
 * or atoms within the Molecule.
 */
public interface GeneralGroup extends Group {

    /**
     * Returns a key that can be used to identify the group.
     *
     * @return optional stringKey of general group
     */
    Optional<String> getLabel();

    /**
     * Sets the key to identify the group
     *
     * @param label
     *      The key to identify the group.
     */
    void setLabel(String label);

    /**
     * @return The targeted MDLconvention to draw the general group
     *      Can be empty.
     */
    Optional<MdlConventionGeneral> getMdlConvention();

    /**
     * @param convention
     *      The convention to draw the general group.
     */
    void setMdlConvention(MdlConventionGeneral convention);
}
