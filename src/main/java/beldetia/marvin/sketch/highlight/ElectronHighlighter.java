/*
 * Paints feedback for single electrons. Selection fills a disc at the electron's transformed
 * location. Highlight instead fills discs, in the control-point hit colour, at those points of the
 * electron's container that report isPointed.
 */
package beldetia.marvin.sketch.highlight;

import beldetia.marvin.paint.constants.HighlightDisplayConstants;
import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.graphics.MElectron;
import beldetia.struc.graphics.MElectronContainer;

import java.awt.Graphics2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;

class ElectronHighlighter implements Highlighter {
    @Override
    public boolean accept(MObject o) {
        return o instanceof MElectron;
    }


    @Override
    public void paintSelectionFeedback(Graphics2D g, MolPainterTransformations transformations, MObject o) {
        double r = 0.385 * transformations.getTransformScale();
        DPoint3 p = ((MPoint) o).getLocation(transformations.getTransformMatrix());
        g.fill(new Ellipse2D.Double(p.x - r, p.y - r, 2 * r, 2 * r));
    }

    @Override
    public void paintHighlightFeedback(Graphics2D g, MolPainterTransformations transformations, MObject o, MDocument doc) {
        // The container looked up in the document must be an MElectronContainer, or this cast
        // throws ClassCastException.
        MElectronContainer mc = (MElectronContainer) o.getContainerMObject(doc);
        // The colour is set on a copy that is disposed at the end, so the caller's Graphics2D
        // keeps its colour.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setColor(HighlightDisplayConstants.MOBJECT_CONTROLPOINT_HIT_COLOR);
        Area patch = new Area();
        // Discs for all pointed points are unioned first, so overlaps are filled once. If no point
        // is pointed, the Area stays empty and the fill paints nothing.
        for (int i = 0; i < mc.getPointCount(); i++) {
            if (mc.getPoint(i).isPointed()) {
                double r = 0.25666666666666665 * transformations.getTransformScale();
                DPoint3 p = mc.getPoint(i).getLocation(transformations.getTransformMatrix());
                patch.add(new Area(new Ellipse2D.Double(p.x - r, p.y - r, 2 * r, 2 * r)));
            }
        }
        g2.fill(patch);
        g2.dispose();
    }

}
