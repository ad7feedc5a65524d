package beldetia.marvin.io.formats.inchi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

class InChIImportExportTest {

    private static final String ETHANOL = "InChI=1S/C2H6O/c1-2-3/h3H,2H2,1H3";

    /** Ethanol, C-C-O. */
    private static Molecule ethanol() {
        Molecule m = new Molecule();
        MolAtom c1 = new MolAtom(6, 0, 0, 0);
        MolAtom c2 = new MolAtom(6, 1.54, 0, 0);
        MolAtom o = new MolAtom(8, 2.31, 1.33, 0);
        m.add(c1);
        m.add(c2);
        m.add(o);
        m.add(new MolBond(c1, c2));
        m.add(new MolBond(c2, o));
        return m;
    }

    @Test
    void inchiAndInchiKeyAreMadeFromMoleculeAndStructureIsRestored() throws Exception {
        String inchi = MolExporter.exportToFormat(ethanol(), "inchi");
        assertTrue(inchi.startsWith(ETHANOL + "\nAuxInfo="), inchi);
        assertEquals(ETHANOL + "\n", MolExporter.exportToFormat(ethanol(), "inchi:AuxNone"));
        assertEquals("LFQSCWFLJHTTHZ-UHFFFAOYSA-N\n", MolExporter.exportToFormat(ethanol(), "inchikey"));

        // read back with its AuxInfo line, the format recognized from the content
        Molecule read = MolImporter.importMol(inchi);
        assertEquals("inchi", read.getInputFormat());
        assertEquals(3, read.getAtomCount());
        assertEquals(ETHANOL + "\n", MolExporter.exportToFormat(read, "inchi:AuxNone"));
    }

    @Test
    void isotopeShiftsAreReadAgainstTheRoundedAtomicWeight() throws Exception {
        // natural iron counts as 56 and bromine as 80
        assertEquals(57, MolImporter.importMol("InChI=1S/Fe/i1+1").getAtom(0).getMassno());
        assertEquals(79, MolImporter.importMol("InChI=1S/BrH/h1H/i1-1").getAtom(0).getMassno());
    }

    @Test
    void nextRecordPositionIsTheStartOfItsFirstLine() throws Exception {
        String two = ETHANOL + "\nInChI=1S/CH4/h1H4\n";
        try (MolImporter mi = new MolImporter(new ByteArrayInputStream(two.getBytes(StandardCharsets.UTF_8)), "inchi")) {
            assertEquals(3, mi.read().getAtomCount());
            assertEquals(ETHANOL.length() + 1, mi.tell());
        }
    }
}
