/*
 * Copies a noam point's x, y and z into a CCL point one to one, with no scaling.
 */
package com.beldetia.noam.connector.noamtoccl;

import beldetia.struc.MPoint;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.model.geom.Point;

public class NoamPointConverter implements Converter<Point, MPoint> {

    @Override
    public MPoint convert(Point source) {
        return new MPoint(source.getX(), source.getY(), source.getZ());
    }

}
