package beldetia.marvin.io.formats.pdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.formats.MolInputStream;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

class PDBImportTest {

    private static int serial;

    private static String atom(String rec, String name, String res, int seq, double x, double y,
                               double z, String element) {
        return String.format(Locale.ROOT, "%-6s%5d %-4s %3s A%4d    %8.3f%8.3f%8.3f  1.00  0.00          %2s  %n",
                rec, ++serial, name, res, seq, x, y, z, element);
    }

    /** Ala-Gly with a sulfate (bonded by CONECT and by distance) and a water. */
    private static String dipeptide() {
        serial = 0;
        return String.format("HEADER    %-40s%-9s   %s%n", "PEPTIDE", "01-JAN-00", "1ABC")
                + atom("ATOM", " N", "ALA", 1, -1.2, 0.9, 0, "N")
                + atom("ATOM", " CA", "ALA", 1, 0, 0, 0, "C")
                + atom("ATOM", " C", "ALA", 1, 1.4, 0.6, 0, "C")
                + atom("ATOM", " O", "ALA", 1, 1.6, 1.8, 0, "O")
                + atom("ATOM", " CB", "ALA", 1, -0.1, -1.0, 1.1, "C")
                + atom("ATOM", " N", "GLY", 2, 2.4, -0.3, 0, "N")
                + atom("ATOM", " CA", "GLY", 2, 3.8, 0.1, 0, "C")
                + atom("ATOM", " C", "GLY", 2, 4.7, -1.1, 0, "C")
                + atom("ATOM", " O", "GLY", 2, 4.3, -2.2, 0, "O")
                + atom("ATOM", " OXT", "GLY", 2, 5.9, -0.9, 0, "O")
                + "TER\n"
                + atom("HETATM", " S", "SO4", 101, 10, 10, 10, "S")
                + atom("HETATM", " O1", "SO4", 101, 11.48, 10, 10, "O")
                + atom("HETATM", " O2", "SO4", 101, 8.52, 10, 10, "O")
                + atom("HETATM", " O3", "SO4", 101, 10, 11.48, 10, "O")
                + atom("HETATM", " O4", "SO4", 101, 10, 8.52, 10, "O")
                + atom("HETATM", " O", "HOH", 201, 20, 20, 20, "O")
                + "CONECT   11   12   13   14   15\n"
                + "END\n";
    }

    private static int count(Molecule m, String residue) {
        int n = 0;
        for (MolAtom a : m.getAtomArray()) {
            String r = Molecule.residueSymbolOf(a.getResidueType());
            if (residue == null ? a.getResidueType() == 0 : residue.equalsIgnoreCase(r)) {
                n++;
            }
        }
        return n;
    }

    private static int doubleBonds(Molecule m) {
        int n = 0;
        for (int i = 0; i < m.getBondCount(); i++) {
            n += m.getBond(i).getType() == 2 ? 1 : 0;
        }
        return n;
    }

    @Test
    void readsResiduesHeteroGroupAndWater() throws Exception {
        Molecule m = MolImporter.importMol(dipeptide());
        assertEquals(16, m.getAtomCount());
        assertEquals(13, m.getBondCount());
        assertEquals(2, doubleBonds(m));
        assertEquals(5, count(m, "ALA"));
        assertEquals(5, count(m, "GLY"));
        assertEquals(6, count(m, null));
        assertEquals(2, m.getAtom(5).getResidueSeq());
        assertEquals("1ABC", m.getProperty("pdb.idcode"));
    }

    @Test
    void optionsLeaveOutConnectAndBondTypes() throws Exception {
        String far = dipeptide().replace("10.000  11.480", "10.000  12.500");
        assertEquals(13, MolImporter.importMol(far, "pdb").getBondCount());
        assertEquals(12, MolImporter.importMol(far, "pdb:c").getBondCount());
        assertEquals(0, doubleBonds(MolImporter.importMol(dipeptide(), "pdb:b")));
    }

    @Test
    void readsOneEntryPerRecord() throws Exception {
        byte[] two = (dipeptide() + dipeptide()).getBytes(StandardCharsets.US_ASCII);
        try (MolImporter mi = new MolImporter(new ByteArrayInputStream(two), "pdb")) {
            assertEquals(16, mi.read().getAtomCount());
            assertEquals(16, mi.read().getAtomCount());
            assertNull(mi.read());
        }
    }

    @Test
    void entryWithCarriageReturnLineEndsReadsAsWithNewlines() throws Exception {
        byte[] cr = dipeptide().replace("\n", "\r").getBytes(StandardCharsets.US_ASCII);
        PDBImport module = new PDBImport();
        module.initMolImport(new MolInputStream(new ByteArrayInputStream(cr), "pdb"));
        Molecule m = new Molecule();
        module.readMol(m);
        assertEquals(16, m.getAtomCount());
        assertEquals(13, m.getBondCount());
    }

    @Test
    void writtenMoleculeReadsBack() throws Exception {
        Molecule m = MolImporter.importMol(dipeptide());
        m.getAtom(15).setCharge(-1);
        Molecule back = MolImporter.importMol(MolExporter.exportToFormat(m, "pdb"), "pdb");
        assertEquals(m.getAtomCount(), back.getAtomCount());
        assertEquals(m.getBondCount(), back.getBondCount());
        for (int i = 0; i < m.getAtomCount(); i++) {
            assertEquals(m.getAtom(i).getSymbol(), back.getAtom(i).getSymbol());
            assertEquals(m.getAtom(i).getCharge(), back.getAtom(i).getCharge());
            assertEquals(m.getAtom(i).getX(), back.getAtom(i).getX(), 1e-3);
        }
    }
}
