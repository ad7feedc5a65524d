/*
 * Represents a repeating unit that must carry a non-blank repetition label and may carry an
 * optional MDL convention. The shared repeating-group state is set up by AbstractRepeatingGroup
 * before the label is checked here.
 */
package com.beldetia.noam.model.internal.groups;

import com.beldetia.noam.model.Structure;
import com.beldetia.noam.model.groups.MdlConventionRU;
import com.beldetia.noam.model.groups.RepeatingUnit;

import java.util.Optional;

final class DefaultRepeatingUnit extends AbstractRepeatingGroup implements RepeatingUnit {

    private final String repetitionLabel;
    /**
     * Null means no convention has been set; the getter turns that into an empty Optional, and the
     * setter accepts null to clear it.
     */
    private MdlConventionRU mdlConvention;

    DefaultRepeatingUnit(String repeatingUnitReferenceId, Structure parentStructure, String repetitionLabel) {
        super(repeatingUnitReferenceId, parentStructure);
        // Runs after the superclass constructor, so an invalid label is rejected only after the
        // parent part has been built. Whitespace-only labels such as "  " are rejected too.
        if ((repetitionLabel == null) || repetitionLabel.isBlank()) {
            throw new IllegalArgumentException("Unspecified or blank repetition label");
        }
        this.repetitionLabel = repetitionLabel;
    }

    @Override
    public Optional<MdlConventionRU> getMdlConvention() {
        return Optional.ofNullable(mdlConvention);
    }

    @Override
    public void setMdlConvention(MdlConventionRU mdlConvention) {
        this.mdlConvention = mdlConvention;
    }

    @Override
    public String getRepetitionLabel() {
        return repetitionLabel;
    }

    @Override
    public String toString() {
        return "RepeatingUnit " + super.toString();
    }
}
