/*
 * Paints feedback for standalone points other than electrons. Selection fills a disc at the point.
 * Highlight first paints the highlight of the object that contains the point, then paints a disc
 * in the control-point hit colour over it.
 */
package beldetia.marvin.sketch.highlight;

import beldetia.marvin.paint.constants.HighlightDisplayConstants;
import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.graphics.MElectron;

import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

class PointHighlighter implements Highlighter {
    @Override
    public boolean accept(MObject o) {
        return o instanceof MPoint && !(o instanceof MElectron);
    }

    @Override
    public void paintSelectionFeedback(Graphics2D g, MolPainterTransformations transformations, MObject o) {
        double r = 0.385 * transformations.getTransformScale();
        DPoint3 p = ((MPoint) o).getLocation(transformations.getTransformMatrix());
        g.fill(new Ellipse2D.Double(p.x - r, p.y - r, 2 * r, 2 * r));
    }

    @Override
    public void paintHighlightFeedback(Graphics2D g, MolPainterTransformations transformations, MObject o, MDocument doc) {
        // Containers that are themselves points are skipped, so dispatch through the container
        // never lands back in this highlighter.
        MObjectHighlighter highlighter = new MObjectHighlighter();
        if (!(o.getContainerMObject(doc) instanceof MPoint))
            highlighter.paintHighlightFeedback(g, transformations, o.getContainerMObject(doc), doc);
        // The hit colour goes on a copy that is disposed afterwards, leaving the caller's colour
        // untouched. The disc, radius about 5.13 at scale 20, is drawn after the container
        // feedback so it sits on top.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setColor(HighlightDisplayConstants.MOBJECT_CONTROLPOINT_HIT_COLOR);
        double r = 0.25666666666666665 * transformations.getTransformScale();
        DPoint3 p = ((MPoint) o).getLocation(transformations.getTransformMatrix());
        g2.fill(new Ellipse2D.Double(p.x - r, p.y - r, 2 * r, 2 * r));
        g2.dispose();
    }

}
