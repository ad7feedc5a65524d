package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.tools.model.builders.Builder;

import java.util.Optional;

/**
 * Base of the helper builders that take the two points of a bounding box (the BoundingBox
 * attribute) and make their result from them.
 */
abstract class PointsBuilder<T> implements Builder<T> {

    protected Point first;
    protected Point second;

    void setPoints(Point first, Point second) {
        this.first = first;
        this.second = second;
    }

    /**
     * @return the result, or empty while the points are missing
     */
    abstract Optional<T> build();
}
