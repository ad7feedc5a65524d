/*
 * Computes the four-corner bounds of an ellipse from one of two sets of points. When the 3D center
 * and both axis end points are set, those are used. Otherwise the builder falls back to a center
 * and a semi-major axis end, and derives the minor axis end by a 90-degree rotation, which makes
 * both axes equally long. If neither set is complete, build() returns empty.
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.utility.GeomUtilities;

class EllipseBoundsBuilder {
    private Point center;
    private Point semiMajor;
    private Point center3D;
    private Point majorAxisEnd3D;
    private Point minorAxisEnd3D;

    void setCenterAndSemiMajor(Point center, Point semiMajor) {
        this.center = center;
        this.semiMajor = semiMajor;
    }

    void setCenter3D(Point center3D) {
        this.center3D = center3D;
    }

    void setMajorAxisEnd3D(Point majorAxisEnd3D) {
        this.majorAxisEnd3D = majorAxisEnd3D;
    }

    void setMinorAxisEnd3D(Point minorAxisEnd3D) {
        this.minorAxisEnd3D = minorAxisEnd3D;
    }

    java.util.Optional<Bounds> build() {
        java.util.Optional<Bounds> boundsOpt = getEllipseSpecificBounds();
        // The 3D axis description takes precedence whenever it is complete, even if the 2D center
        // and semi-major point are also set.
        if (boundsOpt.isPresent()) return boundsOpt;

        return getBoundingBoxBounds();
    }

    private java.util.Optional<Bounds> getBoundingBoxBounds() {
        if (null == center || null == semiMajor) return java.util.Optional.empty();

        // The minor axis end is the major axis end rotated about the center, so the derived box
        // has equal axes.
        Point rotatedFirst = rotate90(semiMajor, center);
        return getBounds(center, semiMajor, rotatedFirst);
    }

    /**
     * Rotates the offset of axis from center by a quarter turn in the x-y plane, mapping (x,y) to
     * (-y,x) and keeping z. For example, an offset of (2,0) becomes (0,2), and the center is added
     * back afterwards.
     */
    private Point rotate90(Point axis, Point center) {
        Point axisInOrigo = GeomUtilities.sum(axis, GeomUtilities.vector(center, -1.));
        var rotatedAxis = new Point(-axisInOrigo.getY(), axisInOrigo.getX(), axisInOrigo.getZ());
        return GeomUtilities.sum(rotatedAxis, center);
    }

    private java.util.Optional<Bounds> getEllipseSpecificBounds() {
        if (null == center3D || null == majorAxisEnd3D || null == minorAxisEnd3D) return java.util.Optional.empty();

        return getBounds(center3D, majorAxisEnd3D, minorAxisEnd3D);
    }

    /**
     * Each corner is the center plus or minus the major vector M and plus or minus the minor
     * vector N: top-left is -M+N, top-right is M+N, bottom-right is M-N and bottom-left is -M-N.
     * The corners follow the axes, so a tilted major axis produces a rotated box.
     */
    private java.util.Optional<Bounds> getBounds(Point center3D, Point majorAxis3DEnd, Point minorAxis3DEnd) {
        Point majorVector = GeomUtilities.vector(center3D, majorAxis3DEnd);
        Point minorVector = GeomUtilities.vector(center3D, minorAxis3DEnd);

        Point topLeft = GeomUtilities.sum(
                center3D,
                GeomUtilities.sum(GeomUtilities.vector(majorVector, -1.), minorVector)
        );

        Point topRight = GeomUtilities.sum(
                center3D,
                GeomUtilities.sum(majorVector, minorVector)
        );

        Point bottomRight = GeomUtilities.sum(
                center3D,
                GeomUtilities.sum(majorVector, GeomUtilities.vector(minorVector, -1.))
        );

        Point bottomLeft = GeomUtilities.sum(
                center3D,
                GeomUtilities.sum(
                        GeomUtilities.vector(majorVector, -1.),
                        GeomUtilities.vector(minorVector, -1.)
                )
        );

        return java.util.Optional.of(new Bounds(topLeft, topRight, bottomRight, bottomLeft));
    }

}
