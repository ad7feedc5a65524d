package com.beldetia.noam.model.internal.graphical;

import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.graphical.GraphicalElementVisitor;
import com.beldetia.noam.model.graphical.Path;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Implements the {@link Path} interface.
 *
 */
class DefaultPath extends AbstractPlainGraphicalElement implements Path {

    private final List<Point> points;

    private boolean smoothened;

    /**
     * Creates a new {@link Path} object.
     *
     * @param referenceId the identifier of the graphical element.
     * @param points the list of points of the path.
     */
    DefaultPath(String referenceId, List<Point> points) {
        super(referenceId);
        // Copied on entry, but getPoints returns this same list, so callers can change the path's
        // points.
        this.points = new ArrayList<>(points);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Point> getPoints() {
        return points;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSmoothened() {
        return smoothened;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSmoothened(boolean smoothened) {
        this.smoothened = smoothened;
    }

    @Override
    public String toString() {
        // For example, two points give "Path: p1  -> p2", joined with two spaces before the arrow.
        return "Path: " + points.stream().map(Point::toString).collect(Collectors.joining("  -> "));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void accept(GraphicalElementVisitor visitor) {
        visitor.visit(this);
    }
}
