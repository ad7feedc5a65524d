/*
 * Fill properties shared by fillable shapes: a solid colour and a radial gradient.
 */
package com.beldetia.noam.model.graphical;

import java.util.Optional;

public interface WithFill {

    Optional<Color> getFillColor();
    void setFillColor(Color value);

    Optional<RadialGradientFill> getRadialGradientFill();
    void setRadialGradientFill(RadialGradientFill fill);

}
