/*
 * Gathers point builders and builds a Bounds from the first four; with fewer than four points
 * build throws IndexOutOfBoundsException, and any extra points are ignored.
 */
package com.beldetia.noam.tools.model.builders;

import com.beldetia.noam.model.geom.Bounds;

import java.util.ArrayList;
import java.util.List;

public class BoundsBuilder implements Builder<Bounds> {

    private final List<PointBuilder> points = new ArrayList<>();
    
    public void addPoint(PointBuilder point) {
        points.add(point);
    }
    
    public Bounds build() {
        return new Bounds(
                points.get(0).build(), 
                points.get(1).build(), 
                points.get(2).build(), 
                points.get(3).build());
    }

}
