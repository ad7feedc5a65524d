/*
 * Stub ellipse whose fill colour and radial gradient fill are always empty. The setters for both
 * drop the value, so a set followed by a get still returns empty.
 */
package com.beldetia.noam.model.graphical;

import java.util.Optional;

public class NoOpEllipse extends AbstractNoOpPlainGraphicalElement implements Ellipse {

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
