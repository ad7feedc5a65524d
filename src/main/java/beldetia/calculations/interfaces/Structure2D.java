package beldetia.calculations.interfaces;

import java.awt.geom.Point2D;

/**
 * Extra interface to query 2D coordinates.
 *
 */
public interface Structure2D {

    /**
     * Get the 2D coordinates.
     *
     * @param atomIndex index of the atom whose 2D coordinates will be returned
     * @return the 2D coordinates of the atom
     */
    public Point2D getLocation(int atomIndex);
}
