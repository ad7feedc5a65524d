package beldetia.marvin.common.swing.modules;

import beldetia.marvin.common.UserSettings;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.util.ErrorDisplay;
import beldetia.struc.MDocument;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JOptionPane;

/**
 * Prints a document on one page, scaled to fit the printable area but never beyond the painter's
 * default scale, with the display options, atom size and bond spacing given.
 */
public class Print implements Printable {

    private double atomSize;
    private double bondSpacing;
    private int dispopts;
    private MDocument document;

    public void setAtomSize(double atomSize) {
        this.atomSize = atomSize;
    }

    public void setBondSpacing(double bondSpacing) {
        this.bondSpacing = bondSpacing;
    }

    public void setDispopts(int dispopts) {
        this.dispopts = dispopts;
    }

    public void setDocument(MDocument document) {
        this.document = document;
    }

    /**
     * @return where errors are shown, or null to throw them on
     */
    protected ErrorDisplay getErrorDisplay() {
        return null;
    }

    /**
     * Tells the user that printing is not permitted.
     */
    protected void showWarning() {
        JOptionPane.showMessageDialog(null, "Printing is not permitted.", "Warning",
                JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Asks for the printer and prints the document.
     *
     * @param settings the user settings of the panel
     */
    public void print(UserSettings settings) throws PrinterException {
        PrinterJob job;
        try {
            job = PrinterJob.getPrinterJob();
        } catch (SecurityException ex) {
            showWarning();
            return;
        }
        job.setPrintable(this);
        if (job.printDialog()) {
            job.print();
        }
    }

    @Override
    public int print(Graphics g, PageFormat format, int pageIndex) throws PrinterException {
        if (pageIndex > 0 || document == null) {
            return NO_SUCH_PAGE;
        }
        MolPainterCommon common = new MolPainterCommon();
        common.setDispopts(dispopts);
        common.setBondSpacing(bondSpacing);
        MolPainter painter = new MolPainter(common);
        painter.setAtomSize(atomSize);
        painter.setTransparent(true);
        Dimension page = new Dimension((int) format.getImageableWidth(), (int) format.getImageableHeight());
        painter.setBoundsFor(document);
        painter.setScale(Math.min(MolPainterCommon.DEFAULT_PAINT_SCALE, painter.maxScale(page)));
        painter.setCentralized(true);
        painter.setScreen(page);
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.translate(format.getImageableX(), format.getImageableY());
            painter.paintDocument(g2, document);
        } finally {
            g2.dispose();
        }
        return PAGE_EXISTS;
    }
}
