package com.beldetia.noam.tools.model.builders.customizers.atom;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.display.CustomDisplayProperties;
import com.beldetia.noam.model.graphical.Color;

/**
 * The color of the annotation label of the mapping partner is set with the color provided in the Constructor {@link MapColorCustomizer#MapColorCustomizer(Color)}.
 */
public class MapColorCustomizer implements AtomCustomizer {

    private Color color;

    public MapColorCustomizer(Color color) {
        this.color = color;
    }

    @Override
    public void customize(Atom subject, CustomDisplayProperties properties) {
        // The color is passed on even when null; there is no check here.
        properties.setMapColor(subject, color);
    }
}
