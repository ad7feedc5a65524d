package beldetia.marvin.modules.print;

import beldetia.marvin.view.swing.ViewPanel;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;

/**
 * Prints the visible part of the viewer table on a single page, scaled down to fit the imageable
 * area if needed.
 */
class SinglePageTable implements PrintProvider {

    private final ViewPanel viewPanel;
    private boolean printed = false;

    SinglePageTable(final ViewPanel viewPanel) {
        this.viewPanel = viewPanel;
    }

    @Override
    public boolean hasMorePages() {
        return !printed;
    }

    @Override
    public void print(final Graphics g, final PageFormat pageFormat, final int pageIndex) throws PrinterException {
        if (pageIndex != 0) {
            throw new PrinterException("The visible table is printed on one page only: " + pageIndex);
        }
        final int w = Math.max(1, viewPanel.getWidth());
        final int h = Math.max(1, viewPanel.getHeight());
        final double s = Math.min(1, Math.min(pageFormat.getImageableWidth() / w,
                pageFormat.getImageableHeight() / h));
        final Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.scale(s, s);
            g2.clipRect(0, 0, w, h);
            viewPanel.printAll(g2);
        } finally {
            g2.dispose();
        }
        printed = true;
    }
}
