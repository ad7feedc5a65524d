package beldetia.marvin.sketch.hit;

import java.awt.geom.Point2D;

/**
 * An object on the canvas that can be hit by the mouse pointer.
 */
public interface Hitable {

    /**
     * @param point the screen point
     * @param hitRadius the screen distance within which the point hits
     * @return true if the point hits this object
     */
    boolean contains(Point2D point, double hitRadius);

    /**
     * @return the pointed object standing for this target
     */
    PointedObject getAsPointedObject();
}
