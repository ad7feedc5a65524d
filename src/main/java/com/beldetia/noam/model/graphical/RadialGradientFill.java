/*
 * Immutable radial gradient described by a centre point and an ordered list of at least two colour
 * stops.
 */
package com.beldetia.noam.model.graphical;

import java.util.Collections;
import java.util.List;

public record RadialGradientFill(double centerX, double centerY, List<ColorStop> colorStops) {

    public RadialGradientFill {
        // A null list or a single stop throws; a list with two stops passes.
        if (colorStops == null || colorStops.size() < 2) {
            throw new IllegalArgumentException("RadialGradientFill requires at least 2 color stops");
        }
        colorStops = Collections.unmodifiableList(colorStops);
    }

}
