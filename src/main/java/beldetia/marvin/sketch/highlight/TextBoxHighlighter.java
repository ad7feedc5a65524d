package beldetia.marvin.sketch.highlight;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.graphics.MTextBox;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Highlights a text box by filling its frame, a little larger than the box.
 */
class TextBoxHighlighter implements Highlighter {

    @Override
    public boolean accept(MObject o) {
        return o instanceof MTextBox;
    }

    @Override
    public void paintSelectionFeedback(Graphics2D g, MolPainterTransformations transformations, MObject o) {
        g.fill(frame(transformations, o, 0.385));
    }

    @Override
    public void paintHighlightFeedback(Graphics2D g, MolPainterTransformations transformations, MObject o,
            MDocument doc) {
        g.fill(frame(transformations, o, 0.25666666666666665));
    }

    /**
     * @return the screen rectangle around the box's points, grown by the margin (in molecule units)
     */
    private static Rectangle2D frame(MolPainterTransformations transformations, MObject o, double margin) {
        Rectangle2D r = null;
        for (int i = 0; i < o.getPointRefCount(); i++) {
            DPoint3 p = o.getPointRef(i, null).getLocation(transformations.getTransformMatrix());
            if (r == null) {
                r = new Rectangle2D.Double(p.x, p.y, 0, 0);
            } else {
                r.add(p.x, p.y);
            }
        }
        if (r == null) {
            return new Rectangle2D.Double();
        }
        double m = margin * transformations.getTransformScale();
        return new Rectangle2D.Double(r.getX() - m, r.getY() - m, r.getWidth() + 2 * m, r.getHeight() + 2 * m);
    }
}
