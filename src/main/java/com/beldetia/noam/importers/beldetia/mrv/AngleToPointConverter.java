package com.beldetia.noam.importers.beldetia.mrv;

import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.tools.geom.PointFactory;

/**
 * Generates coordinates from an angle. Conversion happens from Angle to Point.
 */
public class AngleToPointConverter {

    /**
     * Fixed radius: every returned point lies on a circle of this length around the origin.
     */
    static final double LENGTH = 0.308;

    private AngleToPointConverter(){
    }

    /**
     * Calculates the x and y coordinates of a point from a given angle.
     *
     * @param angle the angle in radians
     * @return a Point object with the calculated x and y coordinates
     */
    public static Point toPoint(double angle){
        // For angle 0 this gives (0.308, 0); for pi/2, about (0, 0.308).
        final double x = LENGTH * Math.cos(angle);
        final double y = LENGTH * Math.sin(angle);
        return new PointFactory().create(x, y);
    }
}
