package beldetia.struc.graphics;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MPoint;

import com.beldetia.common.annotations.PublicApi;

/**
 * A rectangle given by its four corners: top left, top right, bottom right, bottom left.
 */
@PublicApi
public class MRectangle extends MPolyline {
    private static final long serialVersionUID = -8262407066012405893L;

    /**
     * Creates a rectangle without corners.
     */
    public MRectangle() {
        setFlags(1);
    }

    /**
     * Creates a rectangle from two opposite corners.
     */
    public MRectangle(MPoint p1, MPoint p2) {
        setFlags(1);
        setCorners(p1, p2);
    }

    /**
     * Sets the four corners from two opposite ones; the z coordinates are taken from the first.
     */
    public void setCorners(MPoint p1, MPoint p2) {
        DPoint3 a = p1.getLocation();
        DPoint3 b = p2.getLocation();
        double x0 = Math.min(a.x, b.x);
        double x1 = Math.max(a.x, b.x);
        double y0 = Math.min(a.y, b.y);
        double y1 = Math.max(a.y, b.y);
        MPoint[] pts = new MPoint[4];
        pts[0] = new MRectanglePoint(this, x0, y1, a.z);
        pts[1] = new MRectanglePoint(this, x1, y1, a.z);
        pts[2] = new MRectanglePoint(this, x1, y0, a.z);
        pts[3] = new MRectanglePoint(this, x0, y0, a.z);
        setPoints(pts);
    }

    /**
     * Returns {xmin, ymin, xmax, ymax} of the corners after the transformation.
     */
    protected double[] getBounds(CTransform3D t) {
        double[] r = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (MPoint p : points) {
            DPoint3 l = p.getLocation(t);
            r[0] = Math.min(r[0], l.x);
            r[1] = Math.min(r[1], l.y);
            r[2] = Math.max(r[2], l.x);
            r[3] = Math.max(r[3], l.y);
        }
        return r;
    }

    /**
     * Tells whether a point lies inside the rectangle.
     */
    public boolean enclosesPoint(double x, double y) {
        if (points.length == 0) {
            return false;
        }
        double[] r = getBounds(null);
        return x >= r[0] && x <= r[2] && y >= r[1] && y <= r[3];
    }

    @Override
    public boolean containsPoint(DPoint3 pnt, CTransform3D trf) {
        if (points.length == 0) {
            return false;
        }
        double[] r = getBounds(trf);
        return pnt.x >= r[0] && pnt.x <= r[2] && pnt.y >= r[1] && pnt.y <= r[3];
    }

    @Override
    public MRectangle clone() {
        MRectangle c = (MRectangle) super.clone();
        for (MPoint p : c.points) {
            if (p instanceof MRectanglePoint) {
                ((MRectanglePoint) p).setParentRect(c);
            }
        }
        return c;
    }

    @Override
    public void setPoints(MPoint[] p) {
        super.setPoints(p);
        for (MPoint q : points) {
            if (q instanceof MRectanglePoint) {
                ((MRectanglePoint) q).setParentRect(this);
            }
        }
    }
}
