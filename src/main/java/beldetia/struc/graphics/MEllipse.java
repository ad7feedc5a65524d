package beldetia.struc.graphics;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MPoint;

import com.beldetia.common.annotations.PublicApi;

/**
 * An ellipse inscribed in the rectangle of its four corner points.
 */
@PublicApi
public class MEllipse extends MRectangle {
    private static final long serialVersionUID = -6602331616307585180L;

    /**
     * Creates an ellipse without points.
     */
    public MEllipse() {
    }

    /**
     * Creates the ellipse inscribed in the rectangle of two opposite corners.
     */
    public MEllipse(MPoint p1, MPoint p2) {
        super(p1, p2);
    }

    @Override
    public boolean enclosesPoint(double x, double y) {
        if (points.length == 0) {
            return false;
        }
        double[] r = getBounds(null);
        return inside(r, x, y);
    }

    @Override
    public boolean containsPoint(DPoint3 pnt, CTransform3D trf) {
        if (points.length == 0) {
            return false;
        }
        return inside(getBounds(trf), pnt.x, pnt.y);
    }

    private static boolean inside(double[] r, double x, double y) {
        double a = (r[2] - r[0]) / 2;
        double b = (r[3] - r[1]) / 2;
        if (a <= 0 || b <= 0) {
            return false;
        }
        double dx = (x - (r[0] + a)) / a;
        double dy = (y - (r[1] + b)) / b;
        return dx * dx + dy * dy <= 1;
    }

    /**
     * Returns the distance from the outline, approximated along the ray from the centre.
     */
    @Override
    public double distanceFrom(double x, double y, CTransform3D trf) {
        if (points.length == 0) {
            return Double.MAX_VALUE;
        }
        double[] r = getBounds(trf);
        double a = (r[2] - r[0]) / 2;
        double b = (r[3] - r[1]) / 2;
        double cx = r[0] + a;
        double cy = r[1] + b;
        double t = Math.atan2((y - cy) * a, (x - cx) * b);
        return Math.hypot(x - (cx + a * Math.cos(t)), y - (cy + b * Math.sin(t)));
    }
}
