/*
 * Stub rounded rectangle built on NoOpRectangle, so its corners are Point.ORIGO. Both arc sizes
 * are 0.0 and its fill values are always empty.
 */
package com.beldetia.noam.model.graphical;

import java.util.Optional;

public class NoOpRoundedRectangle extends NoOpRectangle implements RoundedRectangle {

    @Override
    public double getArcWidth() {
        return 0.0;
    }

    @Override
    public double getArcHeight() {
        return 0.0;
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

    /**
     * Overridden so the visitor receives this object through the overload chosen for
     * NoOpRoundedRectangle rather than the one chosen for NoOpRectangle.
     */
    @Override
    public void accept(GraphicalElementVisitor visitor) {
        visitor.visit(this);
    }

}
