/*
 * Merges the bounds of a list of bracket builders into one axis-aligned box. The constructor
 * snapshots each builder's bounds, and getUnifiedBounds scans all their corners for the extreme
 * coordinates.
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.geom.Point;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

public class BoundsUnifier {

    private final List<Bounds> individualBounds = new ArrayList<>();

    BoundsUnifier(List<CdxmlBracketBuilder> elements) {
        elements.stream()
                .map(CdxmlBracketBuilder::getBounds)
                .forEach(individualBounds::add);
    }

    Bounds getUnifiedBounds() {
        // The flag records whether any corner was seen; without it an empty list would yield a box
        // from MAX_VALUE to -MAX_VALUE instead of null.
        AtomicBoolean dirty = new AtomicBoolean(false);
        AtomicReference<Double> minX = new AtomicReference<>(Double.MAX_VALUE);
        AtomicReference<Double> minY = new AtomicReference<>(Double.MAX_VALUE);
        // Maxima start at -Double.MAX_VALUE rather than Double.MIN_VALUE, which is the smallest
        // positive double and would lose negative coordinates.
        AtomicReference<Double> maxX = new AtomicReference<>(-Double.MAX_VALUE);
        AtomicReference<Double> maxY = new AtomicReference<>(-Double.MAX_VALUE);
        individualBounds.stream()
                .flatMap(bounds -> Stream.of(bounds.getBottomLeft(), bounds.getTopLeft(), bounds.getBottomRight(), bounds.getTopRight()))
                .forEach(
                        point -> {
                            dirty.set(true);
                            if (point.getX() < minX.get()) minX.set(point.getX());
                            if (point.getY() < minY.get()) minY.set(point.getY());
                            if (point.getX() > maxX.get()) maxX.set(point.getX());
                            if (point.getY() > maxY.get()) maxY.set(point.getY());
                        }
                );
        if (!dirty.get()) return null;
        // Example: boxes spanning (0,0)-(2,1) and (1,-1)-(3,0) unify to (0,-1)-(3,1).
        return new Bounds(new Point(minX.get(), minY.get()), new Point(maxX.get(), maxY.get()));
    }
}
