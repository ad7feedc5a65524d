/*
 * Gives the largest y and the smallest x over the locations held by a model collector. Each result
 * is empty when there are no locations.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.geom.Point;

import java.util.Comparator;
import java.util.Objects;
import java.util.Optional;

class LocationCollector {

    private final ModelCollector modelCollector;

    LocationCollector(ModelCollector modelCollector) {
        this.modelCollector = Objects.requireNonNull(modelCollector, "modelCollector cannot be null");
    }

    /**
     * Each call scans all locations again, so the result reflects the collector's current
     * contents.
     */
    Optional<Double> getMaxY() {
        return modelCollector.getLocations().stream()
            .max(Comparator.comparingDouble(Point::getY))
            .map(Point::getY);
    }

    Optional<Double> getMinX() {
        return modelCollector.getLocations().stream()
            .min(Comparator.comparingDouble(Point::getX))
            .map(Point::getX);
    }
}
