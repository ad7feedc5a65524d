package beldetia.marvin.modules.print;

import beldetia.marvin.view.swing.ViewPanel;
import beldetia.struc.Molecule;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.io.File;

/**
 * Prints the molecules of a spreadsheet view, one row per molecule: the structure on the left and
 * its data fields on the right, as many rows on a page as the viewer shows.
 */
class SpreadsheetMPageTable extends MultiPageTable {

    SpreadsheetMPageTable(final ViewPanel viewPanel, final File moleculeFile, final int molCount) {
        super(viewPanel, moleculeFile, molCount);
    }

    @Override
    protected int getMoleculesPerPage() {
        return Math.max(1, viewPanel.getVisibleRows());
    }

    @Override
    protected void paintMolecule(final Graphics2D g, final Molecule mol, final int indexOnPage, final Rectangle page) {
        final int h = page.height / getMoleculesPerPage();
        final int y = page.y + indexOnPage * h;
        final Rectangle cell = new Rectangle(page.x, y, page.width / 3, h);
        DocumentPrinter.paint(g, mol.getDocument(), cell, viewPanel.getMolbg(mol.getDim()));
        g.setColor(Color.black);
        final FontMetrics fm = g.getFontMetrics();
        int ty = y + fm.getAscent() + 2;
        for (int i = 0; i < mol.getPropertyCount() && ty < y + h; i++) {
            final String key = mol.getPropertyKey(i);
            g.drawString(key + ": " + mol.properties().getObject(key), cell.x + cell.width + 4, ty);
            ty += fm.getHeight();
        }
        g.setColor(Color.lightGray);
        g.drawRect(page.x, y, page.width - 1, h - 1);
    }
}
