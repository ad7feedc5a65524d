/*
 * Drawable properties shared by plain elements: bounds, line colour, thickness and style, and
 * shadow. Each is read as an Optional and written with a plain value.
 */
package com.beldetia.noam.model.graphical;

import com.beldetia.noam.model.geom.Bounds;

import java.util.Optional;

public interface PlainGraphicalElement extends GraphicalElement {

    Optional<Bounds> getBounds();
    void setBounds(Bounds value);

    Optional<Color> getLineColor();
    void setLineColor(Color value);

    Optional<Double> getLineThickness();
    void setLineThickness(Double value);

    Optional<LineStyle> getLineStyle();
    void setLineStyle(LineStyle value);

    Optional<Shadow> getShadow();
    void setShadow(Shadow shadow);

}
