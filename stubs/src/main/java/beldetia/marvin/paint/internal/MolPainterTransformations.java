/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): the painter's
 * coordinate transformations, a view rotation followed by scaling (y pointing down on screen) and
 * a screen translation.
 */
package beldetia.marvin.paint.internal;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;

import java.awt.geom.Point2D;

/**
 * Maps molecule coordinates to screen coordinates: the view transform (rotation) is applied
 * first, then the scale, which also mirrors y, then the translation.
 */
public class MolPainterTransformations {

    private final CTransform3D viewTransform = new CTransform3D();
    private double scale = MolPainterCommon.DEFAULT_PAINT_SCALE;
    private double translateX;
    private double translateY;

    /**
     * Creates identity rotation, default scale and no translation.
     */
    public MolPainterTransformations() {
        viewTransform.setIdentity();
    }

    /**
     * @return the view (rotation) transform; changes to it change the view
     */
    public CTransform3D getViewTransform() {
        return viewTransform;
    }

    /**
     * @return a new transform, the inverse of the view transform
     */
    public CTransform3D getInvViewTransform() {
        CTransform3D t = new CTransform3D(viewTransform);
        t.invert();
        return t;
    }

    /**
     * Replaces the view transform.
     */
    public void setViewTransform(CTransform3D t) {
        viewTransform.set(t);
    }

    /**
     * @return pixels per molecule unit
     */
    public double getTransformScale() {
        return scale;
    }

    public void setTransformScale(double s) {
        scale = s;
    }

    /**
     * @return the screen position of the molecule origin (after rotation)
     */
    public Point2D getTranslation() {
        return new Point2D.Double(translateX, translateY);
    }

    public void setTranslation(double x, double y) {
        translateX = x;
        translateY = y;
    }

    /**
     * @return a new transform from molecule to screen coordinates
     */
    public CTransform3D getTransformMatrix() {
        CTransform3D t = new CTransform3D();
        t.setIdentity();
        t.m00 = scale;
        t.m11 = -scale;
        t.m22 = scale;
        t.m03 = translateX;
        t.m13 = translateY;
        t.mul(viewTransform);
        return t;
    }

    /**
     * @return the screen point of a molecule point
     */
    public Point2D transform(DPoint3 p) {
        DPoint3 q = new DPoint3(p);
        viewTransform(q);
        return new Point2D.Double(q.x, q.y);
    }

    /**
     * Transforms a molecule point to screen coordinates in place.
     */
    public void viewTransform(DPoint3 p) {
        getTransformMatrix().transform(p);
    }

    /**
     * @return the molecule point (in the view plane, z = 0 before rotation) of a screen point
     */
    public DPoint3 invTransform(Point2D p) {
        DPoint3 q = new DPoint3((p.getX() - translateX) / scale, -(p.getY() - translateY) / scale, 0);
        getInvViewTransform().transform(q);
        return q;
    }
}
