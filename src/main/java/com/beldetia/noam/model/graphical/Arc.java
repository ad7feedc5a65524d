package com.beldetia.noam.model.graphical;

import com.beldetia.noam.model.geom.ArcParams;
import com.beldetia.noam.model.geom.Point;

/**
 * Representation of an elliptical arc.
 */
public interface Arc extends PlainGraphicalElement { 
    
    /**
     * Gets the parameters of the ellipse to which the arc belongs.
     * 
     * @return the ellipse parameters of the arc
     */
    ArcParams getArcParams();
    
    /**
     * Gets the start point of the arc in Cartesian coordinate system.
     * 
     * @return the start point as a {@link Point}
     */
    Point getStart();
    
    /**
     * Gets the end point of the arc in Cartesian coordinate system.
     * 
     * @return the end point as a {@link Point}
     */
    Point getEnd();
}
