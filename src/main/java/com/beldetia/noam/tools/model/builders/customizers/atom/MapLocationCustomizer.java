/*
 * Sets the location of an atom's mapping label from a PointBuilder.
 */
package com.beldetia.noam.tools.model.builders.customizers.atom;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.display.CustomDisplayProperties;
import com.beldetia.noam.tools.model.builders.PointBuilder;

public class MapLocationCustomizer implements AtomCustomizer {

    private final PointBuilder location;

    public MapLocationCustomizer(PointBuilder location) {
        this.location = location;
    }

    @Override
    public void customize(Atom subject, CustomDisplayProperties properties) {
        // The builder is asked for a point on each customize call, not once at construction.
        properties.setMapLocation(subject, location.build());
    }
}
