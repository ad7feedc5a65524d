/*
 * Turns the two points held in the inherited first and second fields, plus an angular size, into
 * arc parameters.
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.tools.geom.ArcParamsTool;

import java.util.Optional;

class CdxmlArcParamBuilder extends PointsBuilder<CdxmlArcParamBuilder.CdxmlArcParam> {

    private double angularSize;

    void setAngularSize(double angularSize) {
        this.angularSize = angularSize;
    }

    @Override
    Optional<CdxmlArcParam> build() {
        if (first == null || second == null) {
            return Optional.empty();
        }
        // The computed other end becomes the start and first becomes the end; the angle passes
        // through unchanged.
        Point otherEnd = ArcParamsTool.INSTANCE.calculateArcOtherEndPoint(second, first, angularSize);
        return Optional.of(new CdxmlArcParam(otherEnd, first, angularSize));
    }

    record CdxmlArcParam(Point start, Point end, double angle) {
    }
}
