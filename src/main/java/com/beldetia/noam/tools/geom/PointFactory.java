/*
 * Builds points by passing each coordinate through a FormatSpecifics; the no-argument constructor
 * uses non-converting specifics, so coordinates pass through unchanged.
 */
package com.beldetia.noam.tools.geom;

import com.beldetia.noam.model.geom.Point;

public class PointFactory {

    private final FormatSpecifics formatSpecifics;

    public PointFactory() {
        this(new NonConvertingFormatSpecifics());
    }

    public PointFactory(FormatSpecifics formatSpecifics) {
        this.formatSpecifics = formatSpecifics;
    }

    /**
     * The origin is built directly, without conversion.
     */
    public Point create() {
        return new Point(0,0,0);
    }

    /**
     * Z defaults to 0 before conversion.
     */
    public Point create(double x, double y) {
        return create(x,y,0);
    }

    public Point create(double x, double y, double z) {
        double xConv = formatSpecifics.applyXCoordinateConversion(x);
        double yConv = formatSpecifics.applyYCoordinateConversion(y);
        double zConv = formatSpecifics.applyZCoordinateConversion(z);
        return new Point(xConv, yConv, zConv);
    }
}
