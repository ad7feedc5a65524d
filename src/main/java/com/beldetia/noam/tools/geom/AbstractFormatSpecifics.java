/*
 * Scales coordinates between a format's units and internal points so the format's bond length maps
 * to 1.54 Å, dividing by units per point. Y is negated in both directions, so a conversion
 * followed by an inversion restores the original value. A zero bond length or zero units per point
 * gives infinite or NaN results rather than an exception.
 */
package com.beldetia.noam.tools.geom;

import com.beldetia.noam.model.geom.Point;

public abstract class AbstractFormatSpecifics implements FormatSpecifics {

    protected AbstractFormatSpecifics() {
    }

    public double applyXCoordinateConversion(double originalValue) {
        return applyCoordinateConversion(originalValue);
    }

    public double applyYCoordinateConversion(double originalValue) {
        return applyCoordinateConversion(-originalValue);
    }

    public double applyZCoordinateConversion(double originalValue) {
        return applyCoordinateConversion(originalValue);
    }

    protected double applyCoordinateConversion(double originalValue) {
        // With bond length 30 and 1 unit per point, 30 becomes 30 * 1.54 / 30 / 1 = 1.54.
        return originalValue * CC_BOND_LENGTH_IN_ANGSTROM / getBondLength() / getUnitsPerPoint();
    }



    protected Double applyCoordinateInversion(double originalValue) {
        // The inverse of the conversion: 1.54 * 30 * 1 / 1.54 gives back 30 in the same setup.
        return originalValue * getBondLength() * getUnitsPerPoint() / CC_BOND_LENGTH_IN_ANGSTROM;
    }


    public double getInvertedXCoordinate(Point point) {
        return applyCoordinateInversion(point.getX());
    }

    public double getInvertedYCoordinate(Point point) {
        return applyCoordinateInversion(-point.getY());
    }

    public double getInvertedZCoordinate(Point point) {
        return applyCoordinateInversion(point.getZ());
    }
}
