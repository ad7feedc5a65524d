/*
 * Template for converters of shapes defined by bounds. doConvert returns null when the element has
 * no bounds; otherwise convertBounds turns the bounds into points, gets an empty CCL object from
 * the subclass through newInstance, and applies the line color, fill color and thickness.
 */
package com.beldetia.noam.connector.noamtoccl.graphical;

import beldetia.struc.MPoint;
import beldetia.struc.graphics.MPolyline;

import com.beldetia.noam.connector.noamtoccl.Mediator;
import com.beldetia.noam.connector.noamtoccl.NoamConverterUtil;
import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.graphical.PlainGraphicalElement;
import com.beldetia.noam.model.graphical.WithFill;

abstract class NoamBoundedGraphicalConverter<
        S extends PlainGraphicalElement & WithFill, D extends MPolyline>
        extends AbstractNoamGraphicalConverter<S, D> {


    NoamBoundedGraphicalConverter(Mediator mediator) {
        super(mediator);
    }

    @Override
    protected D doConvert(S noamObject) {
        return noamObject.getBounds()
                .map(bounds -> convertBounds(noamObject, bounds))
                .orElse(null);
    }

    /**
     * Must return a fresh object on each call, since convertBounds sets points and colors on it.
     */
    abstract D newInstance();

    /**
     * Subclasses may override this and add fields after calling it, as the rounded-rectangle
     * converter does.
     */
    protected D convertBounds(S noamObject, Bounds bounds) {
        MPoint[] mPoints = NoamConverterUtil.toMPointsBounds(bounds);
        D cclObject = newInstance();
        cclObject.setPoints(mPoints);
        setLineColor(noamObject, cclObject);
        setFillColor(noamObject, cclObject);
        setPolyLineProperties(noamObject, cclObject);
        return cclObject;
    }

}
