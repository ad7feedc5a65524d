package com.beldetia.noam.tools.geom;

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
     * The overrides also drop the Y flip, while the inherited inversion methods still negate Y.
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
}
