/*
 * Builds arrow polylines for the CCL side, one method per arrow kind. Each method starts from
 * createSingle's arrow with head geometry, then adds end flags, tail geometry or an arc. The flag
 * values and end indices are the same bits that SketchArrowVerifier tests for each kind.
 */
package com.beldetia.noam.connector;

import beldetia.struc.MPoint;
import beldetia.struc.graphics.MPolyline;

public enum SketchArrowCclFactory {

    INSTANCE;

    // Arrow end index 1 is the head, 0 is the tail.
    public MPolyline createSingle(MPoint headPoint, MPoint tailPoint, double headLength, double headWidth) {
        MPolyline arrow = create(headPoint, tailPoint);
        // Head length and width must be non-zero, or every verifier check fails on
        // hasHeadGeometrySet.
        setLengthAndWidth(arrow, 1, headLength, headWidth);
        return arrow;
    }

    public MPolyline createCrossed(MPoint headPoint, MPoint tailPoint, double headLength, double headWidth) {
        MPolyline arrow = createSingle(headPoint, tailPoint, headLength, headWidth);
        arrow.setArrowFlags(1, 64);
        return arrow;
    }

    public MPolyline createCurved(MPoint headPoint, MPoint tailPoint, double headLength, double headWidth, double arc) {
        MPolyline arrow = createSingle(headPoint, tailPoint, headLength, headWidth);
        arrow.setArrowFlags(1, 128);
        // An arc of 0.0 fails SketchArrowVerifier.isCurved even though flag 128 is set.
        arrow.setArcAngle(arc);
        return arrow;
    }

    public MPolyline createDashed(MPoint headPoint, MPoint tailPoint, double headLength, double headWidth) {
        MPolyline arrow = createSingle(headPoint, tailPoint, headLength, headWidth);
        arrow.setArrowFlags(1, 32);
        // The dashed flag goes on both ends, although isDashed reads only the head.
        arrow.setArrowFlags(0, 32);
        return arrow;
    }

    public MPolyline createEquilibrium(MPoint headPoint, MPoint tailPoint, double headLength, double headWidth) {
        MPolyline arrow = createSingle(headPoint, tailPoint, headLength, headWidth);
        arrow.setArrowFlags(1, 16);
        setLengthAndWidth(arrow, 0, headLength, headWidth);
        // Tail flag 1 plus tail geometry is what the verifier's equilibrium, resonance and
        // retrosynthetic checks require.
        arrow.setArrowFlags(0, 1);

        return arrow;
    }

    public MPolyline createResonance(MPoint headPoint, MPoint tailPoint, double headLength, double headWidth) {
        MPolyline arrow = createSingle(headPoint, tailPoint, headLength, headWidth);
        setLengthAndWidth(arrow, 0, headLength, headWidth);
        arrow.setArrowFlags(0, 1);
        return arrow;
    }

    public MPolyline createRetrosynthetic(MPoint headPoint, MPoint tailPoint, double headLength, double headWidth) {
        MPolyline arrow = createSingle(headPoint, tailPoint, headLength, headWidth);
        arrow.setArrowFlags(1, 8);
        arrow.setArrowWidth(0, headWidth);
        arrow.setArrowLength(0, headLength);

        arrow.setArrowFlags(0, 1);
        return arrow;
    }

    private MPolyline create(MPoint headPoint, MPoint tailPoint) {
        // Points are passed tail first, so point order matches end index 0 for the tail and 1 for
        // the head.
        MPolyline arrow = new MPolyline(tailPoint, headPoint);
        arrow.setArrow(true);
        return arrow;
    }

    private void setLengthAndWidth(MPolyline arrow, int end, double length, double width) {
        arrow.setArrowWidth(end, width);
        arrow.setArrowLength(end, length);
    }

}
