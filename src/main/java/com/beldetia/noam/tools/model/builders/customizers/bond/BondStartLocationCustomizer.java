/*
 * Sets the start location of a bond's display, skipping a missing or origin point.
 */
package com.beldetia.noam.tools.model.builders.customizers.bond;

import com.beldetia.noam.model.BondLike;
import com.beldetia.noam.model.display.CustomDisplayProperties;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.tools.model.builders.PointBuilder;

public class BondStartLocationCustomizer implements BondCustomizer<BondLike> {

    private final Point location;

    public BondStartLocationCustomizer(Point location) {
        this.location = location;
    }

    public BondStartLocationCustomizer(PointBuilder location) {
        // The builder is built once here, so later changes to it do not reach customize.
        this.location = location.build();
    }

    @Override
    public void customize(BondLike subject, CustomDisplayProperties properties) {
        // A point equal to Point.ORIGO is treated like no location.
        if ((location != null) && (!location.equals(Point.ORIGO))) {
            properties.setStartLocation(subject, location);
        }
    }
}
