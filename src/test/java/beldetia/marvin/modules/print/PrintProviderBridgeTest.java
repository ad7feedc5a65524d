package beldetia.marvin.modules.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.view.swing.ViewCanvas;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import org.junit.jupiter.api.Test;

class PrintProviderBridgeTest {

    @Test
    void printsTheCellOnOnePageInsideTheImageableArea() throws Exception {
        Molecule mol = new Molecule();
        MolAtom c = new MolAtom(6, 0, 0, 0);
        MolAtom o = new MolAtom(8, 1.3, 0, 0);
        mol.add(c);
        mol.add(o);
        mol.add(new MolBond(c, o, MolBond.DOUBLE));
        ViewCanvas canvas = new ViewCanvas(null);
        canvas.setDocument(new MDocument(mol), new MolPainter(new MolPainterCommon()), 0);

        Print2Device.PrintProviderBridge bridge = new Print2Device.PrintProviderBridge();
        bridge.setPrintProvider(new SimpleCellPanel(canvas, Color.white));
        PageFormat pf = new PageFormat(); // letter, one inch margins
        BufferedImage page = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = page.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, page.getWidth(), page.getHeight());

        assertEquals(Printable.PAGE_EXISTS, bridge.print(g, pf, 0));
        // the printing system may ask for the same page again
        assertEquals(Printable.PAGE_EXISTS, bridge.print(g, pf, 0));
        assertEquals(Printable.NO_SUCH_PAGE, bridge.print(g, pf, 1));

        int x0 = (int) pf.getImageableX();
        int y0 = (int) pf.getImageableY();
        boolean inside = false;
        boolean outside = false;
        for (int x = 0; x < page.getWidth(); x++) {
            for (int y = 0; y < page.getHeight(); y++) {
                if ((page.getRGB(x, y) & 0xffffff) != 0xffffff) {
                    boolean in = x >= x0 && y >= y0 && x < x0 + pf.getImageableWidth() && y < y0 + pf.getImageableHeight();
                    inside |= in;
                    outside |= !in;
                }
            }
        }
        assertTrue(inside, "the molecule is drawn");
        assertFalse(outside, "nothing outside the imageable area");
    }
}
