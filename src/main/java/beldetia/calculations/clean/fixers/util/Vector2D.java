package beldetia.calculations.clean.fixers.util;

import java.awt.geom.Point2D;

/**
 * A 2D vector; the coordinates are the public fields of {@link Point2D.Double}.
 */
public class Vector2D extends Point2D.Double {

    private static final long serialVersionUID = 1L;

    public Vector2D(double x, double y) {
        super(x, y);
    }

    /**
     * The vector pointing from the origin to the given point.
     */
    public Vector2D(Point2D point) {
        super(point.getX(), point.getY());
    }

    /**
     * The vector pointing from one point to another.
     */
    public Vector2D(Point2D from, Point2D to) {
        super(to.getX() - from.getX(), to.getY() - from.getY());
    }

    public double length() {
        return Math.hypot(x, y);
    }

    /**
     * Scales this vector in place.
     */
    public void multiply(double factor) {
        x *= factor;
        y *= factor;
    }

    public static double dotProduct(Vector2D v1, Vector2D v2) {
        return v1.x * v2.x + v1.y * v2.y;
    }

    /**
     * The counterclockwise angle that turns the first vector onto the second, in [0, 2*PI).
     */
    public static double getAngle(Vector2D from, Vector2D to) {
        double angle = Math.atan2(from.x * to.y - from.y * to.x, dotProduct(from, to));
        if (angle < 0) {
            angle += 2 * Math.PI;
        }
        return angle >= 2 * Math.PI ? 0 : angle;
    }
}
