package beldetia.marvin.modules.print;

import beldetia.marvin.view.swing.ViewCanvas;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;

/**
 * Prints the document of one viewer cell on a single page, fitted into the imageable area.
 */
class SimpleCellPanel implements PrintProvider {

    private final ViewCanvas canvas;
    private final Color background;
    private boolean printed = false;

    SimpleCellPanel(final ViewCanvas canvas, final Color background) {
        this.canvas = canvas;
        this.background = background;
    }

    @Override
    public boolean hasMorePages() {
        return !printed;
    }

    @Override
    public void print(final Graphics g, final PageFormat pageFormat, final int pageIndex) throws PrinterException {
        if (pageIndex != 0) {
            throw new PrinterException("A single cell has one page only: " + pageIndex);
        }
        final Rectangle area = new Rectangle(0, 0,
                (int) pageFormat.getImageableWidth(), (int) pageFormat.getImageableHeight());
        DocumentPrinter.paint((Graphics2D) g, canvas.getDocument(), area, background);
        printed = true;
    }
}
