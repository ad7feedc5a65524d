package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.model.geom.Point;

/**
 * Utility class for calculating rotation angle of a point vector
 */
class PointToAngleConverter {

    private PointToAngleConverter() {
    }

    /**
     * Returns the angle of the vector from the origin to the point, in radians in the range -π to
     * π. For example, (0,1) gives π/2, and (0,0) gives 0.
     */
    static double toAngle(Point location) {
        double x = location.getX();
        double y = location.getY();

        return Math.atan2(y, x);
    }
}
