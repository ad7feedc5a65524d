package com.beldetia.noam.tools.geom;

import com.beldetia.noam.model.geom.Point;

/**
 * Format specifics that leave coordinates unchanged.
 */
public class NonConvertingFormatSpecifics extends AbstractFormatSpecifics {

    @Override
    public double getUnitsPerPoint() {
        return 1d;
    }

    @Override
    public double getBondLength() {
        return CC_BOND_LENGTH_IN_ANGSTROM;
    }

    /**
     * The overrides also drop the Y flip, and so does the Y inversion below.
     */
    @Override
    public double applyXCoordinateConversion(double originalValue) {
        return originalValue;
    }

    @Override
    public double applyYCoordinateConversion(double originalValue) {
        return originalValue;
    }

    @Override
    public double applyZCoordinateConversion(double originalValue) {
        return originalValue;
    }

    @Override
    public double getInvertedYCoordinate(Point point) {
        return applyCoordinateInversion(point.getY());
    }
}
