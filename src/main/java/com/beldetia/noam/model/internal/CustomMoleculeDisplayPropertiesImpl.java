/*
 * Holds one optional display location for a molecule. It reads back as empty until the
 * package-private setter stores a point, and the setter rejects null.
 */
package com.beldetia.noam.model.internal;

import com.beldetia.noam.model.display.CustomMoleculeDisplayProperties;
import com.beldetia.noam.model.geom.Point;

import java.util.Objects;
import java.util.Optional;

class CustomMoleculeDisplayPropertiesImpl implements CustomMoleculeDisplayProperties {

    private Point location;

    @Override
    public Optional<Point> getLocation() {
        return Optional.ofNullable(location);
    }

    void setLocation(Point location) {
        this.location = Objects.requireNonNull(location, "Location cannot be null");
    }

}
