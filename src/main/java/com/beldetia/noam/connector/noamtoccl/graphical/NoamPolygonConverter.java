/*
 * Converts a NOAM polygon into a CCL polyline that is closed by repeating the first point at the
 * end and by setting bit 1 in its flags. Line color, fill color and thickness are copied as well.
 */
package com.beldetia.noam.connector.noamtoccl.graphical;

import beldetia.struc.MPoint;
import beldetia.struc.graphics.MPolyline;

import com.beldetia.noam.connector.noamtoccl.Mediator;
import com.beldetia.noam.connector.noamtoccl.NoamPointConverter;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.graphical.Polygon;

import java.util.List;

class NoamPolygonConverter extends AbstractNoamGraphicalConverter<Polygon, MPolyline> {

    private final NoamPointConverter pointConverter = new NoamPointConverter();

    NoamPolygonConverter(Mediator mediator) {
        super(mediator);
    }

    @Override
    public MPolyline doConvert(Polygon noamPolygon) {
        MPolyline polygon = createPolygonAsPolyLine(noamPolygon.getPoints());
        setLineColor(noamPolygon, polygon);
        setFillColor(noamPolygon, polygon);
        setPolyLineProperties(noamPolygon, polygon);
        // set flag 1 to mark the polyline as a closed polygon
        polygon.setFlags(polygon.getFlags() | 1);
        return polygon;
    }

    private MPolyline createPolygonAsPolyLine(List<Point> points) {
        MPolyline polyline = new MPolyline();
        // One extra slot holds the closing point; for three input points the array has four
        // entries, the last being the first point converted again.
        MPoint[] mpoints = new MPoint[points.size() + 1];
        for (int i = 0; i < points.size(); i++) {
            mpoints[i] = pointConverter.convert(points.get(i));
        }
        // At least one point is required: with an empty list, get(0) throws
        // IndexOutOfBoundsException.
        mpoints[points.size()] = pointConverter.convert(points.get(0));
        polyline.setPoints(mpoints);
        return polyline;
    }

}
