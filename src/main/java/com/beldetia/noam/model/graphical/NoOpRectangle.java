/*
 * Stub rectangle whose four corners all return Point.ORIGO, so it has no extent. Its fill colour
 * and radial gradient are always empty because their setters drop the value, and
 * NoOpRoundedRectangle inherits these corners.
 */
package com.beldetia.noam.model.graphical;

import com.beldetia.noam.model.geom.Point;

import java.util.Optional;

public class NoOpRectangle extends AbstractNoOpPlainGraphicalElement implements Rectangle {

    /**
     * All corners are the same constant point, so any width or height computed from them is zero.
     */
    @Override
    public Point getBottomLeft() {
        return Point.ORIGO;
    }

    @Override
    public Point getBottomRight() {
        return Point.ORIGO;
    }

    @Override
    public Point getTopLeft() {
        return Point.ORIGO;
    }

    @Override
    public Point getTopRight() {
        return Point.ORIGO;
    }

    @Override
    public void accept(GraphicalElementVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public Optional<Color> getFillColor() {
        return Optional.empty();
    }

    @Override
    public void setFillColor(Color value) {

    }

    @Override
    public Optional<RadialGradientFill> getRadialGradientFill() {
        return Optional.empty();
    }

    @Override
    public void setRadialGradientFill(RadialGradientFill fill) {

    }

}
