package com.beldetia.noam.model.internal.graphical;

import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.graphical.Color;
import com.beldetia.noam.model.graphical.GraphicalElementVisitor;
import com.beldetia.noam.model.graphical.RadialGradientFill;
import com.beldetia.noam.model.graphical.RoundedRectangle;

import java.util.Optional;

/**
 * Implements the {@link RoundedRectangle} interface.
 *
 */
class DefaultRoundedRectangle extends DefaultRectangle implements RoundedRectangle {

    private final double arcWidth;
    private final double arcHeight;
    /**
     * This field hides the fill in DefaultRectangle, so the fill methods here use only this
     * instance. The parent's fill object is created but never read.
     */
    private final FillSupport fill;

    /**
     * Creates a new {@link RoundedRectangle} object.
     *
     * @param referenceId the identifier of the graphical element.
     * @param bounds the bounding rectangle of this element.
     * @param arcWidth the width of the arc that makes up the corner of the rounded rectangle.
     * @param arcHeight the height of the arc that makes up the corner of the rounded rectangle.
     */
    DefaultRoundedRectangle(String referenceId, Bounds bounds, double arcWidth, double arcHeight) {
        // The arc width and height are stored as given, with no range check.
        super(referenceId, bounds);
        this.arcWidth = arcWidth;
        this.arcHeight = arcHeight;
        fill = new FillSupport();
    }

    /**
     * {@inheritDoc}
     */
    public double getArcWidth() {
        return arcWidth;
    }

    /**
     * {@inheritDoc}
     */
    public double getArcHeight() {
        return arcHeight;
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
        visitor.visit(this);
    }
}
