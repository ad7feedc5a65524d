/*
 * Paints feedback for bracket objects by stroking each shape the bracket returns under the
 * transform matrix. It then fills a union of discs at the bracket's control points. Selection and
 * highlight differ only in the factor used for stroke width and disc radius: 0.385 for selection,
 * 0.25666666666666665 for highlight.
 */
package beldetia.marvin.sketch.highlight;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.graphics.MBracket;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.util.List;

class BracketHighlighter implements Highlighter {

    @Override
    public boolean accept(MObject o) {
        return o instanceof MBracket;
    }

    @Override
    public void paintSelectionFeedback(Graphics2D g, MolPainterTransformations transformations, MObject o) {
        MBracket mb = (MBracket) o;
        // This path takes the absolute scale, so a negative scale still gives a valid stroke
        // width, while the control-point radius below keeps its sign.
        double strokeWidth = 0.385 * Math.abs(transformations.getTransformScale());
        Stroke stroke = new BasicStroke((float) strokeWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);
        // The stroke is set on the caller's Graphics2D and is not reset, so it stays in effect for
        // later drawing on that Graphics2D after this method returns.
        g.setStroke(stroke);
        // Bracket shapes are drawn as outlines, not filled, so only the stroked path shows.
        List<Shape> shapes = mb.getShapes(transformations.getTransformMatrix());
        for (Shape s : shapes) {
            g.draw(s);
        }

        // At scale 20 the control-point discs have radius 7.7, the same as the 7.7 stroke width
        // computed above.
        paintControlPoints(g, transformations, o, 0.385 * transformations.getTransformScale());

    }

    @Override
    public void paintHighlightFeedback(Graphics2D g, MolPainterTransformations transformations, MObject o, MDocument doc) {
        MBracket mb = (MBracket) o;
        // As in selection, the scale is made absolute for the stroke width.
        double strokeWidth = 0.25666666666666665 * Math.abs(transformations.getTransformScale());
        Stroke stroke = new BasicStroke((float) strokeWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);
        g.setStroke(stroke);
        List<Shape> shapes = mb.getShapes(transformations.getTransformMatrix());
        for (Shape s : shapes) {
            g.draw(s);
        }

        // Here scale 20 gives a stroke about 5.13 wide and discs of radius about 5.13.
        paintControlPoints(g, transformations, o, 0.25666666666666665 * transformations.getTransformScale());
    }

    /**
     * Collects all discs into one Area and fills once, so overlapping discs are not painted twice;
     * the fill uses the Graphics2D's current colour.
     */
    private void paintControlPoints(Graphics2D g, MolPainterTransformations transformations, MObject o, double r) {
        Area fb = new Area();
        for (int i = 0; i < o.getPointRefCount(); i++) {
            MPoint cp = o.getPointRef(i, null);
            DPoint3 p = cp.getLocation(transformations.getTransformMatrix());
            fb.add(new Area(new Ellipse2D.Double(p.x - r, p.y - r, 2 * r, 2 * r)));
        }
        g.fill(fb);
    }
}
