package beldetia.marvin.io.image.exporter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolExporter;
import beldetia.marvin.modules.win.UnsupportedPlatformException;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class ImageExportTest {

    /** Ethanol with 2D coordinates. */
    private static Molecule ethanol() {
        Molecule mol = new Molecule();
        MolAtom c1 = new MolAtom(6, -1.3, -0.4, 0);
        MolAtom c2 = new MolAtom(6, 0, 0.4, 0);
        MolAtom o = new MolAtom(8, 1.3, -0.4, 0);
        mol.add(c1);
        mol.add(c2);
        mol.add(o);
        mol.add(new MolBond(c1, c2, MolBond.SINGLE));
        mol.add(new MolBond(c2, o, MolBond.SINGLE));
        return mol;
    }

    private static BufferedImage png(String fmt) throws IOException {
        return ImageIO.read(new ByteArrayInputStream(MolExporter.exportToBinFormat(ethanol(), fmt)));
    }

    @Test
    void pngHasTheGivenSizeAndTheDrawing() throws IOException {
        BufferedImage img = png("png:w200,h120");
        assertEquals(200, img.getWidth());
        assertEquals(120, img.getHeight());
        int white = 0xffffffff;
        assertEquals(white, img.getRGB(1, 1), "background");
        boolean drawn = false;
        for (int x = 0; x < img.getWidth() && !drawn; x++) {
            for (int y = 0; y < img.getHeight() && !drawn; y++) {
                drawn = img.getRGB(x, y) != white;
            }
        }
        assertTrue(drawn, "bonds and labels");
    }

    @Test
    void backgroundOptions() throws IOException {
        assertEquals(0xffffff00, png("png:#ffff00").getRGB(1, 1));
        assertEquals(0, png("png:transbg").getRGB(1, 1) >>> 24, "alpha");
    }

    @Test
    void vectorFormats() throws IOException {
        String svg = MolExporter.exportToFormat(ethanol(), "svg");
        assertTrue(svg.contains("<svg"), svg);
        assertTrue(svg.contains("<line") || svg.contains("<path"), svg);
        assertTrue(svg.contains(">OH<"), svg);
        byte[] pdf = MolExporter.exportToBinFormat(ethanol(), "pdf");
        assertTrue(new String(pdf, 0, 5, StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        assertThrows(UnsupportedPlatformException.class,
                () -> MolExporter.exportToBinFormat(ethanol(), "emf"));
    }
}
