/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): fits text boxes
 * to their text.
 */
package beldetia.marvin.paint.internal.bounds;

import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.paint.internal.graphics.mobject.MObjectPainter;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MPoint;
import beldetia.struc.graphics.MTextBox;

import java.awt.Font;
import java.awt.font.FontRenderContext;

/**
 * Bounds of painted objects.
 */
public final class BoundCalculator {

    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

    private BoundCalculator() {
    }

    /**
     * Sets the corners of the text box so that it holds its text: the top left corner stays,
     * the box gets the width of its longest line and the height of its lines (an empty box gets
     * the size of one space).
     *
     * @param box the text box
     * @param transform molecule to screen transformation
     * @param common display settings (text font)
     */
    public static void wrapTextAndCalculateTextBoxCorners(MTextBox box, CTransform3D transform, MolPainterCommon common) {
        if (box.getPointCount() == 0) {
            return;
        }
        double scale = transform.getScale();
        Font font = MObjectPainter.getTextFont(common, scale);
        String[] lines = box.getText().split("\n", -1);
        double width = font.getStringBounds(" ", FRC).getWidth();
        for (String line : lines) {
            width = Math.max(width, font.getStringBounds(line, FRC).getWidth());
        }
        double height = lines.length * font.getLineMetrics("Xg", FRC).getHeight();
        // the first corner is the top left one
        DPoint3 topLeft = box.getPoint(0).getLocation();
        DPoint3 bottomRight = new DPoint3(topLeft.x + width / scale, topLeft.y - height / scale, topLeft.z);
        box.setCorners(new MPoint(topLeft), new MPoint(bottomRight));
    }
}
