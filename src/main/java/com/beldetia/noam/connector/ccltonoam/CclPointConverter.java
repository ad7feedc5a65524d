/*
 * A single-instance converter that turns CCL points, or arrays of them, into NOAM points with the
 * same x, y and z values.
 */
package com.beldetia.noam.connector.ccltonoam;

import beldetia.struc.DPoint3;
import beldetia.struc.MPoint;

import com.beldetia.noam.model.geom.Point;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public enum CclPointConverter {

    INSTANCE;

    public Point convert(MPoint cclPoint) {
        return convert(cclPoint.getLocation());
    }

    public Point convert(DPoint3 cclPoint) {
        return new Point(cclPoint.x, cclPoint.y, cclPoint.z);
    }

    /**
     * The result list keeps the order of the input array.
     */
    public List<Point> convert(MPoint[] cclPoints) {
        return Arrays.stream(cclPoints).map(this::convert).collect(Collectors.toList());
    }
}
