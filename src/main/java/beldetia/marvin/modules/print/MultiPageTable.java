package beldetia.marvin.modules.print;

import beldetia.formats.MolImporter;
import beldetia.marvin.view.swing.ViewPanel;
import beldetia.struc.Molecule;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.io.IOException;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Prints all the molecules of a serialized viewer table, as many rows of cells on a page as the
 * viewer shows, on as many pages as needed.
 */
abstract class MultiPageTable implements PrintProvider {

    protected final ViewPanel viewPanel;
    private final File moleculeFile;
    private final int molCount;
    private List<Molecule> molecules = null;
    private int nextPage = 0;

    MultiPageTable(final ViewPanel viewPanel, final File moleculeFile, final int molCount) {
        this.viewPanel = viewPanel;
        this.moleculeFile = moleculeFile;
        this.molCount = molCount;
    }

    /**
     * @return the number of molecules on a page
     */
    protected abstract int getMoleculesPerPage();

    /**
     * Paints one molecule of the page.
     *
     * @param g the graphics
     * @param mol the molecule
     * @param indexOnPage its index on the page
     * @param page the imageable area of the page
     */
    protected abstract void paintMolecule(Graphics2D g, Molecule mol, int indexOnPage, Rectangle page);

    @Override
    public boolean hasMorePages() {
        return (long) nextPage * getMoleculesPerPage() < molCount;
    }

    @Override
    public void print(final Graphics g, final PageFormat pageFormat, final int pageIndex) throws PrinterException {
        final List<Molecule> mols = getMolecules();
        final int perPage = getMoleculesPerPage();
        final int first = pageIndex * perPage;
        if (first >= mols.size()) {
            throw new PrinterException("No page " + pageIndex);
        }
        final Rectangle page = new Rectangle(0, 0,
                (int) pageFormat.getImageableWidth(), (int) pageFormat.getImageableHeight());
        for (int i = first; i < Math.min(mols.size(), first + perPage); i++) {
            paintMolecule((Graphics2D) g, mols.get(i), i - first, page);
        }
        nextPage = pageIndex + 1;
    }

    private List<Molecule> getMolecules() throws PrinterException {
        if (molecules == null) {
            final List<Molecule> mols = new ArrayList<>(Math.max(molCount, 0));
            try (MolImporter importer = new MolImporter(moleculeFile, null)) {
                Molecule mol;
                while (mols.size() < molCount && (mol = importer.read()) != null) {
                    mols.add(mol);
                }
            } catch (final IOException ex) {
                throw new PrinterException("Cannot read the table: " + ex.getMessage());
            }
            molecules = mols;
        }
        return molecules;
    }
}
