/*
 * Holds the position and alignment shared by the label placement customizers. It helps them
 * rebuild a group's LabelPlacements without losing the other slots. Subclasses build a
 * LabelPlacement from these fields and copy the group's current general, repetition pattern and
 * repetition value placements into a new object. They then overwrite one slot and store the
 * result.
 */
package com.beldetia.noam.tools.model.builders.customizers.group.labelplacement;

import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.display.CustomDisplayProperties;
import com.beldetia.noam.model.display.LabelPlacement;
import com.beldetia.noam.model.display.LabelPlacements;
import com.beldetia.noam.tools.model.builders.customizers.group.GroupCustomizer;

public abstract class AbstractLabelPlacementCustomizer implements GroupCustomizer {

    /**
     * Stays 0, and alignment stays null, when no setter is called before customize.
     */
    protected int position;
    protected LabelPlacement.Alignment alignment;

    /**
     * Package-private, so only classes in this package can subclass it.
     */
    AbstractLabelPlacementCustomizer() {
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setAlignment(LabelPlacement.Alignment alignment) {
        this.alignment = alignment;
    }

    /**
     * Copies both parts of an existing placement in one call.
     */
    public void setLabelPlacement(LabelPlacement labelPlacement) {
        this.alignment = labelPlacement.alignment();
        this.position = labelPlacement.position();
    }

    protected final LabelPlacements cloneCurrentConfiguration(CustomDisplayProperties properties, Group subject) {
        // A new LabelPlacements is returned even when the group has no properties or placements,
        // so it then starts empty.
        LabelPlacements placements = new LabelPlacements();
        properties.getDisplayProperties(subject)
                .ifPresent(currentConfig -> currentConfig.getLabelPlacements()
                        .ifPresent(currentPlacements -> {
                            currentPlacements.getGeneralLabel().ifPresent(placements::setGeneralLabel);
                            currentPlacements.getRepetitionPattern().ifPresent(placements::setRepetitionPattern);
                            currentPlacements.getRepetitionValue().ifPresent(placements::setRepetitionValue);
                        }));
        return placements;
    }
}
