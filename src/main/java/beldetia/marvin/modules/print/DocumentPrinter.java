package beldetia.marvin.modules.print;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.struc.MDocument;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Paints a document fitted and centered into a rectangle, as the printouts draw their cells.
 */
final class DocumentPrinter {

    private DocumentPrinter() {
    }

    /**
     * @param g the graphics
     * @param doc the document, or null for an empty cell
     * @param cell the cell to paint into
     * @param bg the background of the cell, or null for none
     */
    static void paint(Graphics2D g, MDocument doc, Rectangle cell, Color bg) {
        if (bg != null) {
            g.setColor(bg);
            g.fill(cell);
        }
        if (doc == null || cell.width <= 0 || cell.height <= 0) {
            return;
        }
        MolPainter painter = new MolPainter(new MolPainterCommon());
        painter.setTransparent(true);
        painter.setCentralized(true);
        Dimension size = cell.getSize();
        painter.setScreen(size);
        painter.setBoundsFor(doc);
        painter.setScale(Math.min(MolPainterCommon.DEFAULT_PAINT_SCALE, painter.maxScale(size)));
        Graphics2D g2 = (Graphics2D) g.create(cell.x, cell.y, cell.width, cell.height);
        try {
            painter.paintDocument(g2, doc);
        } finally {
            g2.dispose();
        }
    }
}
