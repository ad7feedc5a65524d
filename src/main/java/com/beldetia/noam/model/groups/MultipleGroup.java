package com.beldetia.noam.model.groups;

import com.beldetia.noam.model.Group;

import java.util.Optional;

/**
 * {@link Group} that can indicate that specific separated fragments
 * or atoms are present multiple times in the Molecule.
 */
public interface MultipleGroup extends Group {

    /**
     * Returns a key that can be used to identify the group
     *
     * @return can be empty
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
     * @return The multiplicity of the group inside the molecule.
     */
    float getMultiplicity();

    /**
     * @param multiplicity
     *      The multiplicity of the group inside the molecule.
     */
    void setMultiplicity(float multiplicity);


}
