/*
 * Paints feedback for objects that ShapeRepresentationFactory can represent. A clone of the object
 * is given a fixed thickness, and its outline under the transform matrix becomes an Area. Discs at
 * the control points are then unioned in, and the result is filled once. Selection uses 0.385 and
 * highlight 0.25666666666666665.
 */
package beldetia.marvin.sketch.highlight;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.graphicselement.shape.ShapeRepresentation;
import beldetia.marvin.paint.internal.graphicselement.shape.ShapeRepresentationFactory;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.graphics.MRectangle;

import java.awt.Graphics2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;

class ShapeHighlighter implements Highlighter {

    @Override
    public boolean accept(MObject o) {
        // Acceptance depends only on the factory returning a representation for the object.
        return ShapeRepresentationFactory.getRepresentationFor(o) != null;
    }

    @Override
    public void paintSelectionFeedback(Graphics2D g, MolPainterTransformations transformations, MObject o) {
        Area shape = createShape(transformations, o, 0.385);
        // The thickness is in model units, while the disc radius is scaled because the discs are
        // built in transformed coordinates; at scale 20 the selection discs have radius 7.7.
        appendControlPoints(transformations, o, 0.385 * transformations.getTransformScale(), shape);
        g.fill(shape);
    }

    @Override
    public void paintHighlightFeedback(Graphics2D g, MolPainterTransformations transformations, MObject o, MDocument doc) {
        Area shape = createShape(transformations, o, 0.25666666666666665);
        appendControlPoints(transformations, o, 0.25666666666666665 * transformations.getTransformScale(), shape);
        g.fill(shape);
    }

    /**
     * Adds the discs into the Area passed by the caller, which is changed in place rather than
     * returned.
     */
    private void appendControlPoints(MolPainterTransformations transformations, MObject o, double r, Area fb) {
        for (int i = 0; i < o.getPointRefCount(); i++) {
            MPoint cp = o.getPointRef(i, null);
            DPoint3 p = cp.getLocation(transformations.getTransformMatrix());
            fb.add(new Area(new Ellipse2D.Double(p.x - r, p.y - r, 2 * r, 2 * r)));
        }
    }

    private Area createShape(MolPainterTransformations transformations, MObject o, double r) {
        ShapeRepresentation representation = createShapeForClaculation(o, r);
        Area fb = new Area(representation.getOutline(transformations
                .getTransformMatrix()));
        return fb;
    }

    private ShapeRepresentation createShapeForClaculation(MObject o, double thickness) {
        // Every accepted object must be an MRectangle, since the clone is cast to it. Cloning
        // keeps the thickness change off the document's object.
        MRectangle rect = (MRectangle) o.clone();
        rect.setThickness(thickness);
        return ShapeRepresentationFactory.getRepresentationFor(rect);
    }
}
