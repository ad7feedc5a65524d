package com.beldetia.noam.model.utility;

import com.beldetia.noam.model.geom.Point;

public class GeomUtilities {

    private GeomUtilities() {
    }

    /**
     * Calculates the vector starting from Point from and ending at Point to with no regards to other considerations like relative location.
     *
     * @param from Start point (real coordinate) of the vector.
     * @param to   End point (real coordinate) of the vector.
     * @return The vector
     */
    public static Point vector(Point from, Point to) {
        return new Point(to.getX() - from.getX(), to.getY() - from.getY(), to.getZ() - from.getZ());
    }

    /**
     * Calculates the vector multiplied by the given multiplier.
     *
     * @param vector The vector.
     * @param d      The vector multiplier.
     * @return Point the calculated vector.
     */
    public static Point vector(Point vector, double d) {
        return new Point(vector.getX() * d, vector.getY() * d, vector.getZ() * d);
    }

    /**
     * Returns a vector rotated 90 degrees clockwise from the given vector around the vector start Point.
     *
     * @param vector The vector before rotation
     * @return The rotated vector.
     */
    public static Point rotate90(Point vector) {
        // Maps (x, y) to (y, -x), a clockwise turn in the xy plane. The z component is negated as
        // well.
        return new Point(vector.getY(), - vector.getX(), - vector.getZ());
    }

    /**
     * Gets the length of a vector in Euclidean geometry.
     *
     * @param vector The vector which length is being calculated.
     * @return The length of the vector.
     */
    public static double length(Point vector) {
        //distance from origo (0,0,0)
        return Point.ORIGO.distance(vector);
    }

    /**
     * Calculates the superposition of the given two vectors.
     *
     * @param vectorA One vector to add.
     * @param vectorB One vector to add.
     * @return A point which is the superposition of the two vectors.
     */
    public static Point sum(Point vectorA, Point vectorB) {
        return new Point(vectorA.getX() + vectorB.getX(), vectorA.getY() + vectorB.getY(), vectorA.getZ() + vectorB.getZ());
    }

    /**
     * Normalizes the vector to the given size.
     *
     * @param vector        The vector to normalize.
     * @param desiredLength The desired length of the vector.
     * @return The resized vector.
     */
    public static Point normalize(Point vector, double desiredLength) {
        double norm = length(vector);
        // A zero-length vector divides by zero here, giving NaN or infinite coordinates rather
        // than an exception.
        return vector(vector, desiredLength / norm);
    }

    /**
     * Calculates the center point of a given set of points
     *
     * @param points The points to calculate the center of.
     * @return The Point in the center of the specified points
     */
    public static Point center(Point... points) {
        Point sum = Point.ORIGO;
        for (Point point : points) {
            sum = sum(sum, point);
        }
        // An empty argument list divides by zero length, so the result has NaN coordinates.
        return vector(sum, 1d / points.length);
    }

    /**
     * In 2D case it usually returns its input but it may also project it to a guessed plane. For example: in case of
     * coordinates which are distributed along a plane that is not the z=0 plane,
     * they will not have a 0 value for the z coordinate.
     *
     * @param point the Point to be projected to the best estimate plane.
     * @return the 2D projected version of the point
     */
    public static Point planarProject(Point point) {
        // Drops z by using the two-argument Point constructor; no plane fitting is done.
        return new Point(point.getX(), point.getY());
    }

    /**
     * Tells which endpoint is closest on its plane to the second point start.
     * This considers the three position as being members of a plane.
     *
     * @param referencePoint the position considered to be the center of the rotation.
     * @param start Point that is rotated to be at 0 degree angle from any of the others. This is the base of angle measurement.
     * @param mid The other point of forming the first vector.
     * @param end1 The first potential terminal position giving one of the two vectors in question together with the start point.
     * @param end2 The second potential terminal position giving another vector with the start point.
     * @return true if end1 is closer to the start than end2. Coplanar points are not allowed when calling this method!
     */
    public static boolean areEndsInCorrectOrder(Point referencePoint, Point start, Point mid, Point end1, Point end2) {
        //This method will only consider the first two coordinates (X and Y).
        //An Exception will be thrown if the two end positions are on different sides of start and mid.
        Point s = planarProject(vector(referencePoint, start));
        Point m = planarProject(vector(referencePoint, mid));
        Point e1 = planarProject(vector(referencePoint, end1));
        Point e2 = planarProject(vector(referencePoint, end2));
        // Normalising all vectors to unit length makes only their directions matter for the angle
        // comparison.
        s = normalize(s, 1);
        m = normalize(m, 1);
        e1 = normalize(e1, 1);
        e2 = normalize(e2, 1);
        double angle1 = getAngle(s, m, e1);
        double angle2 = getAngle(s, m, e2);
        // An angle of exactly 0 on either side passes this check.
        if ((angle1 < 0 && angle2 > 0) || (angle1 > 0 && angle2 < 0)){
            throw new IllegalArgumentException("Potential endpoints are on different side of start and mid");
        }
        // Compares the magnitude of the angle measured from start, so the direction sign has
        // already been made equal by the check above.
        return Math.abs(angle1) < Math.abs(angle2);
    }

    /**
     * Gets the angle between two vectors started in the same start point in degrees.
     * The angle is counted from the start directing to mid towards end.
     * Based on the right hand 0 at mid point.
     *
     * @param referencePoint the position considered to be the center of the rotation.
     * @param start Point at the start of the reference vector (angle =0)
     * @param mid Point at the end of the reference vector
     * @param end Point at the end of the second vector
     * @return The calculated angle.
     */
    public static double getAngle(Point referencePoint, Point start, Point mid, Point end) {
        //Same as the big function with XY projection and vector tip normalization.
        Point s = planarProject(vector(referencePoint, start));
        Point m = planarProject(vector(referencePoint, mid));
        Point e = planarProject(vector(referencePoint, end));
        s = normalize(s, 1);
        m = normalize(m, 1);
        e = normalize(e, 1);
        return getAngle(s, m, e);
    }

    private static double getAngle(Point start, Point mid, Point end) {
        // Inputs are unit vectors measured from the origin, so the origin is the apex of the
        // angle.
        Point p = Point.ORIGO;
        //Use Cosine theorem to locate angle start <-> origo <-> end
        //Cosine theorem: c^2 = a^2 + b^2 - 2*a*b*cos(C) <-> cos(C) = (a^2 + b^2 - c^2)/(2*a*b)
        //C is the angle between sides a and b (counting from 0 radian)
        //a and b are the distances between points from the origo respectively and c is the distance between a and b
        double a = p.distance(start);
        double b = p.distance(end);
        double c = start.distance(end);
        // Cosine rule. For unit vectors a = b = 1, so cosAngle = 1 - c²/2; for example c = √2
        // gives 0, which is 90 degrees.
        double cosAngle = (a * a + b * b - c * c) / (2 * a * b);
        // Rounding can push cosAngle slightly outside [-1, 1], so it is clamped before acos.
        cosAngle = Math.max(-1d, Math.min(1d, cosAngle));
        double radAngle = Math.acos(cosAngle);
        double angle = radAngle * 180 / Math.PI;
        // The frame's x axis runs from start to end. The signs of mid and the origin on its y axis
        // decide on which side, and how far round, the angle is counted. Start and end closer than
        // the frame's tolerance throw here.
        CartesianPlane2D cartesianPlane = new CartesianPlane2D(start, end);
        // The four branches map the 0–180 acos result into (-360, 360). A negative result means
        // mid lies on the negative y side of the start-to-end line.
        if (cartesianPlane.getYof(mid) < 0) {
            //mid is on the left side of the vecPointer -> angle is negative
            if (cartesianPlane.getYof(p) < 0) {
                //y is negative
                angle = angle - 360;
            } else {
                //y is positive
                angle = - angle;
            }
        } else {
            //mid is on the right side -> angle is positive
            if (cartesianPlane.getYof(p) < 0) {
                //angle is ok
            } else {
                //y is positive
                angle = 360 - angle;
            }
        }
        return angle;
    }
}
