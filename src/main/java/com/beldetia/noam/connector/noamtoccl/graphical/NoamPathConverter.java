/*
 * Converts a NOAM path into an open CCL polyline with one point per path point, then copies the
 * line color and thickness.
 */
package com.beldetia.noam.connector.noamtoccl.graphical;

import beldetia.struc.MPoint;
import beldetia.struc.graphics.MPolyline;

import com.beldetia.noam.connector.noamtoccl.Mediator;
import com.beldetia.noam.model.graphical.Path;

class NoamPathConverter extends AbstractNoamGraphicalConverter<Path, MPolyline> {

    NoamPathConverter(Mediator mediator) {
        super(mediator);
    }

    @Override
    public MPolyline doConvert(Path noamPolyLine) {
        MPolyline mPolyline = new MPolyline();
        // Coordinates are copied in order, including z; an empty point list gives an empty point
        // array.
        MPoint[] mpoints = noamPolyLine.getPoints()
                .stream()
                .map(p -> new MPoint(p.getX(), p.getY(), p.getZ()))
                .toArray(MPoint[]::new);
        mPolyline.setPoints(mpoints);
        setLineColor(noamPolyLine, mPolyline);
        setPolyLineProperties(noamPolyLine, mPolyline);
        return mPolyline;
    }

}
