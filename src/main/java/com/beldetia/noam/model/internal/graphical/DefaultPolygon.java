/*
 * Path with at least three points that also carries a fill colour and a radial gradient, which it
 * forwards to a FillSupport it owns. Points, smoothing and line styling come from the path and
 * base classes.
 */
package com.beldetia.noam.model.internal.graphical;

import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.graphical.Color;
import com.beldetia.noam.model.graphical.GraphicalElementVisitor;
import com.beldetia.noam.model.graphical.Polygon;
import com.beldetia.noam.model.graphical.RadialGradientFill;

import java.util.List;
import java.util.Optional;

/**
 * Implements the interface {@link Polygon}.
 *
 */
class DefaultPolygon extends DefaultPath implements Polygon {

    /**
     * Smallest point count accepted: two points throw, three pass.
     */
    private static final int POINTS_MINIMUM_SIZE = 3;

    private final FillSupport fill;

    /**
     * Creates a new {@link Polygon} object.
     *
     * @param referenceId the identifier of the graphical element.
     * @param points the list of points of the polygon.
     */
    DefaultPolygon(String referenceId, List<Point> points) {
        // The path constructor runs first and copies the list, so a null list fails there with
        // NullPointerException before the size check.
        super(referenceId, points);
        // Counts the caller's list, which has the same size as the copy just made.
        if (points.size() < POINTS_MINIMUM_SIZE) {
            throw new IllegalArgumentException("The size of points have to be at least 3");
        }
        fill = new FillSupport();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Optional<Color> getFillColor() {
        return fill.getFillColor();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setFillColor(Color color) {
        fill.setFillColor(color);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Optional<RadialGradientFill> getRadialGradientFill() {
        return fill.getRadialGradientFill();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setRadialGradientFill(RadialGradientFill radialGradientFill) {
        fill.setRadialGradientFill(radialGradientFill);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void accept(GraphicalElementVisitor visitor) {
        // Overrides the path's accept so that overload resolution sees this class's type rather
        // than the path's.
        visitor.visit(this);
    }
}
