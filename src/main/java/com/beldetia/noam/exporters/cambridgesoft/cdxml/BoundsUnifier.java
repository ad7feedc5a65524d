/*
 * Combines the bounds of several graphical elements into one box. The constructor keeps only the
 * elements whose bounds are present. getUnifiedBounds then scans every corner of those bounds for
 * the extreme coordinates.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.graphical.PlainGraphicalElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

class BoundsUnifier {

    private final List<Bounds> individualBounds = new ArrayList<>();

    BoundsUnifier(List<? extends PlainGraphicalElement> elements) {
        elements.stream()
            .map(PlainGraphicalElement::getBounds)
            .filter(Optional::isPresent)
            .map(Optional::get)
            .forEach(individualBounds::add);
    }

    Bounds getUnifiedBounds() {
        AtomicBoolean dirty = new AtomicBoolean(false);
        // The atomic holders only give the lambda below mutable state. The maxima start at
        // -Double.MAX_VALUE because Double.MIN_VALUE is positive.
        AtomicReference<Double> minX = new AtomicReference<>(Double.MAX_VALUE);
        AtomicReference<Double> minY = new AtomicReference<>(Double.MAX_VALUE);
        AtomicReference<Double> maxX = new AtomicReference<>(-Double.MAX_VALUE);
        AtomicReference<Double> maxY = new AtomicReference<>(-Double.MAX_VALUE);
        individualBounds.stream()
            .flatMap(b -> Stream.of(
                b.getBottomLeft(), b.getTopLeft(),
                b.getBottomRight(), b.getTopRight()))
            .forEach(p -> {
                dirty.set(true);
                if (p.getX() < minX.get()) {
                    minX.set(p.getX());
                }
                if (p.getY() < minY.get()) {
                    minY.set(p.getY());
                }
                if (p.getX() > maxX.get()) {
                    maxX.set(p.getX());
                }
                if (p.getY() > maxY.get()) {
                    maxY.set(p.getY());
                }
            });
        // No collected bounds means no corner was seen, so null is returned instead of a box.
        if (!dirty.get()) {
            return null;
        }
        // The first point pairs the smallest x with the largest y, and the second pairs the
        // largest x with the smallest y. For example, boxes spanning (0,0)-(2,1) and
        // (1,-1)-(3,0.5) give (0,1) and (3,-1).
        return new Bounds(
            new Point(minX.get(), maxY.get()),
            new Point(maxX.get(), minY.get())
        );
    }

}
