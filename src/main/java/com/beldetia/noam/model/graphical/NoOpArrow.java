/*
 * A placeholder straight single arrow whose head and tail both sit at the origin. It reports no
 * arc params, ignores any set, and dispatches to the visitor's Arrow overload.
 */
package com.beldetia.noam.model.graphical;

import com.beldetia.noam.model.geom.ArcParams;
import com.beldetia.noam.model.geom.Point;

import java.util.Optional;

/**
 * No-operation implementation of the {@link Arrow} interface
 */
public class NoOpArrow extends AbstractNoOpPlainGraphicalElement implements Arrow {

    /**
     * Created once per instance, so repeated getHead or getTail calls return the same objects.
     */
    private final ArrowEnding head = new ArrowEnding(Point.ORIGO);
    private final ArrowEnding tail = new ArrowEnding(Point.ORIGO);
    private final ArrowType arrowType = ArrowType.SINGLE;

    @Override
    public ArrowEnding getHead() {
        return head;
    }

    @Override
    public ArrowEnding getTail() {
        return tail;
    }

    @Override
    public ArrowType getArrowType() {
        return arrowType;
    }

    @Override
    public void setArcParams(ArcParams arcParams) {
        /* no-op */
    }

    @Override
    public Optional<ArcParams> getArcParams() {
        return Optional.empty();
    }

    @Override
    public void accept(GraphicalElementVisitor visitor) {
        visitor.visit(this);
    }
}
