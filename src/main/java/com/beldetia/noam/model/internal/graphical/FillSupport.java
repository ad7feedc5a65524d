package com.beldetia.noam.model.internal.graphical;

import com.beldetia.noam.model.graphical.Color;
import com.beldetia.noam.model.graphical.RadialGradientFill;
import com.beldetia.noam.model.graphical.WithFill;

import java.util.Optional;

/**
 * Having the fill support factored out to a separate class avoids repeating the
 * fill methods multiple times in the plain graphical objects.
 */
class FillSupport
    implements WithFill
{

    /**
     * Both fields start null, and the getters then return empty Optionals.
     */
    protected Color fillColor;
    protected RadialGradientFill radialGradientFill;


    @Override
    public Optional<Color> getFillColor() {
        return Optional.ofNullable(fillColor);
    }


    /**
     * Null is accepted here and clears the fill color.
     */
    @Override
    public void setFillColor(Color color) {
        this.fillColor = color;
    }


    @Override
    public Optional<RadialGradientFill> getRadialGradientFill() {
        return Optional.ofNullable(radialGradientFill);
    }


    @Override
    public void setRadialGradientFill(RadialGradientFill radialGradientFill) {
        // Unlike the fill color, the gradient cannot be cleared: null is refused.
        if (null == radialGradientFill) {
            throw new IllegalArgumentException("RadialGradientFill cannot be null");
        }
        this.radialGradientFill = radialGradientFill;
    }
}
