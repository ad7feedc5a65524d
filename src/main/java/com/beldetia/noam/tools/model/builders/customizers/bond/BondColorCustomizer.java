/*
 * Sets a bond's color from a Supplier that is asked each time customize runs, so the color can
 * change between calls.
 */
package com.beldetia.noam.tools.model.builders.customizers.bond;

import com.beldetia.noam.model.BondLike;
import com.beldetia.noam.model.display.CustomDisplayProperties;
import com.beldetia.noam.model.graphical.Color;

import java.util.function.Supplier;

public class BondColorCustomizer implements BondCustomizer<BondLike> {

    private Supplier<Color> supplier;

    public BondColorCustomizer() {}

    public BondColorCustomizer(Supplier<Color> supplier) {
        set(supplier);
    }

    @Override
    public void customize(BondLike subject, CustomDisplayProperties properties) {
        // With no supplier, as after the no-argument constructor until set is called, or with a
        // null color, the properties are left unchanged.
        if (supplier == null) {
            return;
        }
        final Color color = supplier.get();
        if (color == null) {
            return;
        }
        properties.setBondColor(subject, color);
    }

    public void set(Supplier<Color> supplier) {
        this.supplier = supplier;
    }
}
