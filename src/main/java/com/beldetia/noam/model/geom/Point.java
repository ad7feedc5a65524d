package com.beldetia.noam.model.geom;

/**
 * Immutable class representing a point (or a vector from the origin) in the two or three dimensional space.
 */
public final class Point {

    /**
     * The origin of the coordinate system: (0, 0, 0).
     */
    public static final Point ORIGO = new Point(0d, 0d, 0d);

    private final double x;
    private final double y;
    private final double z;

    /**
     * Creates a point on the plane of z = 0.
     *
     * @param x the x coordinate of the point
     * @param y the y coordinate of the point
     */
    public Point(double x, double y) {
        this(x, y, 0d);
    }

    /**
     * Creates a point in the three dimensional space.
     *
     * @param x the x coordinate of the point
     * @param y the y coordinate of the point
     * @param z the z coordinate of the point
     */
    public Point(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Gets the x coordinate of the point.
     *
     * @return the x coordinate of the point
     */
    public double getX() {
        return x;
    }

    /**
     * Gets the y coordinate of the point.
     *
     * @return the y coordinate of the point
     */
    public double getY() {
        return y;
    }

    /**
     * Gets the z coordinate of the point.
     *
     * @return the z coordinate of the point
     */
    public double getZ() {
        return z;
    }

    /**
     * Calculates the Euclidean distance of this point from the given point.
     *
     * @param other the other point
     * @return the distance of the two points
     */
    public double distance(Point other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Point point = (Point) o;

        if (Double.compare(point.x, x) != 0) return false;
        if (Double.compare(point.y, y) != 0) return false;
        return Double.compare(point.z, z) == 0;
    }

    @Override
    public int hashCode() {
        int result = Double.hashCode(x);
        result = 31 * result + Double.hashCode(y);
        result = 31 * result + Double.hashCode(z);
        return result;
    }

    @Override
    public String toString() {
        return "Point{x=" + x + ", y=" + y + ", z=" + z + '}';
    }

}
