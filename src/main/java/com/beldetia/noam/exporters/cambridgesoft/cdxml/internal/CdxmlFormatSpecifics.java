/*
 * Supplies CDXML geometry constants and coordinate inversion: a bond length of 30 and one unit per
 * point. Inverted coordinates are computed on points shifted by the translator's location offset,
 * with its converted-point offset added afterwards.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml.internal;

import com.beldetia.noam.exporters.cambridgesoft.cdxml.LocationTranslator;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.tools.geom.AbstractFormatSpecifics;

public class CdxmlFormatSpecifics extends AbstractFormatSpecifics {

    private final LocationTranslator locationTranslator;

    public CdxmlFormatSpecifics(LocationTranslator locationTranslator) {
        this.locationTranslator = locationTranslator;
    }

    public double getBondLength() {
        return 30.0;
    }

    public double getUnitsPerPoint() {
        return 1.0;
    }

    @Override
    public double getInvertedXCoordinate(Point point) {

        // Example: point x 5 with location offset x 2 passes 7 to the superclass. If that
        // inversion returns 93 and the converted offset x is 10, the result is 103.
        Point convertedPoint = getConvertedPoint(point);
        return super.getInvertedXCoordinate(convertedPoint) + locationTranslator.getConvertedPointOffset().getX();
    }

    @Override
    public double getInvertedYCoordinate(Point point) {

        Point convertedPoint = getConvertedPoint(point);
        return super.getInvertedYCoordinate(convertedPoint) + locationTranslator.getConvertedPointOffset().getY();
    }

    /**
     * Z is shifted as well, though the two callers use only x and y.
     */
    private Point getConvertedPoint(Point point) {

        Point locationOffset = locationTranslator.getLocationOffset();
        return new Point(
                point.getX() + locationOffset.getX(),
                point.getY() + locationOffset.getY(),
                point.getZ() + locationOffset.getZ());
    }
}
