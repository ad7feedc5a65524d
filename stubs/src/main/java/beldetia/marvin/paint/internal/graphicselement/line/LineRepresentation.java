/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): the drawn shape
 * of a line or arrow, the stroked polyline with filled triangular heads.
 */
package beldetia.marvin.paint.internal.graphicselement.line;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.graphics.MPolyline;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Path2D;

/**
 * Shape of a polyline: its points joined, stroked with the line's thickness, and the arrow heads.
 */
public class LineRepresentation {

    /** Thickness, in molecule units, of lines that have none set. */
    private static final double DEFAULT_THICKNESS = 0.05;

    private final MPolyline line;

    public LineRepresentation(MPolyline line) {
        this.line = line;
    }

    /**
     * @param t molecule to screen transformation
     * @return the area covered by the line and its heads, in screen coordinates
     */
    public Shape getShape(CTransform3D t) {
        int n = line.getPointCount();
        if (n == 0) {
            return new Area();
        }
        DPoint3[] p = new DPoint3[n];
        for (int i = 0; i < n; i++) {
            p[i] = line.getPoint(i).getLocation(t);
        }
        double scale = t.getScale();
        double thickness = line.getThickness() > 0 ? line.getThickness() : DEFAULT_THICKNESS;
        float w = (float) Math.max(1, thickness * scale);
        Path2D.Double path = new Path2D.Double();
        path.moveTo(p[0].x, p[0].y);
        for (int i = 1; i < n; i++) {
            path.lineTo(p[i].x, p[i].y);
        }
        Area area = new Area(new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND).createStrokedShape(path));
        if (line.isArrow() && n > 1) {
            addHead(area, p[n - 1], p[n - 2], line.getArrowLength(1) * scale, line.getArrowWidth(1) * scale);
            addHead(area, p[0], p[1], line.getArrowLength(0) * scale, line.getArrowWidth(0) * scale);
        }
        return area;
    }

    private static void addHead(Area area, DPoint3 tip, DPoint3 from, double length, double width) {
        double dx = tip.x - from.x;
        double dy = tip.y - from.y;
        double d = Math.hypot(dx, dy);
        if (length <= 0 || d == 0) {
            return;
        }
        double ux = dx / d;
        double uy = dy / d;
        double bx = tip.x - ux * length;
        double by = tip.y - uy * length;
        Path2D.Double head = new Path2D.Double();
        head.moveTo(tip.x, tip.y);
        head.lineTo(bx - uy * width / 2, by + ux * width / 2);
        head.lineTo(bx + uy * width / 2, by - ux * width / 2);
        head.closePath();
        area.add(new Area(head));
    }
}
