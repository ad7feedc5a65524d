/*
 * Converts a NOAM arc into a two-point CCL polyline whose curvature is carried by an arc angle
 * rather than by intermediate points, then copies the line color and thickness.
 */
package com.beldetia.noam.connector.noamtoccl.graphical;

import beldetia.struc.MPoint;
import beldetia.struc.graphics.MPolyline;

import com.beldetia.noam.connector.noamtoccl.Mediator;
import com.beldetia.noam.connector.noamtoccl.NoamConverterUtil;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.graphical.Arc;

class NoamArcConverter extends AbstractNoamGraphicalConverter<Arc, MPolyline> {

    NoamArcConverter(Mediator mediator) {
        super(mediator);
    }

    @Override
    protected MPolyline doConvert(Arc noamArc) {
        // an arc without arc parameters cannot be converted
        if (noamArc.getArcParams() == null) {
            // Returning null makes the base convert skip the extra properties and leaves the
            // visitor's result empty.
            return null;
        }
        MPolyline arcAsPolyline = new MPolyline();
        MPoint[] mpoints = new MPoint[2];
        Point start = noamArc.getStart();
        Point end = noamArc.getEnd();
        // Only the start and end are stored, with x, y and z copied directly without the point
        // converter.
        mpoints[0] = new MPoint(start.getX(), start.getY(), start.getZ());
        mpoints[1] = new MPoint(end.getX(), end.getY(), end.getZ());
        arcAsPolyline.setPoints(mpoints);
        // The central angle is derived from the start, the end and the arc parameters by
        // NoamConverterUtil.
        double arcAngle = NoamConverterUtil.getCentralAngle(start, end, noamArc.getArcParams());
        arcAsPolyline.setArcAngle(arcAngle);
        setLineColor(noamArc, arcAsPolyline);
        setPolyLineProperties(noamArc, arcAsPolyline);
        return arcAsPolyline;
    }

}
