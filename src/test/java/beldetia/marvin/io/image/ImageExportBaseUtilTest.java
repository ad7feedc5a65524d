package beldetia.marvin.io.image;

import static org.junit.jupiter.api.Assertions.assertEquals;

import beldetia.formats.MolExporter;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class ImageExportBaseUtilTest {

    @Test
    void propertiesGiveAnImageOfTheAskedSize() throws Exception {
        Properties p = new Properties();
        p.setProperty("width", "150.0");
        p.setProperty("height", "90");
        p.setProperty("scale", "20");
        p.setProperty("transparent", "true");
        String fmt = ImageExportBaseUtil.createImageExporterParameter(p, "png", null);
        assertEquals("png:w150,h90,scale20.0,transbg", fmt);
        assertEquals("", ImageExportBaseUtil.createImageExporterParameter(new Properties(), "", null));

        Molecule mol = new Molecule();
        MolAtom c = new MolAtom(6, 0, 0, 0);
        MolAtom o = new MolAtom(8, 1.3, 0, 0);
        mol.add(c);
        mol.add(o);
        mol.add(new MolBond(c, o, MolBond.SINGLE));
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(MolExporter.exportToBinFormat(mol, fmt)));
        assertEquals(150, img.getWidth());
        assertEquals(90, img.getHeight());
        assertEquals(0, img.getRGB(1, 1) >>> 24, "transparent background");
    }
}
