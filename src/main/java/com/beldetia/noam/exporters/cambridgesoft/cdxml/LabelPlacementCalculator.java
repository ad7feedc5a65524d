package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.display.LabelPlacement;
import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.utility.GeomUtilities;

import java.util.Objects;

/**
 * CDXML specifies LabelPosition differently than what the CXN spec is: the offset from some defined point of the bounds
 * rectangle. As the CXN spec describes it the so-called position is basically a percentage value on the specified
 * (alignment) line of the bounding box.
 */
class LabelPlacementCalculator {

    private Bounds bounds;
    private LabelPlacement labelPlacement;

    LabelPlacementCalculator(Bounds bounds, LabelPlacement labelPlacement) {
        this.bounds = bounds;
        this.labelPlacement = Objects.requireNonNull(labelPlacement);
    }

    /**
     * Returns null when there are no bounds. Otherwise it returns the point that lies at the given
     * percentage along the alignment edge.
     */
    Point calculate() {
        if (null == bounds) {
            return null;
        }
        Point from = getPoint0();
        Point to = getPoint100();
        double distance = from.distance(to);
        Point vector = GeomUtilities.vector(from, to);
        // The position is a percentage, e.g. an edge of length 4 at position 25 gives an offset of
        // length 1 from the start point.
        Point offset = GeomUtilities.normalize(vector, distance / 100.0 * labelPlacement.position());
        return GeomUtilities.sum(from, offset);
    }

    private Point getPoint100() {
        // Each edge runs from getPoint0 to this point. TOP goes left to right, RIGHT goes bottom
        // to top, BOTTOM goes left to right, LEFT goes bottom to top.
        return switch (labelPlacement.alignment()) {
            case TOP, RIGHT -> bounds.getTopRight();
            case BOTTOM -> bounds.getBottomRight();
            case LEFT -> bounds.getTopLeft();
        };
    }

    private Point getPoint0() {
        return switch (labelPlacement.alignment()) {
            case TOP -> bounds.getTopLeft();
            case RIGHT -> bounds.getBottomRight();
            case BOTTOM, LEFT -> bounds.getBottomLeft();
        };
    }
}
