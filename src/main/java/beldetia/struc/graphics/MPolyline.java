package beldetia.struc.graphics;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;

import com.beldetia.common.annotations.PublicApi;

import java.awt.Color;
import java.util.List;

/**
 * A line through a series of points, optionally with arrow heads at its two ends and, for two
 * points, bent into a circular arc.
 * <p>
 * End 0 is the tail (first point), end 1 the head (last point). The arrow flags of an end
 * select the head shape: 2 and 0x10 a half head on the left, 4 a half head on the right, 8 and 1
 * open (retrosynthetic and resonance) heads. The arc angle is in degrees; 0 means a straight line.
 * The skip of an end shortens the line at that end. Bit 1 of the polyline flags marks a closed
 * polygon. Bit 1 of the transformation option asks for a 2D projection of new objects.
 */
@PublicApi
public class MPolyline extends MObject {
    private static final long serialVersionUID = -3290461758937012845L;

    /** The points; subclasses may replace the array. */
    protected MPoint[] points;

    private boolean arrow;
    private int[] arrowFlags = new int[2];
    private double[] arrowLength = new double[2];
    private double[] arrowWidth = new double[2];
    private double[] skip = new double[2];
    private double arcAngle;
    private double thickness;
    private boolean thicknessSet;
    private int flags;
    private int tOption;

    /**
     * Creates a polyline without points.
     */
    public MPolyline() {
        super(null, null, null);
        points = new MPoint[0];
    }

    /**
     * Creates a line between two points.
     */
    public MPolyline(MPoint p1, MPoint p2) {
        this(p1, p2, null, null);
    }

    /**
     * Creates a line between two points with the given colours. Null points leave the line
     * without points.
     */
    public MPolyline(MPoint p1, MPoint p2, Color c, Color lc) {
        super(c, lc, null);
        points = p1 == null || p2 == null ? new MPoint[0] : new MPoint[] {p1, p2};
    }

    /**
     * Copy constructor: the points are copied.
     */
    public MPolyline(MPolyline l) {
        super(l);
        points = copyPoints(l.points);
        l.copyProperties(this);
    }

    private static MPoint[] copyPoints(MPoint[] p) {
        MPoint[] q = new MPoint[p.length];
        for (int i = 0; i < p.length; i++) {
            q[i] = p[i].clone();
        }
        return q;
    }

    /**
     * Copies the line properties (arrows, arc, thickness, flags) to another polyline.
     */
    public void copyProperties(MPolyline l) {
        l.arrow = arrow;
        for (int i = 0; i < 2; i++) {
            l.arrowFlags[i] = arrowFlags[i];
            l.arrowLength[i] = arrowLength[i];
            l.arrowWidth[i] = arrowWidth[i];
            l.skip[i] = skip[i];
        }
        l.arcAngle = arcAngle;
        l.thickness = thickness;
        l.thicknessSet = thicknessSet;
        l.flags = flags;
        l.tOption = tOption;
        l.setColor(getColor());
        l.setLineColor(getLineColor());
        l.setBackground(getBackground());
    }

    @Override
    public MPolyline clone() {
        MPolyline c = (MPolyline) super.clone();
        c.points = copyPoints(points);
        c.arrowFlags = new int[2];
        c.arrowLength = new double[2];
        c.arrowWidth = new double[2];
        c.skip = new double[2];
        copyProperties(c);
        return c;
    }

    // ---------------------------------------------------------------- points

    /**
     * Returns the point array; its elements are the points of the line.
     */
    public MPoint[] getPoints() {
        return points.clone();
    }

    /**
     * Replaces the points.
     */
    public void setPoints(MPoint[] p) {
        points = p.clone();
    }

    @Override
    public int getPointCount() {
        return points.length;
    }

    /**
     * Returns the i-th point itself.
     */
    @Override
    public MPoint getPoint(int i) {
        return points[i];
    }

    @Override
    public int getPointRefCount() {
        return points.length;
    }

    @Override
    public MPoint getPointRef(int i, CTransform3D trot) {
        return points[i];
    }

    /**
     * Returns the location of the middle of the i-th segment; on an arc, the middle of the arc.
     */
    public DPoint3 getMidPointLocation(int i, CTransform3D t) {
        DPoint3 a = points[i].getLocation(t);
        DPoint3 b = points[i + 1].getLocation(t);
        DPoint3 m = new DPoint3((a.x + b.x) / 2, (a.y + b.y) / 2, (a.z + b.z) / 2);
        double angle = arcAngle;
        if (t != null && t.determinant2D() < 0) {
            angle = -angle;
        }
        if (angle != 0 && points.length == 2) {
            double dx = b.x - a.x;
            double dy = b.y - a.y;
            double c = Math.sqrt(dx * dx + dy * dy);
            if (c > 0) {
                double s = c / 2 * Math.tan(Math.toRadians(angle) / 4);
                m.x += -dy / c * s;
                m.y += dx / c * s;
            }
        }
        return m;
    }

    @Override
    public boolean isChildOf(MObject o) {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return points.length == 0;
    }

    /**
     * Projects the points into the xy plane.
     */
    public void transformTo2D() {
        for (MPoint p : points) {
            DPoint3 l = p.getLocation();
            l.z = 0;
            p.setLocation(l, null);
        }
    }

    @Override
    public void transform(CTransform3D t, int options, CTransform3D trot) {
        for (MPoint p : points) {
            p.transform(t, options, trot);
        }
        if (t.determinant2D() < 0) {
            arcAngle = -arcAngle;
        }
    }

    @Override
    public void calcCenter(DPoint3 c, CTransform3D trf) {
        double x = 0;
        double y = 0;
        double z = 0;
        for (MPoint p : points) {
            DPoint3 l = p.getLocation(trf);
            x += l.x;
            y += l.y;
            z += l.z;
        }
        int n = Math.max(points.length, 1);
        c.x = x / n;
        c.y = y / n;
        c.z = z / n;
    }

    @Override
    public double distanceFrom(double x, double y, CTransform3D trf) {
        if (points.length == 0) {
            return Double.MAX_VALUE;
        }
        if (points.length == 1) {
            return points[0].distanceFrom(x, y, trf);
        }
        if (arcAngle != 0 && points.length == 2) {
            DPoint3 a = points[0].getLocation(trf);
            DPoint3 b = points[1].getLocation(trf);
            double angle = trf != null && trf.determinant2D() < 0 ? -arcAngle : arcAngle;
            DPoint3 o = getArcCenter(a, b, -angle);
            double r = getArcRadius(a, b, angle);
            DPoint3 m = getMidPointLocation(0, trf);
            double dm = Math.hypot(m.x - x, m.y - y);
            double dc = Math.abs(Math.hypot(o.x - x, o.y - y) - r);
            return Math.min(dm, Math.min(dc, Math.min(Math.hypot(a.x - x, a.y - y),
                    Math.hypot(b.x - x, b.y - y))));
        }
        double d = Double.MAX_VALUE;
        int n = points.length - 1;
        for (int i = 0; i < n; i++) {
            d = Math.min(d, segmentDistance(points[i].getLocation(trf), points[i + 1].getLocation(trf), x, y));
        }
        if ((flags & 1) != 0) {
            d = Math.min(d, segmentDistance(points[n].getLocation(trf), points[0].getLocation(trf), x, y));
        }
        return d;
    }

    static double segmentDistance(DPoint3 a, DPoint3 b, double x, double y) {
        double dx = b.x - a.x;
        double dy = b.y - a.y;
        double l2 = dx * dx + dy * dy;
        double t = l2 == 0 ? 0 : ((x - a.x) * dx + (y - a.y) * dy) / l2;
        t = Math.max(0, Math.min(1, t));
        return Math.hypot(a.x + t * dx - x, a.y + t * dy - y);
    }

    // ---------------------------------------------------------------- atoms in points

    @Override
    public boolean containsAtom(MolAtom a) {
        for (MPoint p : points) {
            if (p.containsAtom(a)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void replaceAtom(MolAtom orig, MolAtom a) {
        for (MPoint p : points) {
            p.replaceAtom(orig, a);
        }
    }

    @Override
    public void removeAtom(MolAtom atom) {
        for (MPoint p : points) {
            p.removeAtom(atom);
        }
    }

    @Override
    public void finishCloning(MDocument olddoc, MDocument newdoc) {
        for (MPoint p : points) {
            p.finishCloning(olddoc, newdoc);
        }
    }

    @Override
    public boolean isInternalSelectable() {
        return true;
    }

    @Override
    public boolean hasColor() {
        return true;
    }

    @Override
    public boolean hasLineColor() {
        return true;
    }

    @Override
    public boolean hasBackground() {
        return (flags & 1) != 0;
    }

    // ---------------------------------------------------------------- arrows

    public boolean isArrow() {
        return arrow;
    }

    /**
     * Turns the line into an arrow or back; a new arrow without a head size gets a default head.
     */
    public void setArrow(boolean b) {
        arrow = b;
        if (b && arrowLength[1] == 0) {
            arrowLength[1] = 0.6;
            arrowWidth[1] = 0.4;
        }
    }

    public int getArrowFlags(int end) {
        return arrowFlags[end];
    }

    public void setArrowFlags(int end, int f) {
        arrowFlags[end] = f;
    }

    public double getArrowLength(int end) {
        return arrowLength[end];
    }

    public void setArrowLength(int end, double l) {
        arrowLength[end] = l;
    }

    public double getArrowWidth(int end) {
        return arrowWidth[end];
    }

    public void setArrowWidth(int end, double w) {
        arrowWidth[end] = w;
    }

    public double getSkip(int end) {
        return skip[end];
    }

    /**
     * Sets how much the line is shortened at the given end.
     */
    public void setSkip(int end, double s) {
        skip[end] = s;
    }

    // ---------------------------------------------------------------- arc

    /**
     * Returns the arc angle in degrees, 0 for a straight line.
     */
    public double getArcAngle() {
        return arcAngle;
    }

    public void setArcAngle(double a) {
        arcAngle = a;
    }

    /**
     * Returns the centre of the circular arc from a to b that spans the given angle (degrees).
     */
    public static DPoint3 getArcCenter(DPoint3 a, DPoint3 b, double angle) {
        double dx = b.x - a.x;
        double dy = b.y - a.y;
        double c = Math.sqrt(dx * dx + dy * dy);
        DPoint3 m = new DPoint3((a.x + b.x) / 2, (a.y + b.y) / 2, (a.z + b.z) / 2);
        double t = Math.tan(Math.toRadians(angle) / 2);
        if (c == 0 || t == 0) {
            return m;
        }
        double d = c / 2 / t;
        m.x += -dy / c * d;
        m.y += dx / c * d;
        return m;
    }

    /**
     * Returns the radius of the circular arc from a to b that spans the given angle (degrees).
     */
    public static double getArcRadius(DPoint3 a, DPoint3 b, double angle) {
        double c = Math.hypot(b.x - a.x, b.y - a.y);
        double s = Math.sin(Math.toRadians(angle) / 2);
        return s == 0 ? Double.POSITIVE_INFINITY : Math.abs(c / 2 / s);
    }

    /**
     * Returns the radius of this line's arc after the transformation.
     */
    public double getArcRadius(CTransform3D t) {
        return getArcRadius(points[0].getLocation(t), points[points.length - 1].getLocation(t), arcAngle);
    }

    // ---------------------------------------------------------------- line style

    public double getThickness() {
        return thickness;
    }

    public void setThickness(double t) {
        thickness = t;
        thicknessSet = true;
    }

    public boolean isThicknessSet() {
        return thicknessSet;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int f) {
        flags = f;
    }

    public int getTOption() {
        return tOption;
    }

    public void setTOption(int o) {
        tOption = o;
    }

    // ---------------------------------------------------------------- attributes

    @Override
    public void addAttributeKeys(List<String> l) {
        super.addAttributeKeys(l);
        l.add("thickness");
        l.add("flags");
        l.add("arcAngle");
        l.add("headFlags");
        l.add("headLength");
        l.add("headWidth");
        l.add("headSkip");
        l.add("tailFlags");
        l.add("tailLength");
        l.add("tailWidth");
        l.add("tailSkip");
        l.add("isArrow");
    }

    @Override
    public String getAttribute(String s) {
        switch (s) {
            case "thickness":
                return String.valueOf(thickness);
            case "flags":
                return String.valueOf(flags);
            case "arcAngle":
                return String.valueOf(arcAngle);
            case "headFlags":
                return String.valueOf(arrowFlags[1]);
            case "headLength":
                return String.valueOf(arrowLength[1]);
            case "headWidth":
                return String.valueOf(arrowWidth[1]);
            case "headSkip":
                return String.valueOf(skip[1]);
            case "tailFlags":
                return String.valueOf(arrowFlags[0]);
            case "tailLength":
                return String.valueOf(arrowLength[0]);
            case "tailWidth":
                return String.valueOf(arrowWidth[0]);
            case "tailSkip":
                return String.valueOf(skip[0]);
            case "isArrow":
                return String.valueOf(arrow);
            default:
                return super.getAttribute(s);
        }
    }

    @Override
    public void setAttribute(String s, String v) {
        switch (s) {
            case "thickness":
                setThickness(Double.parseDouble(v));
                break;
            case "flags":
                flags = Integer.parseInt(v);
                break;
            case "arcAngle":
                arcAngle = Double.parseDouble(v);
                break;
            case "headFlags":
                arrowFlags[1] = Integer.parseInt(v);
                break;
            case "headLength":
                arrowLength[1] = Double.parseDouble(v);
                break;
            case "headWidth":
                arrowWidth[1] = Double.parseDouble(v);
                break;
            case "headSkip":
                skip[1] = Double.parseDouble(v);
                break;
            case "tailFlags":
                arrowFlags[0] = Integer.parseInt(v);
                break;
            case "tailLength":
                arrowLength[0] = Double.parseDouble(v);
                break;
            case "tailWidth":
                arrowWidth[0] = Double.parseDouble(v);
                break;
            case "tailSkip":
                skip[0] = Double.parseDouble(v);
                break;
            case "isArrow":
                arrow = Boolean.parseBoolean(v);
                break;
            default:
                super.setAttribute(s, v);
        }
    }
}
