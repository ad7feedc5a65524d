package com.beldetia.noam.tools.model.builders.customizers.atom;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.display.CustomDisplayProperties;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.tools.model.builders.PointBuilder;

/**
 * The location of the annotation label of the charge is set with the location provided in the Constructor {@link ChargeLocationCustomizer#ChargeLocationCustomizer(Point)}
 * or {@link ChargeLocationCustomizer#ChargeLocationCustomizer(PointBuilder)}.
 */
public class ChargeLocationCustomizer implements AtomCustomizer {

    private final Point location;

    public ChargeLocationCustomizer(Point location) {
        this.location = location;
    }

    public ChargeLocationCustomizer(PointBuilder locationBuilder) {
        // The builder is called once, here, and every atom gets the same point.
        this.location = locationBuilder.build();
    }

    @Override
    public void customize(Atom subject, CustomDisplayProperties properties) {
        properties.setChargeLocation(subject, location);
    }
}
