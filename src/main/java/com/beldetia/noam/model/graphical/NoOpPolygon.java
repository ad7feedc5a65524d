/*
 * Stub polygon that reuses NoOpPath for its empty point list and false smoothing. It adds an empty
 * fill colour and gradient, and their setters drop the values they are given.
 */
package com.beldetia.noam.model.graphical;

import java.util.Optional;

public class NoOpPolygon extends NoOpPath implements Polygon {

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
     * The visit overload is resolved for this class, not NoOpPath.
     */
    @Override
    public void accept(GraphicalElementVisitor visitor) {
        visitor.visit(this);
    }

}
