package com.beldetia.noam.model.internal.graphical;

import com.beldetia.noam.model.geom.ArcParams;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.graphical.Arc;
import com.beldetia.noam.model.graphical.GraphicalElementVisitor;

/**
 * Implements the {@link Arc} interface.
 *
 */
class DefaultArc extends AbstractPlainGraphicalElement implements Arc {

    private final Point start;
    private final Point end;
    private final ArcParams arcParams;

    /**
     * Creates a new {@link Arc} object.
     *
     * @param referenceId the identifier of the graphical element.
     * @param start the start point of the arc.
     * @param end the end point of the arc.
     * @param arcParams the parameters of the ellipse of the arc.
     */
    DefaultArc(String referenceId, Point start, Point end, ArcParams arcParams) {
        super(referenceId);
        this.start = start;
        this.end = end;
        this.arcParams = arcParams;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ArcParams getArcParams() {
        return arcParams;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Point getStart() {
        return start;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Point getEnd() {
        return end;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void accept(GraphicalElementVisitor visitor) {
        visitor.visit(this);
    }
}
