/*
 * Fillable element that exposes each of its four corner points.
 */
package com.beldetia.noam.model.graphical;

import com.beldetia.noam.model.geom.Point;

public interface Rectangle extends PlainGraphicalElement, WithFill {

    Point getBottomLeft();

    Point getBottomRight();

    Point getTopLeft();

    Point getTopRight();

}
