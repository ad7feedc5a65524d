/*
 * Ellipse element that keeps its bounds and line styling in the base class and forwards its fill
 * colour and radial gradient calls to a FillSupport it owns.
 */
package com.beldetia.noam.model.internal.graphical;

import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.graphical.Color;
import com.beldetia.noam.model.graphical.Ellipse;
import com.beldetia.noam.model.graphical.GraphicalElementVisitor;
import com.beldetia.noam.model.graphical.RadialGradientFill;

import java.util.Optional;

/**
 * Default implementation of {@link Ellipse}.
 *
 */
class DefaultEllipse extends AbstractPlainGraphicalElement implements Ellipse {

    /**
     * Created for each instance, so fill settings are never shared between ellipses.
     */
    private final FillSupport fill;

    DefaultEllipse(String referenceId, Bounds bounds) {
        // Bounds go to the base class without a null check, so an ellipse can start without
        // bounds.
        super(referenceId, bounds);
        this.fill = new FillSupport();
    }

    @Override
    public void accept(GraphicalElementVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public Optional<Color> getFillColor() {
        return fill.getFillColor();
    }

    @Override
    public void setFillColor(Color color) {
        fill.setFillColor(color);
    }

    @Override
    public Optional<RadialGradientFill> getRadialGradientFill() {
        return fill.getRadialGradientFill();
    }

    @Override
    public void setRadialGradientFill(RadialGradientFill radialGradientFill) {
        fill.setRadialGradientFill(radialGradientFill);
    }
}
