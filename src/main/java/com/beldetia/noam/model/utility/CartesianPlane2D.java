package com.beldetia.noam.model.utility;

import com.beldetia.noam.model.geom.Point;

/**
 * Represents a 2 dimensional cartesian coordinate system in Euclidean space.
 *
 */
public class CartesianPlane2D {
    private static final double DELTA = 1e-16;
    private final Point origin;
    private final Point eX;
    private final Point eY;
    /**
     * Squared length of the origin-to-eX vector, used as the divisor in both projections.
     */
    private final double e2;

    /**
     * Defines an orthogonal planar cartesian coordinate system with swapped x-y axes from the right-hand 0
     * where the origin is the given Point origin and the end of the x axis is the point eX.
     * The end of the y axis is rotated -90 degree (clockwise) around the origin from the x axis by default.
     * All coordinates need to be on the same plane so they must have the same z coordinate value of 0.
     *
     * @param origin the start of the cartesian axes
     * @param eX     the point on the positive direction of the x axis that defines orientation.
     */
    public CartesianPlane2D(Point origin, Point eX) {
        // Only points in the z = 0 plane are accepted, and the check uses exact comparison.
        if (0 != origin.getZ() || 0 != eX.getZ()) {
            throw new IllegalArgumentException("z coordinates must be 0.");
        }
        e2 = (eX.getX() - origin.getX()) * (eX.getX() - origin.getX())
            + (eX.getY() - origin.getY()) * (eX.getY() - origin.getY());
        // Rejects near-coincident points so that the division by e2 in getXof and getYof stays
        // meaningful.
        if (e2 < DELTA) {
            throw new IllegalArgumentException("Points are too close to base a cartesian plane on them.");
        }
        this.origin = origin;
        this.eX = eX;
        // eY is origin plus the x axis vector rotated clockwise and then negated, which is a
        // counter-clockwise turn. It has the same length as the x axis, so e2 also normalises y.
        // For example, origin (0,0) and eX (1,0) give eY (0,1).
        Point y = GeomUtilities.vector(origin, eX);
        y = GeomUtilities.rotate90(y);
        y = GeomUtilities.vector(y, -1d);
        y = GeomUtilities.sum(origin, y);
        this.eY = y;
    }

    /**
     * Returns the x coordinate of the input p point in the cartesian system.
     *
     * @param p the Point to calculate the x coordinate of.
     * @return x coordinate of point p
     */
    public double getXof(Point p) {
        if (0 != p.getZ()) {
            throw new IllegalArgumentException("z coordinate must be 0.");
        }
        // Dot product with the axis divided by its squared length, so eX itself maps to 1 and
        // origin to 0.
        return ((p.getX() - origin.getX()) * (eX.getX() - origin.getX()) + (p.getY() - origin.getY()) * (eX.getY() - origin.getY())) / e2;
    }

    /**
     * Returns the y coordinate of the input p point in the cartesian system.
     *
     * @param p the Point to calculate the y coordinate of.
     * @return y coordinate of point p
     */
    public double getYof(Point p) {
        if (0 != p.getZ()) {
            throw new IllegalArgumentException("z coordinate must be 0.");
        }
        return ((p.getX() - origin.getX()) * (eY.getX() - origin.getX()) + (p.getY() - origin.getY()) * (eY.getY() - origin.getY())) / e2;
    }
}
