/*
 * Stub SVG path with an empty path value string and an always-empty fill colour and radial
 * gradient. Its fill setters discard what they are given, and accept hands the object to the
 * visitor.
 */
package com.beldetia.noam.model.graphical;

import java.util.Optional;

public class NoOpSvgPath extends AbstractNoOpPlainGraphicalElement implements SvgPath {

    @Override
    public String getValue() {
        return "";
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
