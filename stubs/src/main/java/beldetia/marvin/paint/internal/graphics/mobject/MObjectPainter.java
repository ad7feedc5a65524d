/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): paints the
 * graphical objects of a document (lines, arrows, plus signs, rectangles, ellipses, brackets,
 * text boxes) as plain Java2D shapes and strings.
 */
package beldetia.marvin.paint.internal.graphics.mobject;

import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.PaintSettings;
import beldetia.marvin.paint.internal.graphicselement.line.LineRepresentationFactory;
import beldetia.marvin.paint.internal.graphicselement.shape.ShapeRepresentation;
import beldetia.marvin.paint.internal.graphicselement.shape.ShapeRepresentationFactory;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.graphics.MBracket;
import beldetia.struc.graphics.MPolyline;
import beldetia.struc.graphics.MReactionSign;
import beldetia.struc.graphics.MTextBox;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Line2D;

/**
 * Paints graphical objects.
 */
public class MObjectPainter {

    /** Scale at which font sizes are taken as pixels. */
    private static final double FONT_REFERENCE_SCALE = 18.0;

    /**
     * @return true if the object is one this painter draws
     */
    public boolean accept(MObject o) {
        return o instanceof MPolyline || o instanceof MTextBox;
    }

    /**
     * Paints the object.
     *
     * @param g graphics
     * @param doc the document of the object
     * @param settings scale and colours
     * @param common display settings (text font)
     * @param transformations molecule to screen transformations
     * @param o the object
     * @param selected true to paint it in the highlight colour
     */
    public void paint(Graphics2D g, MDocument doc, PaintSettings settings, MolPainterCommon common,
            MolPainterTransformations transformations, MObject o, boolean selected) {
        if (o == null || !accept(o)) {
            return;
        }
        CTransform3D t = transformations.getTransformMatrix();
        Graphics2D g2 = (Graphics2D) g.create();
        Color fg = selected ? settings.getColors().getAtomHighlightColor() : settings.getColors().getForeground();
        g2.setColor(o.getLineColor() != null && !selected ? o.getLineColor() : fg);
        if (o instanceof MTextBox) {
            paintText(g2, (MTextBox) o, common, t);
        } else if (o instanceof MReactionSign) {
            paintPlus(g2, (MReactionSign) o, common, t);
        } else if (o instanceof MBracket) {
            g2.setStroke(new BasicStroke((float) Math.max(1, common.getWireThickness() * t.getScale())));
            for (Shape s : ((MBracket) o).getShapes(t)) {
                g2.draw(s);
            }
        } else {
            ShapeRepresentation sr = ShapeRepresentationFactory.getRepresentationFor(o);
            if (sr != null) {
                if (o.getColor() != null) {
                    Color lineColor = g2.getColor();
                    g2.setColor(o.getColor());
                    g2.fill(sr.getShape(t));
                    g2.setColor(lineColor);
                }
                g2.fill(sr.getOutline(t));
            } else {
                g2.fill(LineRepresentationFactory.createRepresentation((MPolyline) o).getShape(t));
            }
        }
        g2.dispose();
    }

    /**
     * A reaction sign is a plus inside the bounds given by its corners.
     */
    private static void paintPlus(Graphics2D g, MReactionSign sign, MolPainterCommon common, CTransform3D t) {
        if (sign.getPointCount() < 2) {
            return;
        }
        DPoint3 a = sign.getPoint(0).getLocation(t);
        DPoint3 b = sign.getPoint(sign.getPointCount() - 1).getLocation(t);
        double cx = (a.x + b.x) / 2;
        double cy = (a.y + b.y) / 2;
        g.setStroke(new BasicStroke((float) Math.max(1, common.getWireThickness() * t.getScale())));
        g.draw(new Line2D.Double(Math.min(a.x, b.x), cy, Math.max(a.x, b.x), cy));
        g.draw(new Line2D.Double(cx, Math.min(a.y, b.y), cx, Math.max(a.y, b.y)));
    }

    private static void paintText(Graphics2D g, MTextBox box, MolPainterCommon common, CTransform3D t) {
        if (box.getPointCount() == 0) {
            return;
        }
        // the first corner is the top left one
        DPoint3 p = box.getPoint(0).getLocation(t);
        g.setFont(getTextFont(common, t.getScale()));
        FontMetrics fm = g.getFontMetrics();
        float y = (float) p.y + fm.getAscent();
        for (String line : box.getText().split("\n", -1)) {
            g.drawString(line, (float) p.x, y);
            y += fm.getHeight();
        }
    }

    /**
     * @return the font of text boxes at the given scale
     */
    public static Font getTextFont(MolPainterCommon common, double scale) {
        Font f = common.getBaseFontSettings().getFont();
        return f.deriveFont((float) Math.max(1, f.getSize2D() * scale / FONT_REFERENCE_SCALE));
    }
}
