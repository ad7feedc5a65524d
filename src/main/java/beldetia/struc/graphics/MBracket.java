package beldetia.struc.graphics;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MPoint;

import com.beldetia.common.annotations.PublicApi;

import java.awt.Shape;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A pair of brackets around the rectangle of its four corners (an S-group bracket or a drawn
 * one). Types: 0 round, 1 square, 2 braces, 3 chevrons. Orientation 4 is a single bracket (one
 * of several, as across the crossing bonds of a polymer), 5 a bracket pair around the rectangle.
 */
@PublicApi
public class MBracket extends MRectangle {
    private static final long serialVersionUID = 4717620104431960566L;

    private int type = 1;
    private int bracketOrientation = 5;

    /**
     * Creates a bracket without points.
     */
    public MBracket() {
        setFlags(0);
    }

    /**
     * Creates a bracket around the rectangle of two opposite corners.
     */
    public MBracket(MPoint p1, MPoint p2) {
        super(p1, p2);
        setFlags(0);
    }

    public int getType() {
        return type;
    }

    public void setType(int t) {
        type = t;
    }

    public int getBracketOrientation() {
        return bracketOrientation;
    }

    public void setBracketOrientation(int o) {
        bracketOrientation = o;
    }

    /**
     * Returns the outlines of the two brackets after the transformation: one along the left edge
     * (top left to bottom left corner) and one along the right edge, their ends or bulges turned
     * by a tenth of the height.
     *
     * @param t the transformation, or null
     * @return the two outlines, none without four corners
     */
    public List<Shape> getShapes(CTransform3D t) {
        List<Shape> l = new ArrayList<>();
        if (points.length < 4) {
            return l;
        }
        DPoint3 tl = points[0].getLocation(t);
        DPoint3 tr = points[1].getLocation(t);
        DPoint3 br = points[2].getLocation(t);
        DPoint3 bl = points[3].getLocation(t);
        double tick = 0.1 * Math.hypot(bl.x - tl.x, bl.y - tl.y);
        l.add(bracket(tl, bl, tr, tick));
        l.add(bracket(tr, br, tl, tick));
        return l;
    }

    /**
     * One bracket along the edge from a to b; {@code inside} is a point on the opposite edge.
     */
    private Shape bracket(DPoint3 a, DPoint3 b, DPoint3 inside, double tick) {
        double ix = inside.x - a.x;
        double iy = inside.y - a.y;
        double il = Math.hypot(ix, iy);
        double ux = il == 0 ? 0 : ix / il * tick;
        double uy = il == 0 ? 0 : iy / il * tick;
        double mx = (a.x + b.x) / 2;
        double my = (a.y + b.y) / 2;
        Path2D.Double p = new Path2D.Double();
        switch (type) {
            case 0:
                p.moveTo(a.x + ux, a.y + uy);
                p.quadTo(mx - ux, my - uy, b.x + ux, b.y + uy);
                break;
            case 2:
                p.moveTo(a.x + ux, a.y + uy);
                p.quadTo(a.x, a.y, (a.x + mx) / 2, (a.y + my) / 2);
                p.quadTo(mx, my, mx - ux, my - uy);
                p.quadTo(mx, my, (mx + b.x) / 2, (my + b.y) / 2);
                p.quadTo(b.x, b.y, b.x + ux, b.y + uy);
                break;
            case 3:
                p.moveTo(a.x + ux, a.y + uy);
                p.lineTo(mx - ux, my - uy);
                p.lineTo(b.x + ux, b.y + uy);
                break;
            default:
                p.moveTo(a.x + ux, a.y + uy);
                p.lineTo(a.x, a.y);
                p.lineTo(b.x, b.y);
                p.lineTo(b.x + ux, b.y + uy);
        }
        return p;
    }

    @Override
    public void copyProperties(MPolyline l) {
        super.copyProperties(l);
        if (l instanceof MBracket) {
            ((MBracket) l).type = type;
            ((MBracket) l).bracketOrientation = bracketOrientation;
        }
    }

    @Override
    public void addAttributeKeys(List<String> l) {
        super.addAttributeKeys(l);
        l.add("type");
        l.add("orientation");
    }

    @Override
    public String getAttribute(String s) {
        if ("type".equals(s)) {
            return String.valueOf(type);
        }
        if ("orientation".equals(s)) {
            return String.valueOf(bracketOrientation);
        }
        return super.getAttribute(s);
    }

    @Override
    public void setAttribute(String s, String v) {
        if ("type".equals(s)) {
            type = Integer.parseInt(v);
        } else if ("orientation".equals(s)) {
            bracketOrientation = Integer.parseInt(v);
        } else {
            super.setAttribute(s, v);
        }
    }
}
