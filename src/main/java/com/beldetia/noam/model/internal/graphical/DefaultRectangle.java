/*
 * Rectangle element whose corner points come from the bounds held in the base class, with fill
 * colour and radial gradient forwarded to a FillSupport it owns. The constructor passes bounds
 * through without a check, so corner lookups rely on bounds having been supplied.
 */
package com.beldetia.noam.model.internal.graphical;

import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.graphical.Color;
import com.beldetia.noam.model.graphical.GraphicalElementVisitor;
import com.beldetia.noam.model.graphical.RadialGradientFill;
import com.beldetia.noam.model.graphical.Rectangle;

import java.util.Optional;

/**
 * Implements the {@link Rectangle} interface.
 *
 */
class DefaultRectangle extends AbstractPlainGraphicalElement implements Rectangle {

    /**
     * One per rectangle, created in the constructor.
     */
    private final FillSupport fill;

    /**
     * Creates a new {@link Rectangle} object.
     *
     * @param referenceId the identifier of the graphical element.
     * @param bounds the bounding rectangle of this element.
     */
    public DefaultRectangle(String referenceId, Bounds bounds) {
        super(referenceId, bounds);
        fill = new FillSupport();
    }

    /**
     * {@inheritDoc}
     */
    public Point getBottomLeft() {
        // Reads the protected bounds field at call time, so the corners follow any later
        // setBounds; with null bounds these getters throw NullPointerException.
        return bounds.getBottomLeft();
    }

    /**
     * {@inheritDoc}
     */
    public Point getBottomRight() {
        return bounds.getBottomRight();
    }

    /**
     * {@inheritDoc}
     */
    public Point getTopLeft() {
        return bounds.getTopLeft();
    }

    /**
     * {@inheritDoc}
     */
    public Point getTopRight() {
        return bounds.getTopRight();
    }

    /**
     * {@inheritDoc}
     */
    public Optional<Color> getFillColor() {
        return fill.getFillColor();
    }

    /**
     * {@inheritDoc}
     */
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
        // Passes this object so that the visitor sees the rectangle's type.
        visitor.visit(this);
    }
}
