/*
 * Sets the highlight color of a position variation bond; unlike the other bond customizers it
 * accepts only that bond type, not any BondLike.
 */
package com.beldetia.noam.tools.model.builders.customizers.bond;

import com.beldetia.noam.model.PositionVariationBond;
import com.beldetia.noam.model.display.CustomDisplayProperties;
import com.beldetia.noam.model.graphical.Color;

public class BondHighlightColorCustomizer implements BondCustomizer<PositionVariationBond> {

    private final Color color;

    public BondHighlightColorCustomizer(Color color) {
        this.color = color;
    }

    @Override
    public void customize(PositionVariationBond subject, CustomDisplayProperties properties) {
        properties.setPositionVariationHighlightColor(subject, color);
    }
}
