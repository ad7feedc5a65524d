/*
 * Holds one path element: reference id and bounds go to AbstractPlainGraphicalElement, the path
 * string is kept as given, and fill color and radial gradient calls are forwarded to a FillSupport
 * owned by this object.
 */
package com.beldetia.noam.model.internal.graphical;

import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.graphical.Color;
import com.beldetia.noam.model.graphical.GraphicalElementVisitor;
import com.beldetia.noam.model.graphical.RadialGradientFill;
import com.beldetia.noam.model.graphical.SvgPath;

import java.util.Optional;

class DefaultSvgPath
    extends AbstractPlainGraphicalElement
    implements SvgPath
{
    private final String value;
    private final FillSupport fill;


    DefaultSvgPath(String referenceId, Bounds bounds, String value) {
        super(referenceId, bounds);
        // A null or empty path string is rejected here, so getValue never returns null or an empty
        // string.
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("value cannot be null or empty");
        }
        this.value = value;
        // Each path gets its own FillSupport, so fill settings are not shared between elements.
        fill = new FillSupport();
    }


    @Override
    public String getValue() {
        return value;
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
        // FillSupport throws IllegalArgumentException for a null gradient, whereas setFillColor
        // accepts null and so clears the color.
        fill.setRadialGradientFill(radialGradientFill);
    }
}
