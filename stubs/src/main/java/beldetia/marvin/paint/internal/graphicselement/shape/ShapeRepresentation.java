/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): the drawn shape
 * of a rectangle or ellipse.
 */
package beldetia.marvin.paint.internal.graphicselement.shape;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.graphics.MEllipse;
import beldetia.struc.graphics.MRectangle;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;

/**
 * Shape of a rectangle or an ellipse given by its corner points.
 */
public class ShapeRepresentation {

    /** Thickness, in molecule units, of shapes that have none set. */
    private static final double DEFAULT_THICKNESS = 0.05;

    private final MRectangle rectangle;

    public ShapeRepresentation(MRectangle rectangle) {
        this.rectangle = rectangle;
    }

    /**
     * @param t molecule to screen transformation
     * @return the rectangle or ellipse, in screen coordinates
     */
    public RectangularShape getShape(CTransform3D t) {
        double x0 = Double.POSITIVE_INFINITY;
        double y0 = Double.POSITIVE_INFINITY;
        double x1 = Double.NEGATIVE_INFINITY;
        double y1 = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < rectangle.getPointCount(); i++) {
            DPoint3 p = rectangle.getPoint(i).getLocation(t);
            x0 = Math.min(x0, p.x);
            y0 = Math.min(y0, p.y);
            x1 = Math.max(x1, p.x);
            y1 = Math.max(y1, p.y);
        }
        if (x0 > x1) {
            return new Rectangle2D.Double();
        }
        return rectangle instanceof MEllipse
                ? new Ellipse2D.Double(x0, y0, x1 - x0, y1 - y0)
                : new Rectangle2D.Double(x0, y0, x1 - x0, y1 - y0);
    }

    /**
     * @param t molecule to screen transformation
     * @return the area of the border line, in screen coordinates
     */
    public Shape getOutline(CTransform3D t) {
        double thickness = rectangle.getThickness() > 0 ? rectangle.getThickness() : DEFAULT_THICKNESS;
        float w = (float) Math.max(1, thickness * t.getScale());
        return new BasicStroke(w).createStrokedShape(getShape(t));
    }
}
