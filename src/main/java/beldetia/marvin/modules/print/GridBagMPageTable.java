package beldetia.marvin.modules.print;

import beldetia.marvin.view.swing.ViewPanel;
import beldetia.struc.Molecule;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.io.File;

/**
 * Prints the molecules of a grid-bag view as a grid of the viewer's visible rows and columns on
 * each page.
 */
class GridBagMPageTable extends MultiPageTable {

    GridBagMPageTable(final ViewPanel viewPanel, final File moleculeFile, final int molCount) {
        super(viewPanel, moleculeFile, molCount);
    }

    private int getRows() {
        return Math.max(1, viewPanel.getVisibleRows());
    }

    private int getCols() {
        return Math.max(1, viewPanel.getVisibleCols());
    }

    @Override
    protected int getMoleculesPerPage() {
        return getRows() * getCols();
    }

    @Override
    protected void paintMolecule(final Graphics2D g, final Molecule mol, final int indexOnPage, final Rectangle page) {
        final int cols = getCols();
        final int w = page.width / cols;
        final int h = page.height / getRows();
        final Rectangle cell = new Rectangle(page.x + indexOnPage % cols * w, page.y + indexOnPage / cols * h, w, h);
        DocumentPrinter.paint(g, mol.getDocument(), cell, viewPanel.getMolbg(mol.getDim()));
        g.setColor(java.awt.Color.lightGray);
        g.drawRect(cell.x, cell.y, cell.width - 1, cell.height - 1);
    }
}
