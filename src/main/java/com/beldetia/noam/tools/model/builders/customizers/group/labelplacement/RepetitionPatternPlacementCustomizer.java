/*
 * Sets a group's repetition pattern placement from the inherited position and alignment. The
 * general and repetition value placements already stored are kept.
 */
package com.beldetia.noam.tools.model.builders.customizers.group.labelplacement;

import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.display.CustomDisplayProperties;
import com.beldetia.noam.model.display.LabelPlacement;
import com.beldetia.noam.model.display.LabelPlacements;

public class RepetitionPatternPlacementCustomizer extends AbstractLabelPlacementCustomizer {

    @Override
    public void customize(Group subject, CustomDisplayProperties properties) {
        LabelPlacement placement = new LabelPlacement(alignment, position);
        // Cloning first preserves the other two slots; only the repetition pattern is replaced
        // before the whole set is stored again.
        LabelPlacements placements = cloneCurrentConfiguration(properties, subject);
        placements.setRepetitionPattern(placement);
        properties.setLabelPlacements(subject, placements);
    }
}
