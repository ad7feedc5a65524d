/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): the drawn
 * shape of one bond, stroked lines and filled areas.
 */
package beldetia.marvin.paint.internal.graphicselement.bond.representation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.List;

/**
 * Lines and filled shapes of a bond, in screen coordinates.
 */
public class BondRepresentation {

    private final List<Shape> lines = new ArrayList<>();
    private final List<Shape> dashedLines = new ArrayList<>();
    private final List<Shape> fills = new ArrayList<>();
    private final Color color;
    private final float lineWidth;

    public BondRepresentation(Color color, double lineWidth) {
        this.color = color;
        this.lineWidth = (float) lineWidth;
    }

    public void addLine(Shape s) {
        lines.add(s);
    }

    public void addDashedLine(Shape s) {
        dashedLines.add(s);
    }

    public void addFill(Shape s) {
        fills.add(s);
    }

    /**
     * Paints the bond.
     */
    public void paint(Graphics2D g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setColor(color);
        g2.setStroke(new BasicStroke(lineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        for (Shape s : lines) {
            g2.draw(s);
        }
        for (Shape s : fills) {
            g2.fill(s);
        }
        if (!dashedLines.isEmpty()) {
            float dash = Math.max(2, 3 * lineWidth);
            g2.setStroke(new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10,
                    new float[] {dash, dash}, 0));
            for (Shape s : dashedLines) {
                g2.draw(s);
            }
        }
        g2.dispose();
    }
}
