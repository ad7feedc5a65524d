/*
 * Sets a bond's display thickness to one fixed value.
 */
package com.beldetia.noam.tools.model.builders.customizers.bond;

import com.beldetia.noam.model.BondLike;
import com.beldetia.noam.model.display.CustomDisplayProperties;

public class BondThicknessCustomizer implements BondCustomizer<BondLike> {

    private final double thickness;

    public BondThicknessCustomizer(double thickness) {
        this.thickness = thickness;
    }

    @Override
    public void customize(BondLike subject, CustomDisplayProperties properties) {
        // The value is passed as given, with no range check, for every bond this customizer
        // handles.
        properties.setBondThickness(subject, thickness);
    }
}
