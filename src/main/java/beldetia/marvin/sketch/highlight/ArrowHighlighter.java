/*
 * Paints selection and highlight feedback for polyline objects as one filled Area. The Area is the
 * polyline outline redrawn at a fixed thickness, unioned with a disc at each of its control
 * points. Selection uses 0.385 and highlight 0.25666666666666665, both as the thickness and as the
 * disc radius factor.
 */
package beldetia.marvin.sketch.highlight;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.graphicselement.line.LineRepresentation;
import beldetia.marvin.paint.internal.graphicselement.line.LineRepresentationFactory;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.graphics.MPolyline;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;

class ArrowHighlighter implements Highlighter {

    @Override
    public boolean accept(MObject o) {
        return o instanceof MPolyline;
    }

    @Override
    public void paintSelectionFeedback(Graphics2D g, MolPainterTransformations transformations, MObject o) {
        // The thickness goes in unscaled because the line representation applies the transform
        // matrix itself. The disc radius is multiplied by the transform scale because the discs
        // are built in already transformed coordinates; at scale 20 the selection radius is 7.7.
        Area arrowShape = createArrowShape(transformations, o, 0.385);
        Shape shapeToPaint = appendControlPoints(arrowShape, transformations, o, 0.385 * transformations.getTransformScale());
        g.fill(shapeToPaint);
    }

    @Override
    public void paintHighlightFeedback(Graphics2D g, MolPainterTransformations transformations, MObject o, MDocument doc) {
        Area arrowShape = createArrowShape(transformations, o, 0.25666666666666665);
        Shape shapeToPaint = appendControlPoints(arrowShape, transformations, o, 0.25666666666666665 * transformations.getTransformScale());
        g.fill(shapeToPaint);
    }

    /**
     * Adds the discs into the passed Area and returns that same Area. The caller fills outline and
     * discs in one call, so overlaps are painted only once.
     */
    private Shape appendControlPoints(Area arrowShape, MolPainterTransformations transformations, MObject o, double r) {
        for (int i = 0; i < o.getPointRefCount(); i++) {
            MPoint cp = o.getPointRef(i, null);
            DPoint3 p = cp.getLocation(transformations.getTransformMatrix());
            arrowShape.add(new Area(new Ellipse2D.Double(p.x - r, p.y - r, 2 * r, 2 * r)));
        }
        return arrowShape;
    }

    private Area createArrowShape(MolPainterTransformations transformations, MObject o, double r) {
        // Works on a clone, so setting the thickness does not change the polyline in the document.
        MPolyline mp = (MPolyline) o.clone();
        mp.setThickness(r);
        LineRepresentation representation = LineRepresentationFactory.createRepresentation(mp);
        return new Area(representation.getShape(transformations.getTransformMatrix()));
    }
}
