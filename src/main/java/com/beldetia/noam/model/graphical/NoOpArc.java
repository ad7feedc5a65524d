/*
 * A placeholder arc of zero size at the origin, which still dispatches to the visitor's Arc
 * overload.
 */
package com.beldetia.noam.model.graphical;

import com.beldetia.noam.model.geom.ArcParams;
import com.beldetia.noam.model.geom.Point;

/**
 * No-operation implementation of the {@link Arc} interface
 */
public class NoOpArc extends AbstractNoOpPlainGraphicalElement implements Arc {

    @Override
    public ArcParams getArcParams() {
        // A new zero-radius ArcParams is built on each call, so results from two calls are equal
        // but not the same object.
        return new ArcParams(0, 0, ArcParams.LargeArcFlag.SMALLER, ArcParams.SweepFlag.POSITIVE, 0);
    }

    @Override
    public Point getStart() {
        return Point.ORIGO;
    }

    @Override
    public Point getEnd() {
        return Point.ORIGO;
    }

    @Override
    public void accept(GraphicalElementVisitor visitor) {
        visitor.visit(this);
    }
}
