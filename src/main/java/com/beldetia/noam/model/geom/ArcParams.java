package com.beldetia.noam.model.geom;

import java.util.Optional;

/**
 * Class representing the parameters for an elliptical arc.
 */
public final class ArcParams {
    
    private final double xAxisRotation;
    private final double rx;
    private final double ry;
    private final LargeArcFlag largeArc;
    private final SweepFlag sweep;
    
    public enum LargeArcFlag {
        SMALLER, 
        LARGER
    }
    
    public enum SweepFlag {
        NEGATIVE, 
        POSITIVE
    }
    
    /**
     * Creates parameters for an elliptical arc. This class models the specification
     * of <a href="https://www.w3.org/TR/SVG/paths.html#PathDataArcCommands">SVG arc commands</a>.
     * 
     * @param rx the x-axis radius of the ellipse
     * @param ry the y-axis radius of the ellipse
     * @param largeArc specifies whether the arc is rendered as the larger or smaller arc
     * @param sweep specifies whether the arc is rendered as the rotationally positive or negative arc
     * @param xAxisRotation the rotation of the x-axis of the ellipse in degrees relative to the rendering context's x-axis
     */
    public ArcParams(double rx, double ry, LargeArcFlag largeArc, SweepFlag sweep, double xAxisRotation){
        if(largeArc == null){
            throw new IllegalArgumentException("'largeArc' parameter cannot be null.");
        }
        if(sweep == null){
            throw new IllegalArgumentException("'sweep' parameter cannot be null.");
        }
        this.rx = rx;
        this.ry = ry;
        this.largeArc = largeArc;
        this.sweep = sweep;
        this.xAxisRotation = xAxisRotation;
    }

    /**
     * Creates arc parameters with a is given circular arc angle and a start and an end point.
     *
     * @param from the start point of the arc
     * @param to the end point of the arc
     * @param circularArcAngle the circular arc angle in degrees
     * @return the arc params if the circular arc angle is not zero or an empty optional otherwise
     */
    public static Optional<ArcParams> create(Point from, Point to, double circularArcAngle) {
        // Angles within 1e-5 degrees of zero describe a straight segment, and the radius below
        // would divide by a sine near zero.
        if (Math.abs(circularArcAngle) < 1e-5) {
            return Optional.empty();
        }

        // Chord-to-radius relation r = (chord / 2) / sin(angle / 2). For example, a chord of 2
        // with a 90 degree angle gives 1 / sin(45°) ≈ 1.414. Abs keeps r positive for negative
        // angles.
        double r = Math.abs(from.distance(to) / 2d / Math.sin(Math.toRadians(circularArcAngle / 2d)));

        // The sign of the angle chooses the direction; the magnitude chooses the arc size, and
        // exactly 180 degrees counts as LARGER.
        SweepFlag sweepFlag = circularArcAngle > 0d ? SweepFlag.POSITIVE : SweepFlag.NEGATIVE;
        LargeArcFlag largeArcFlag = Math.abs(circularArcAngle) < 180d ? LargeArcFlag.SMALLER : LargeArcFlag.LARGER;

        // A circular arc has equal radii and needs no axis rotation.
        return Optional.of(new ArcParams(r, r, largeArcFlag, sweepFlag, 0d));
    }

    /**
     * Gets the x-axis radius of the arc
     *
     * @return the x-axis radius of th arc
     */
    public double getRx() {
        return rx;
    }
    
    /**
     * Gets the y-axis radius of the arc.
     *
     * @return the y-axis radius of the arc
     */
    public double getRy() {
        return ry;
    }

    /**
     * Gets the {@link LargeArcFlag} of the arc.
     *
     * @return the flag of the arc
     */
    public LargeArcFlag getLargeArc() {
        return largeArc;
    }

    /**
     * Gets the {@link SweepFlag} of the arc.
     *
     * @return the flag of the arc
     */
    public SweepFlag getSweep() {
        return sweep;
    }

    /**
     * Gets the angle of the x-axis rotation of the arc.
     * 
     * @return the x-axis rotation angle of the arc in degrees
     */
    public double getXAxisRotation() {
        return xAxisRotation;
    }

    /**
     * Calculates the focus of the arc: rx^2 = focus^2 + ry^2.
     * 
     * @return the focus of the arc
     */
    public double getFocus() {
        // Yields NaN when ry > rx; the formula assumes rx is the major radius.
        return Math.sqrt(rx * rx - ry * ry);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ArcParams arcParams = (ArcParams) o;

        // Double.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, which keeps equals
        // consistent with hashCode.
        if (Double.compare(arcParams.xAxisRotation, xAxisRotation) != 0) return false;
        if (Double.compare(arcParams.rx, rx) != 0) return false;
        if (Double.compare(arcParams.ry, ry) != 0) return false;
        if (largeArc != arcParams.largeArc) return false;
        return sweep == arcParams.sweep;
    }

    @Override
    public int hashCode() {
        int result = Double.hashCode(xAxisRotation);
        result = 31 * result + Double.hashCode(rx);
        result = 31 * result + Double.hashCode(ry);
        result = 31 * result + largeArc.hashCode();
        result = 31 * result + sweep.hashCode();
        return result;
    }

}
