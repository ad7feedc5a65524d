package beldetia.marvin.view.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import beldetia.formats.MolImporter;
import beldetia.marvin.view.swing.modules.GridBagView;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import java.awt.EventQueue;

import org.junit.jupiter.api.Test;

class ViewPanelTest {

    private static final String[] NAMES = {"benzene", "phenol", "ethanol", "pyridine"};

    private static ViewPanel load(int maxCols, int maxRows) throws Exception {
        ViewPanel p = new ViewPanel(null, 2, null);
        TableSupport ts = p.getTableSupport();
        ts.getTableOptions().setViewHandlerType(1);
        ts.getTableOptions().setMaxCols(maxCols);
        ts.getTableOptions().setMaxRows(maxRows);
        ts.startNow(new MolImporter(ViewPanelTest.class.getResourceAsStream("four.sdf")), "four.sdf");
        settle(p);
        return p;
    }

    private static void settle(ViewPanel p) throws Exception {
        p.getViewHandler().getScheduler().waitForAll();
        EventQueue.invokeAndWait(() -> { });
    }

    @Test
    void everyRecordOfTheFileGoesIntoItsCellInOrder() throws Exception {
        ViewPanel p = load(4, 4);
        assertEquals(4, p.getCellCount());
        assertEquals(4, p.getColumnCount());
        for (int i = 0; i < NAMES.length; i++) {
            assertEquals(NAMES[i], p.getM(i).getName());
            assertEquals(NAMES[i], p.getViewHandler().getL(i));
        }
        assertNull(p.getM(4));
    }

    @Test
    void scrollingShowsTheRecordsOfTheTopRowInTheVisibleCells() throws Exception {
        ViewPanel p = load(2, 1);
        GridBagView grid = (GridBagView) p.getViewHandler();
        assertEquals("benzene", grid.getVisibleCanvas(0).getDocument().getPrimaryMolecule().getName());
        EventQueue.invokeAndWait(() -> grid.setTopLeft(3));
        settle(p);
        // the top left snaps to the first record of its row
        assertEquals(2, grid.getTopLeft());
        ViewCanvas second = grid.getVisibleCanvas(1);
        assertEquals(3, second.getCellIndex());
        assertEquals("pyridine", second.getDocument().getPrimaryMolecule().getName());
    }

    @Test
    void documentSetIntoAnAnimatedCellIsNotOverwrittenByTheFrames() throws Exception {
        ViewPanel p = load(4, 4);
        Molecule[] frames = {p.getM(0), p.getM(1)};
        MDocument doc = new MDocument(MolImporter.importMol("CCO"));
        EventQueue.invokeAndWait(() -> {
            p.setM(0, frames);
            p.animate(0);
            p.setDocument(doc, 0);
        });
        Thread.sleep(350);
        EventQueue.invokeAndWait(() -> { });
        assertSame(doc, p.getDocument(0));
    }
}
