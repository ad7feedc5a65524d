/*
 * Mutable holder of three optional label placements, for the repetition value, the repetition
 * pattern and the general label, used as a group's custom label placements. Each starts null and
 * is read back as an Optional.
 */
package com.beldetia.noam.model.display;

import java.util.Optional;

public class LabelPlacements {

    /**
     * Passing null to a setter clears a placement back to unset.
     */
    private LabelPlacement repetitionValue;
    private LabelPlacement repetitionPattern;
    private LabelPlacement generalLabel;

    public Optional<LabelPlacement> getRepetitionValue() {
        return Optional.ofNullable(repetitionValue);
    }

    public void setRepetitionValue(LabelPlacement repetitionValue) {
        this.repetitionValue = repetitionValue;
    }

    public Optional<LabelPlacement> getRepetitionPattern() {
        return Optional.ofNullable(repetitionPattern);
    }

    public void setRepetitionPattern(LabelPlacement repetitionPattern) {
        this.repetitionPattern = repetitionPattern;
    }

    public Optional<LabelPlacement> getGeneralLabel() {
        return Optional.ofNullable(generalLabel);
    }

    public void setGeneralLabel(LabelPlacement generalLabel) {
        this.generalLabel = generalLabel;
    }
}
