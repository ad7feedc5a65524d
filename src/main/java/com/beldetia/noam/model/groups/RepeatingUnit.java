package com.beldetia.noam.model.groups;

import java.util.Optional;

/**
 * {@link RepeatingGroup} that represents a repetition specification
 */
public interface RepeatingUnit extends RepeatingGroup {

    /**
     * @return The repetition label
     */
    String getRepetitionLabel();

    /**
     * @return The targeted MDLconvention to draw the RepeatingUnit
     *      Can be empty.
     */
    Optional<MdlConventionRU> getMdlConvention();

    /**
     * @param convention
     *      The convention to draw the RepeatingUnit.
     */
    void setMdlConvention(MdlConventionRU convention);
}
