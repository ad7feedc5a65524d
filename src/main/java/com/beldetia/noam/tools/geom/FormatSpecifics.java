/*
 * Contract for converting coordinates per axis between a format's units and internal points, using
 * that format's bond length and units per point.
 */
package com.beldetia.noam.tools.geom;

import com.beldetia.noam.model.geom.Point;

public interface FormatSpecifics {

    /**
     * Internal length, in ångströms, that a format's bond length is scaled to.
     */
    double CC_BOND_LENGTH_IN_ANGSTROM = 1.54;

    double getUnitsPerPoint();

    double getBondLength();

    double applyXCoordinateConversion(double originalValue);

    double applyYCoordinateConversion(double originalValue);

    double applyZCoordinateConversion(double originalValue);

    double getInvertedXCoordinate(Point point);

    double getInvertedYCoordinate(Point point);

    double getInvertedZCoordinate(Point point);
}
