/*
 * Places a label against a rectangle. It picks the side nearest the label location, then gives the
 * position along that side as a percentage from the top-left corner's coordinate.
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.model.display.LabelPlacement;
import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.geom.Point;

import java.util.Optional;

class LabelPlacementCalculator {
    private final Point location;
    private final Bounds bounds;

    LabelPlacementCalculator(
            Point location, Bounds bounds) {
        this.location = location;
        this.bounds = bounds;
    }

    Optional<LabelPlacement> calculate() {
        if (null == location || null == bounds) {
            return Optional.empty();
        }
        LabelPlacement.Alignment alignment = determineAlignment();
        double d0 = getD0(alignment);
        double d = getD(alignment);
        double d100 = getD100(alignment);
        // Example: bounds (0,0)-(200,100) and location (50,-5) give distances 5 top, 50 left, 105
        // bottom and 150 right. That is TOP, with position 100*(50-0)/(200-0) = 25. Locations past
        // either end fall below 0 or above 100.
        int position = (int) Math.round(100 * (d - d0) / (d100 - d0));
        return Optional.of(new LabelPlacement(alignment, position));
    }

    private double getD100(LabelPlacement.Alignment alignment) {
        return switch (alignment) {
            case TOP, BOTTOM -> bounds.getBottomRight().getX();
            case LEFT, RIGHT -> bounds.getBottomRight().getY();
        };
    }

    private double getD(LabelPlacement.Alignment alignment) {
        return switch (alignment) {
            case TOP, BOTTOM -> location.getX();
            case LEFT, RIGHT -> location.getY();
        };
    }

    private double getD0(LabelPlacement.Alignment alignment) {
        return switch (alignment) {
            case TOP, BOTTOM -> bounds.getTopLeft().getX();
            case LEFT, RIGHT -> bounds.getTopLeft().getY();
        };
    }

    /**
     * Comparisons are strict, so ties fall to later branches: equal top and left distances cannot
     * give TOP, and equal bottom and right give RIGHT.
     */
    private LabelPlacement.Alignment determineAlignment() {
        double topDist = Math.abs(bounds.getTopLeft().getY() - location.getY());
        double leftDist = Math.abs(bounds.getTopLeft().getX() - location.getX());
        double bottomDist = Math.abs(bounds.getBottomRight().getY() - location.getY());
        double rightDist = Math.abs(bounds.getBottomRight().getX() - location.getX());
        if (topDist < leftDist && topDist < bottomDist && topDist < rightDist) {
            return LabelPlacement.Alignment.TOP;
        } else if (leftDist < bottomDist && leftDist < rightDist) {
            return LabelPlacement.Alignment.LEFT;
        } else if (bottomDist < rightDist) {
            return LabelPlacement.Alignment.BOTTOM;
        } else {
            return LabelPlacement.Alignment.RIGHT;
        }
    }
}
