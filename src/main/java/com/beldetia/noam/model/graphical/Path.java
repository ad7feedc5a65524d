/*
 * Element drawn through an ordered list of points, with a smoothing flag that can be switched.
 */
package com.beldetia.noam.model.graphical;

import com.beldetia.noam.model.geom.Point;

import java.util.List;

public interface Path extends PlainGraphicalElement {

    List<Point> getPoints();

    boolean isSmoothened();

    void setSmoothened(boolean smoothened);

}
