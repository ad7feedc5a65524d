package com.beldetia.noam.tools.geom;

import com.beldetia.noam.model.geom.ArcParams;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.utility.GeomUtilities;

import java.util.Optional;

import static com.beldetia.noam.model.utility.GeomUtilities.center;
import static com.beldetia.noam.model.utility.GeomUtilities.rotate90;
import static com.beldetia.noam.model.utility.GeomUtilities.sum;
import static com.beldetia.noam.model.utility.GeomUtilities.vector;

/**
 * Enum singleton that provides utilities for calculations around Arc coordinates
 */
public enum ArcParamsTool {
    INSTANCE;


    /**
     * Create an ArcParams object using two points and a circular angle value.
     *
     * @param from start point of the arc
     * @param to end point of the arc
     * @param circularArcAngle angle in degrees
     * @return the calculated ArcParams, or empty if the angle is close to zero
     */
    public Optional<ArcParams> calculateArcParamsFromCircularAngle(Point from, Point to, double circularArcAngle) {

        // Near-zero angles mean a straight line, and they would make the radius divide by about
        // zero.
        if (Math.abs(circularArcAngle) < 1e-5) {
            return Optional.empty();
        }

        // circular angle is given and lengths of sides of a triangle are known
        // therefor knowing two angles we can figure out the third one
        double r = Math.abs((from.distance(to) / 2) / Math.sin(Math.toRadians(circularArcAngle / 2)));

        ArcParams.SweepFlag sweepFlag = circularArcAngle > 0 ? ArcParams.SweepFlag.POSITIVE : ArcParams.SweepFlag.NEGATIVE;
        ArcParams.LargeArcFlag largeArcFlag = Math.abs(circularArcAngle) < 180 ? ArcParams.LargeArcFlag.SMALLER : ArcParams.LargeArcFlag.LARGER;

        return Optional.of(new ArcParams(r, r, largeArcFlag, sweepFlag, 0));
    }

    /**
     * Calculate a point, that will be the other end of an arc with given center and angle.
     *
     * @param center center of the arc
     * @param endPoint - one end of an arc
     * @param circularArcAngle angle in degrees
     * @return the other end point of the arc
     */
    public Point calculateArcOtherEndPoint(Point center, Point endPoint, double circularArcAngle) {
        // Move center to be in origin
        Point transEnd = sum(endPoint, vector(center, -1));
        // Do rotation by hand
        double cosAngle = Math.cos(Math.toRadians(circularArcAngle));
        double sinAngle = Math.sin(Math.toRadians(circularArcAngle));
        double x = transEnd.getX() * cosAngle - transEnd.getY() * sinAngle;
        double y = transEnd.getX() * sinAngle + transEnd.getY() * cosAngle;
        // move back and done
        return sum(new Point(x, y), center);
    }

    /**
     * Calculates the circular angle between two points along an ArcParams.
     *
     * @param arcParams to be considered
     * @param from start point of the arc
     * @param to end point of the arc
     * @return the angle in degrees
     */
    public double calculateArcAngle(ArcParams arcParams, Point from, Point to) {
        // Rx+Ry is taken as the diameter; a chord longer than that cannot lie on the arc, so 0 is
        // returned.
        double d = arcParams.getRx() + arcParams.getRy();
        if (from.distance(to) > d) {
            return 0.0;
        }

        // Inverse of the chord formula. For example, a chord of 1.414 with diameter 2 gives
        // 2·asin(0.707) = 90°.
        double angle = Math.toDegrees(2 * Math.asin(from.distance(to) / d));
        angle = arcParams.getLargeArc() == ArcParams.LargeArcFlag.SMALLER ? angle : 360.0 - angle;
        angle = arcParams.getSweep() == ArcParams.SweepFlag.POSITIVE ? angle : -angle;
        return angle;
    }

    /**
     * Calculate an arc's center
     *
     * @param start start position
     * @param end end position
     * @param arcParams ArcParams to be used
     * @return calculated center point
     */
    public Point calculateCenter(Point start, Point end, ArcParams arcParams) {
        // Only Rx is used, so the arc is assumed circular.
        double radius = arcParams.getRx();

        final ArcParams.SweepFlag sweep = arcParams.getSweep();
        final ArcParams.LargeArcFlag large = arcParams.getLargeArc();

        Point middle = center(start, end);
        Point rotated = rotate90(sum(end, vector(start, -1)));

        double distance = start.distance(end);

        // The offset is measured in units of the chord vector length, since the rotated vector is
        // not normalised: √(r²/d² − ¼). With r below d/2 this gives NaN.
        double centerDistance = Math.sqrt(radius * radius / (distance * distance) - 0.25);
        // The sweep and large-arc flags each flip which side of the chord the center lies on.
        int distanceDirection = (sweep == ArcParams.SweepFlag.POSITIVE ? 1 : -1) * (large == ArcParams.LargeArcFlag.SMALLER ? 1 : -1);

        return GeomUtilities.sum(middle, vector(rotated, distanceDirection * centerDistance));
    }
}
