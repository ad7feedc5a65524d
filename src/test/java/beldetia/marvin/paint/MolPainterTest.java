package beldetia.marvin.paint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class MolPainterTest {

    /**
     * Ethanol painted the way MolPrinter paints: centred, bounds first, then the screen size.
     */
    @Test
    void paintsBondsAndHeteroatomLabelOnImage() {
        Molecule mol = new Molecule();
        MolAtom c1 = new MolAtom(6, -1.3, -0.4, 0);
        MolAtom c2 = new MolAtom(6, 0, 0.4, 0);
        MolAtom o = new MolAtom(8, 1.3, -0.4, 0);
        mol.add(c1);
        mol.add(c2);
        mol.add(o);
        mol.add(new MolBond(c1, c2, MolBond.SINGLE));
        mol.add(new MolBond(c2, o, MolBond.SINGLE));
        MDocument doc = new MDocument(mol);

        MolPainter painter = new MolPainter(new MolPainterCommon());
        painter.setCentralized(true);
        painter.setBoundsFor(doc);
        Dimension size = new Dimension(200, 120);
        painter.setScreen(size);
        BufferedImage img = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        painter.paintDocument(g, doc);
        g.dispose();

        int white = Color.WHITE.getRGB();
        assertEquals(white, img.getRGB(2, 2), "background");
        DPoint3 bondMiddle = new DPoint3(-0.65, 0, 0);
        painter.calcGP(bondMiddle);
        assertTrue(darkNear(img, (int) Math.round(bondMiddle.x), (int) Math.round(bondMiddle.y), 1), "C-C bond line");
        DPoint3 oxygen = new DPoint3(o.getLocation());
        painter.calcGP(oxygen);
        assertTrue(darkNear(img, (int) Math.round(oxygen.x), (int) Math.round(oxygen.y), 4), "oxygen label");
        DPoint3 aboveOxygen = new DPoint3(1.3, 0.6, 0);
        painter.calcGP(aboveOxygen);
        assertTrue(!darkNear(img, (int) Math.round(aboveOxygen.x), (int) Math.round(aboveOxygen.y), 3), "empty space");
    }

    private static boolean darkNear(BufferedImage img, int x, int y, int r) {
        for (int i = x - r; i <= x + r; i++) {
            for (int j = y - r; j <= y + r; j++) {
                Color c = new Color(img.getRGB(i, j));
                if (c.getRed() + c.getGreen() + c.getBlue() < 3 * 128) {
                    return true;
                }
            }
        }
        return false;
    }
}
