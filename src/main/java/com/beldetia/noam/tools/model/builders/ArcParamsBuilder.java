/*
 * Collects the radii, x-axis rotation and two flags of an arc, and creates a new ArcParams on
 * every build call. Unset radii and rotation stay at 0.0, and the flags default to SMALLER and
 * NEGATIVE.
 */
package com.beldetia.noam.tools.model.builders;

import com.beldetia.noam.model.geom.ArcParams;

public class ArcParamsBuilder implements Builder<ArcParams> {

    private double rx;
    private double ry;
    private double xAxisRotation;

    ArcParams.LargeArcFlag largeArcFlag = ArcParams.LargeArcFlag.SMALLER;
    ArcParams.SweepFlag sweepFlag = ArcParams.SweepFlag.NEGATIVE;

    public ArcParams build() {
        return new ArcParams(rx, ry, largeArcFlag, sweepFlag, xAxisRotation);
    }

    public void setRx(double rx) {
        this.rx = rx;
    }

    public void setRy(double ry) {
        this.ry = ry;
    }

    public void setxAxisRotation(double xAxisRotation) {
        this.xAxisRotation = xAxisRotation;
    }

    public void setLargeArcFlag(ArcParams.LargeArcFlag value) {
        largeArcFlag = value;
    }

    public void setSweepFlag(ArcParams.SweepFlag value) {
        sweepFlag = value;
    }

}
