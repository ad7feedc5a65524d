package beldetia.struc.graphics;

import beldetia.struc.CTransform3D;

import com.beldetia.common.annotations.PublicApi;

import java.util.List;

/**
 * A rectangle with rounded corners; the arc width and height are the diameters of the corner
 * arcs.
 */
@PublicApi
public class MRoundedRectangle extends MRectangle {
    private static final long serialVersionUID = 5036905396101848611L;

    private double arcWidth;
    private double arcHeight;

    public double getArcWidth() {
        return arcWidth;
    }

    public void setArcWidth(double w) {
        arcWidth = w;
    }

    public double getArcHeight() {
        return arcHeight;
    }

    public void setArcHeight(double h) {
        arcHeight = h;
    }

    /**
     * Sets the corner radii in x and y.
     */
    public void setCornersRadius(double rx, double ry) {
        arcWidth = 2 * rx;
        arcHeight = 2 * ry;
    }

    @Override
    public void copyProperties(MPolyline l) {
        super.copyProperties(l);
        if (l instanceof MRoundedRectangle) {
            ((MRoundedRectangle) l).arcWidth = arcWidth;
            ((MRoundedRectangle) l).arcHeight = arcHeight;
        }
    }

    @Override
    public double distanceFrom(double x, double y, CTransform3D trf) {
        if (points.length == 0) {
            return Double.MAX_VALUE;
        }
        double[] r = getBounds(trf);
        double rx = Math.min(arcWidth / 2, (r[2] - r[0]) / 2);
        double ry = Math.min(arcHeight / 2, (r[3] - r[1]) / 2);
        double cx = Math.max(r[0] + rx, Math.min(r[2] - rx, x));
        double cy = Math.max(r[1] + ry, Math.min(r[3] - ry, y));
        double dx = x - cx;
        double dy = y - cy;
        boolean inCorner = (x < r[0] + rx || x > r[2] - rx) && (y < r[1] + ry || y > r[3] - ry);
        if (inCorner && rx > 0 && ry > 0) {
            double a = Math.atan2(dy / ry, dx / rx);
            return Math.hypot(x - (cx + rx * Math.cos(a)), y - (cy + ry * Math.sin(a)));
        }
        return super.distanceFrom(x, y, trf);
    }

    @Override
    public void addAttributeKeys(List<String> l) {
        super.addAttributeKeys(l);
        l.add("arcWidth");
        l.add("arcHeight");
    }

    @Override
    public String getAttribute(String s) {
        if ("arcWidth".equals(s)) {
            return String.valueOf(arcWidth);
        }
        if ("arcHeight".equals(s)) {
            return String.valueOf(arcHeight);
        }
        return super.getAttribute(s);
    }

    @Override
    public void setAttribute(String s, String v) {
        if ("arcWidth".equals(s)) {
            arcWidth = Double.parseDouble(v);
        } else if ("arcHeight".equals(s)) {
            arcHeight = Double.parseDouble(v);
        } else {
            super.setAttribute(s, v);
        }
    }
}
