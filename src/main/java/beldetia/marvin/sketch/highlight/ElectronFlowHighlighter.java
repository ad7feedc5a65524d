/*
 * Paints feedback for electron-flow arrows, reusing the arrow outline and control-point painting
 * inherited from ArrowHighlighter for both selection and highlight. Highlight also marks the
 * flow's ends. A source or sink atom gets a circle around it. A source or sink bond gets circles
 * around both of its atoms plus a thick line along the bond. Each of the four ends is checked on
 * its own, so a flow with both an atom and a bond on one side gets markers for both.
 */
package beldetia.marvin.sketch.highlight;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.graphics.MEFlow;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

class ElectronFlowHighlighter extends ArrowHighlighter {

    @Override
    public boolean accept(MObject o) {
        return o instanceof MEFlow;
    }

    @Override
    public void paintHighlightFeedback(Graphics2D g, MolPainterTransformations transformations, MObject o, MDocument doc) {
        // The arrow fill is painted first, so the markers are drawn over it.
        super.paintHighlightFeedback(g, transformations, o, doc);
        MEFlow eflow = (MEFlow) o;
        if (eflow.getSourceAtom() != null) {
            paintAtomMarker(g, eflow.getSourceAtom(), transformations);
        }
        if (eflow.getSourceBond() != null) {
            paintAtomMarker(g, eflow.getSourceBond().getAtom1(), transformations);
            paintAtomMarker(g, eflow.getSourceBond().getAtom2(), transformations);
            paintBondMarker(g, eflow.getSourceBond(), transformations);
        }
        if (eflow.getSinkAtom() != null) {
            paintAtomMarker(g, eflow.getSinkAtom(), transformations);
        }
        if (eflow.getSinkBond() != null) {
            paintAtomMarker(g, eflow.getSinkBond().getAtom1(), transformations);
            paintAtomMarker(g, eflow.getSinkBond().getAtom2(), transformations);
            paintBondMarker(g, eflow.getSinkBond(), transformations);
        }
    }

    /**
     * Draws on a copy of the Graphics2D and disposes it, so the wide round-capped stroke does not
     * leak to the caller. At scale 20 the line is about 5.13 wide and runs between the two
     * transformed atom centres.
     */
    public void paintBondMarker(Graphics2D g, MolBond bond, MolPainterTransformations transformations) {
        Graphics2D graphics = (Graphics2D) g.create();
        double strokeWidth = 0.25666666666666665 * Math.abs(transformations.getTransformScale());
        Stroke stroke = new BasicStroke((float) strokeWidth, BasicStroke.CAP_ROUND,
                BasicStroke.JOIN_ROUND);
        graphics.setStroke(stroke);
        Point2D atom1Loc = transformations.transform(bond.getAtom1().getLocation());
        Point2D atom2Loc = transformations.transform(bond.getAtom2().getLocation());
        graphics.draw(new Line2D.Double(atom1Loc, atom2Loc));
        graphics.dispose();
    }

    private void paintAtomMarker(Graphics2D g, MolAtom atom, MolPainterTransformations transformations) {
        // Outlines, rather than fills, a circle with radius 0.308 times the scale (6.16 at scale
        // 20), using whatever stroke and colour the Graphics2D currently has.
        double r = 0.308 * transformations.getTransformScale();
        Point2D transformedLocation = transformations.transform(atom.getLocation());
        g.draw(new Ellipse2D.Double(transformedLocation.getX() - r, transformedLocation.getY() - r, 2 * r, 2 * r));
    }
}
