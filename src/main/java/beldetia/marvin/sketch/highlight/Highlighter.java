/*
 * Contract for per-type feedback painters. accept tells whether an implementation handles an
 * object; the two paint methods then draw that object's selection and highlight feedback.
 */
package beldetia.marvin.sketch.highlight;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;

import java.awt.Graphics2D;

interface Highlighter {
    double SELECTION_CTRL_POINT_RADIUS = 0.5133333333333333;
    double HIGHLIGHT_CTRL_POINT_RADIUS = 0.385;

    public boolean accept(MObject o);

    public void paintSelectionFeedback(Graphics2D g, MolPainterTransformations transformations, MObject o);

    public void paintHighlightFeedback(Graphics2D g, MolPainterTransformations transformations, MObject o, MDocument doc);
}
