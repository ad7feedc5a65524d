/*
 * Sets a group's general label placement from the inherited position and alignment. The repetition
 * pattern and repetition value placements already stored are kept.
 */
package com.beldetia.noam.tools.model.builders.customizers.group.labelplacement;

import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.display.CustomDisplayProperties;
import com.beldetia.noam.model.display.LabelPlacement;
import com.beldetia.noam.model.display.LabelPlacements;

public class GeneralLabelPlacementCustomizer extends AbstractLabelPlacementCustomizer {

    @Override
    public void customize(Group subject, CustomDisplayProperties properties) {
        LabelPlacement placement = new LabelPlacement(alignment, position);
        // Cloning first preserves the other two slots; only the general label is replaced before
        // the whole set is stored again.
        LabelPlacements placements = cloneCurrentConfiguration(properties, subject);
        placements.setGeneralLabel(placement);
        properties.setLabelPlacements(subject, placements);
    }
}
