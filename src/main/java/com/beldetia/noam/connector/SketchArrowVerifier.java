/*
 * Classifies an arrow polyline by kind, reading the per-end width, length, flag bits and arc angle
 * that SketchArrowCclFactory writes. Each predicate first rejects polylines that are not arrows,
 * then requires head geometry. The predicates do not exclude one another, so a caller that tests
 * several kinds decides the result by the order of its tests.
 */
package com.beldetia.noam.connector;

import beldetia.struc.graphics.MPolyline;

public enum SketchArrowVerifier {

    INSTANCE;

    // Arrow end index 1 is the head, 0 is the tail.
    public boolean isSingle(MPolyline polyLine) {
        if (!polyLine.isArrow()) {
            return false;
        }
        // Single requires the flags on both ends to be exactly zero, so an arrow with any flag bit
        // on either end fails.
        return hasHeadGeometrySet(polyLine) && hasNoHeadArrowFlag(polyLine) && hasNoTailArrowFlag(polyLine);
    }

    public boolean isCrossed(MPolyline polyLine) {
        if (!polyLine.isArrow()) {
            return false;
        }
        // Only the head bit is tested, so a head with flags 64 and 32 passes both isCrossed and
        // isDashed.
        return hasHeadGeometrySet(polyLine) && hasHeadArrowFlag(polyLine, 64);
    }

    public boolean isCurved(MPolyline polyLine) {
        if (!polyLine.isArrow()) {
            return false;
        }
        // Flag 128 alone is not enough; an arc angle of exactly 0.0 rejects the arrow.
        return hasHeadGeometrySet(polyLine) && hasHeadArrowFlag(polyLine, 128) && polyLine.getArcAngle() != 0.0;
    }

    public boolean isDashed(MPolyline polyLine) {
        if (!polyLine.isArrow()) {
            return false;
        }
        return hasHeadGeometrySet(polyLine) && hasHeadArrowFlag(polyLine, 32);
    }

    public boolean isEquilibrium(MPolyline polyLine) {
        if (!polyLine.isArrow()) {
            return false;
        }
        return hasHeadGeometrySet(polyLine) && hasHeadArrowFlag(polyLine, 16) && hasTailGeometrySet(polyLine)
                && hasTailArrowFlag(polyLine, 1) && polyLine.getArcAngle() == 0.0;
    }

    public boolean isResonance(MPolyline polyLine) {
        if (!polyLine.isArrow()) {
            return false;
        }
        // Resonance differs from equilibrium and retrosynthetic only in the head flags, which must
        // be zero here.
        return hasHeadGeometrySet(polyLine) && hasNoHeadArrowFlag(polyLine) && hasTailGeometrySet(polyLine)
                && hasTailArrowFlag(polyLine, 1) && polyLine.getArcAngle() == 0.0;
    }

    public boolean isRetrosynthetic(MPolyline polyLine) {
        if (!polyLine.isArrow()) {
            return false;
        }
        return hasHeadGeometrySet(polyLine) && hasHeadArrowFlag(polyLine, 8) && hasTailGeometrySet(polyLine)
                && hasTailArrowFlag(polyLine, 1) && polyLine.getArcAngle() == 0.0;
    }

    private boolean hasHeadGeometrySet(MPolyline polyLine) {
        return hasWidth(polyLine, 1) && hasLength(polyLine, 1);
    }

    private boolean hasTailGeometrySet(MPolyline polyLine) {
        return hasWidth(polyLine, 0) && hasLength(polyLine, 0);
    }

    private boolean hasWidth(MPolyline polyLine, int end) {
        // Geometry counts as set whenever the value is not exactly 0.0, so negative sizes also
        // pass.
        return polyLine.getArrowWidth(end) != 0.0;
    }

    private boolean hasLength(MPolyline polyLine, int end) {
        return polyLine.getArrowLength(end) != 0.0;
    }

    private boolean hasHeadArrowFlag(MPolyline polyLine, int arrowFlag) {
        return (polyLine.getArrowFlags(1) & arrowFlag) != 0;
    }

    private boolean hasTailArrowFlag(MPolyline polyLine, int arrowFlag) {
        return (polyLine.getArrowFlags(0) & arrowFlag) != 0;
    }

    private boolean hasNoHeadArrowFlag(MPolyline polyLine) {
        return polyLine.getArrowFlags(1) == 0;
    }

    private boolean hasNoTailArrowFlag(MPolyline polyLine) {
        return polyLine.getArrowFlags(0) == 0;
    }
}
