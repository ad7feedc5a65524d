package beldetia.marvin.io.formats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Conversions between formats as a user makes them: each input is read from a file with its
 * format recognized, and written with {@link MolExporter}.
 */
class FormatConversionFaultsTest {

    @TempDir
    Path dir;

    private int files;

    private List<Molecule> readAll(String content) throws IOException {
        Path p = dir.resolve("in" + files++);
        Files.writeString(p, content);
        List<Molecule> mols = new ArrayList<>();
        try (MolImporter mi = new MolImporter(p.toString())) {
            for (Molecule m = mi.read(); m != null; m = mi.read()) {
                mols.add(m);
            }
        }
        return mols;
    }

    private Molecule read(String content) throws IOException {
        return readAll(content).get(0);
    }

    /** Reads the input and writes it in the format, then reads that back. */
    private Molecule through(String content, String format) throws IOException {
        return read(MolExporter.exportToFormat(read(content), format));
    }

    private String convert(String content, String format) throws IOException {
        return MolExporter.exportToFormat(read(content), format);
    }

    private static String mol(String name, String atoms, String bonds) {
        return name + "\n  test\n\n" + ctab(atoms, bonds);
    }

    /** A V2000 connection table: atoms "symbol x y" and bonds "atom1 atom2 type [stereo]". */
    private static String ctab(String atoms, String bonds) {
        String[] a = atoms.split(";");
        String[] b = bonds.isEmpty() ? new String[0] : bonds.split(";");
        StringBuilder sb = new StringBuilder(String.format("%3d%3d  0  0  0  0  0  0  0  0999 V2000%n", a.length, b.length));
        for (String atom : a) {
            String[] f = atom.split(" ");
            sb.append(String.format("%10.4f%10.4f%10.4f %-3s 0  0  0  0  0  0  0  0  0  0  0  0%n",
                    Double.parseDouble(f[1]), Double.parseDouble(f[2]), 0.0, f[0]));
        }
        for (String bond : b) {
            String[] f = bond.split(" ");
            sb.append(String.format("%3d%3d%3d%3d%n", Integer.parseInt(f[0]), Integer.parseInt(f[1]),
                    Integer.parseInt(f[2]), f.length > 3 ? Integer.parseInt(f[3]) : 0));
        }
        return sb.append("M  END\n").toString();
    }

    @Test
    void stereoCentresKeepTheirConfiguration() throws IOException {
        // L-alanine and (S)-butan-2-ol with an implicit H on the centre, L-alanine with a leading [H]
        assertTrue(convert("C[C@H](N)C(=O)O", "inchi").contains("/t2-/m0/s1"));
        assertTrue(convert("CC[C@H](C)O", "inchi").contains("/t4-/m0/s1"));
        assertTrue(convert("[H][C@@](C)(N)C(=O)O", "inchi").contains("/t2-/m0/s1"));
        // D-alanine drawn with its H as atom 1, written to SMILES
        String dAla = mol("D-alanine", "H 0 0.8;C 0 0;C -0.8 0.4;N 0 -0.9;C 0.8 0.4;O 1.6 0;O 0.8 1.3",
                "2 1 1 1;2 3 1;2 4 1;2 5 1;5 6 1;5 7 2");
        String smiles = convert(dAla, "smiles");
        assertTrue(convert(smiles, "inchi").contains("/t2-/m1/s1"), smiles);
        // 0D stereo written to formats with coordinates
        assertTrue(convert(convert("C[C@H](N)C(=O)O", "mol"), "inchi").contains("/t2-/m0/s1"));
        assertEquals("C\\C=C\\Cl\n", MolExporter.exportToFormat(through("C/C=C/Cl", "mrv"), "smiles"));
        // enhanced stereo groups and ring cis/trans centres
        assertEquals("C[C@H](F)Cl |&1:1|", convert("C[C@H](F)Cl |&1:1|", "cxsmiles").trim());
        assertEquals("C[C@H](F)Cl |o1:1|", convert("C[C@H](F)Cl |o1:1|", "cxsmiles").trim());
        assertEquals("C[C@@H]1CC[C@H](O)CC1", convert("C[C@@H]1CC[C@H](O)CC1", "smiles").trim());
        assertTrue(convert("C[C@@H]1CC[C@H](O)CC1", "inchi").contains("/t6-,7+\n"));
        assertTrue(convert("C[C@@H]1CC[C@@H](O)CC1", "inchi").contains("/t6-,7-\n"));
    }

    @Test
    void stereoCentresReadFromInChIKeepTheirConfiguration() throws IOException {
        // (R)- and (S)-CHFClBr, L-alanine, L-cysteine and trans-1,4-dimethylcyclohexane
        for (String smiles : new String[] {"F[C@@H](Cl)Br", "F[C@H](Cl)Br", "C[C@H](N)C(=O)O",
                "N[C@@H](CS)C(=O)O", "C[C@H]1CC[C@@H](C)CC1"}) {
            String inchi = convert(smiles, "inchi:AuxNone");
            assertEquals(inchi, convert(inchi, "inchi:AuxNone"), smiles);
            assertEquals(inchi, convert(convert(inchi, "smiles"), "inchi:AuxNone"), smiles);
        }
    }

    @Test
    void hydrogenIsotopeMakesAStereoCentre() throws IOException {
        assertEquals("C[C@@H]([2H])O\n", convert("C[C@@H]([2H])O", "smiles"));
        assertEquals(convert("C[C@@H]([2H])O", "inchi:AuxNone"), convert(convert("C[C@@H]([2H])O", "mol"), "inchi:AuxNone"));
        assertTrue(convert("C[C@@H]([2H])O", "inchi:AuxNone").contains("/t2-"));
    }

    @Test
    void deuteriumReadFromInChIStaysDeuterium() throws IOException {
        String inchi = "InChI=1S/CH4/h1H4/i1D";
        assertTrue(convert(inchi, "inchi").startsWith(inchi + "\n"), convert(inchi, "inchi"));
        for (String format : new String[] {"cxon", "mrv"}) {
            String back = MolExporter.exportToFormat(through(inchi, format), "inchi");
            assertTrue(back.startsWith(inchi + "\n"), format + back);
        }
    }

    @Test
    void threeDStructureKeepsItsStereoCentreInCdxml() throws IOException {
        String bcfm = "bcfm\n  test      0101250000 3D\n\n  5  4  0  0  0  0  0  0  0  0999 V2000\n"
                + "    0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
                + "    1.0900    0.0000    0.0000 H   0  0  0  0  0  0  0  0  0  0  0  0\n"
                + "   -0.3633    1.0277    0.0000 F   0  0  0  0  0  0  0  0  0  0  0  0\n"
                + "   -0.3633   -0.5138   -0.8900 Cl  0  0  0  0  0  0  0  0  0  0  0  0\n"
                + "   -0.3633   -0.5138    0.8900 Br  0  0  0  0  0  0  0  0  0  0  0  0\n"
                + "  1  2  1  0\n  1  3  1  0\n  1  4  1  0\n  1  5  1  0\nM  END\n";
        assertTrue(convert(bcfm, "inchi:AuxNone").contains("/t1-/m0/s1"));
        assertEquals(convert(bcfm, "inchi:AuxNone"), MolExporter.exportToFormat(through(bcfm, "cdxml"), "inchi:AuxNone"));
    }

    @Test
    void cisDoubleBondsStayCisWhenCoordinatesAreMade() throws IOException {
        for (String format : new String[] {"mol", "mrv", "cdxml"}) {
            assertEquals("F\\C=C/Cl\n", MolExporter.exportToFormat(through("F/C=C\\Cl", format), "smiles"), format);
            assertEquals("F\\C=C\\C=C/Cl\n",
                    MolExporter.exportToFormat(through("F/C=C/C=C\\Cl", format), "smiles"), format);
        }
    }

    @Test
    void hydrogenCountsAreKept() throws IOException {
        assertTrue(convert("c1cc[nH]c1", "inchi").startsWith("InChI=1S/C4H5N/c1-2-4-5-3-1/h1-5H\n"));
        assertTrue(convert("c1ccc2[nH]ccc2c1", "inchi").startsWith("InChI=1S/C8H7N/"));
        assertTrue(convert("[CH3]", "inchi").startsWith("InChI=1S/CH3/h1H3\n"));
        assertEquals("[CH3]\n", MolExporter.exportToFormat(through("[CH3]", "cdxml"), "smiles"));
        assertEquals("c1cc[nH]c1\n", MolExporter.exportToFormat(through("c1cc[nH]c1", "mrv"), "smiles"));
        assertEquals("c1cc[nH]c1\n", MolExporter.exportToFormat(through("c1cc[nH]c1", "cxon"), "smiles"));
        assertEquals(3, read("InChI=1S/CH3/h1H3").getAtom(0).getImplicitHcount());
    }

    @Test
    void namesAndFieldsAreKept() throws IOException {
        String sdf = mol("alanine", "C 0 0;C 1 0;O 2 0", "1 2 1;2 3 1")
                + "> <note>\na \"quoted\" <tag> & amp\n\n> <code>\n007\n\n> <ver>\n1.10\n\n> <empty>\n\n\n$$$$\n";
        Molecule mrv = through(sdf, "mrv");
        assertEquals("alanine", mrv.getName());
        assertEquals("a \"quoted\" <tag> & amp", mrv.getPropertyObject("note"));
        String fields = MolExporter.exportToFormat(mrv, "sdf");
        assertTrue(fields.indexOf("<code>") < fields.indexOf("<ver>"), fields);
        Molecule cxon = through(sdf, "cxon");
        assertEquals("alanine", cxon.getName());
        assertEquals("007", cxon.getPropertyObject("code"));
        assertEquals("1.10", cxon.getPropertyObject("ver"));
        assertEquals("", cxon.getPropertyObject("empty"));

        // several records through one exporter
        for (String format : new String[] {"cxon", "cdxml"}) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (MolExporter e = new MolExporter(out, format)) {
                for (String s : new String[] {"CCO", "c1ccccc1", "CC(=O)O"}) {
                    e.write(read(s));
                }
            }
            List<Molecule> back = readAll(out.toString());
            assertEquals(3, back.size(), format);
            assertEquals("CC(=O)O\n", MolExporter.exportToFormat(back.get(2), "smiles"), format);
        }
    }

    @Test
    void rgroupStructuresKeepTheirIdentity() throws IOException {
        String rgf = "$MDL  REV  1\n$MOL\n$HDR\nroot\n  test\n\n$END HDR\n$CTAB\n"
                + ctab("C 0 0;R# 1.3 0;R# -1.3 0", "1 2 1;1 3 1").replace("M  END", "M  RGP  2   2   1   3   2\nM  END")
                + "$END CTAB\n$RGP\n   1\n$CTAB\n" + ctab("Cl 0 0", "").replace("M  END", "M  APO  1   1   1\nM  END")
                + "$END CTAB\n$CTAB\n" + ctab("Br 0 0", "").replace("M  END", "M  APO  1   1   1\nM  END")
                + "$END CTAB\n$END RGP\n$END MOL\n";
        assertTrue(convert(rgf, "cxon").contains("\"markushStructures\":[{\"id\":\"rg\""));
        for (String format : new String[] {"cxon", "mrv", "cxsmiles"}) {
            RgMolecule back = assertInstanceOf(RgMolecule.class, through(rgf, format));
            assertEquals(1, back.getRgroupCount(), format);
            assertEquals(2, back.getRgroupMemberCount(0), format);
            // the member keeps its attachment point
            Molecule member = back.getRgroupMember(0, 1);
            assertEquals(1, member.getAtomCount(), format);
            assertEquals(1, member.getAtom(0).getAttach(), format);
        }
        // through CDXML the attachment points come back as atoms; the R-group file writes them as values
        String again = MolExporter.exportToFormat(through(rgf, "cdxml"), "rgf");
        assertTrue(again.contains("M  APO  1   1   1"), again);
        // an MRV member whose attachment point only its atom's attribute gives
        String mrv = "<?xml version=\"1.0\"?><cml><MDocument><MChemicalStruct><molecule molID=\"m1\"><atomArray>"
                + "<atom id=\"a1\" elementType=\"C\" x2=\"0\" y2=\"0\"/><atom id=\"a2\" elementType=\"R\" rgroupRef=\"1\""
                + " x2=\"1.3\" y2=\"0\"/></atomArray><bondArray><bond id=\"b1\" atomRefs2=\"a1 a2\" order=\"1\"/>"
                + "</bondArray></molecule><Rgroup rgroupID=\"1\"><molecule molID=\"m2\"><atomArray><atom id=\"a3\""
                + " elementType=\"Cl\" attachmentPoint=\"1\" x2=\"0\" y2=\"0\"/></atomArray></molecule></Rgroup>"
                + "</MChemicalStruct></MDocument></cml>";
        Molecule member = assertInstanceOf(RgMolecule.class, read(mrv)).getRgroupMember(0, 0);
        assertEquals(1, member.getAtomCount());
        assertEquals(1, member.getAtom(0).getAttach());
    }

    @Test
    void pdbAtomsStayPresent() throws IOException {
        String pdb = "ATOM      1  N   ALA A   1       1.000   2.000   3.000  1.00 10.00           N\n"
                + "ATOM      2  CA  ALA A   1       2.400   2.000   3.000  1.00 10.00           C\n"
                + "HETATM    3  O   HOH A 101      10.000  10.000  10.000  1.00  0.00           O\nEND\n";
        String out = convert(pdb, "pdb");
        assertTrue(out.contains("   2.400   2.000   3.000  1.00"), out);
        // a hetero residue keeps its name
        assertTrue(out.contains("HETATM    3  O   HOH     1"), out);
    }

    @Test
    void reactionArrowsAreKept() throws IOException {
        String rxn = "$RXN\n\n  test\n\n  1  1\n$MOL\n" + mol("", "C 0 0;O 1.3 0", "1 2 1")
                + "$MOL\n" + mol("", "C 6 0;O 7.3 0", "1 2 2");
        String cdxml = convert(rxn, "cdxml");
        assertTrue(cdxml.contains("<arrow id="), cdxml);
        RxnMolecule back = assertInstanceOf(RxnMolecule.class, read(cdxml));
        assertEquals(1, back.getReactantCount());
        assertEquals(1, back.getProductCount());

        // a single arrow drawn in an MRV document stays an arrow
        String mrv = "<?xml version=\"1.0\"?><cml><MDocument><MChemicalStruct><molecule molID=\"m1\">"
                + "<atomArray><atom id=\"a1\" elementType=\"C\" x2=\"0\" y2=\"0\"/></atomArray></molecule>"
                + "</MChemicalStruct><MPolyline id=\"o2\" headFlags=\"2\"><MPoint x=\"3\" y=\"0\"/>"
                + "<MPoint x=\"6\" y=\"0\"/></MPolyline></MDocument></cml>";
        String again = MolExporter.exportToFormat(through(mrv, "mrv"), "mrv");
        assertTrue(again.contains("headLength="), again);
    }

    @Test
    void agentsGivenCoordinatesDoNotOverlap() throws IOException {
        RxnMolecule rxn = assertInstanceOf(RxnMolecule.class, through("CC(=O)O.CO>[H+].O>CC(=O)OC.O", "rxn"));
        assertEquals(2, rxn.getAgentCount());
        assertTrue(Math.abs(rxn.getAgent(0).getAtom(0).getX() - rxn.getAgent(1).getAtom(0).getX()) > 1,
                MolExporter.exportToFormat(rxn, "cxsmiles"));
    }

    @Test
    void multipleGroupsKeepTheirCopies() throws IOException {
        // propanol with its two middle carbons drawn as a multiple group of one carbon, times 2
        String mul = "mul\n  test\n\n  0  0  0     0  0            999 V3000\nM  V30 BEGIN CTAB\n"
                + "M  V30 COUNTS 4 3 1 0 0\nM  V30 BEGIN ATOM\nM  V30 1 C 0 0 0 0\nM  V30 2 C 1.54 0 0 0\n"
                + "M  V30 3 C 3.08 0 0 0\nM  V30 4 O 4.62 0 0 0\nM  V30 END ATOM\nM  V30 BEGIN BOND\n"
                + "M  V30 1 1 1 2\nM  V30 2 1 2 3\nM  V30 3 1 3 4\nM  V30 END BOND\nM  V30 BEGIN SGROUP\n"
                + "M  V30 1 MUL 1 ATOMS=(2 2 3) MULT=2 PATOMS=(1 2)\nM  V30 END SGROUP\nM  V30 END CTAB\nM  END\n";
        for (String format : new String[] {"mol", "mol:V3", "cxon"}) {
            assertEquals("CCCO\n", MolExporter.exportToFormat(through(mul, format), "smiles"), format);
        }
    }

    @Test
    void queryStructuresGoThroughMrvAndCxon() throws IOException {
        String query = mol("query", "C 0 0;L 1.3 0.75;N 2.6 0", "1 2 5;2 3 6")
                .replace("M  END", "M  ALS   2  2 F O   S   \nM  SUB  1   3   2\nM  END");
        for (String format : new String[] {"mrv", "cxon"}) {
            String v3 = MolExporter.exportToFormat(through(query, format), "mol:V3");
            assertTrue(v3.contains(" [O,S] ") && v3.contains("SUBST=2"), format + v3);
        }
    }

    @Test
    void unmarkedBondsBetweenAromaticRingsAreSingle() throws IOException {
        assertEquals("c1ccccc1-c1ccccc1\n", convert("c1ccccc1c1ccccc1", "smiles"));
        // a ring bond between aromatic atoms stays aromatic
        assertEquals("c1ccc2ccccc2c1\n", convert("c1ccc2ccccc2c1", "smiles"));
    }

    @Test
    void mrvArrowKindsSurviveRepeatedWriting() throws IOException {
        // an equilibrium arrow, read back from MRV written with head flags before the head length
        String mrv = "<?xml version=\"1.0\"?><cml><MDocument><MChemicalStruct><molecule molID=\"m1\">"
                + "<atomArray><atom id=\"a1\" elementType=\"C\" x2=\"0\" y2=\"0\"/></atomArray></molecule>"
                + "</MChemicalStruct><MPolyline id=\"o2\" headFlags=\"16\"><MPoint x=\"3\" y=\"0\"/>"
                + "<MPoint x=\"6\" y=\"0\"/></MPolyline></MDocument></cml>";
        String again = MolExporter.exportToFormat(through(mrv, "mrv"), "mrv");
        assertTrue(again.contains("headFlags=\"16\" headLength="), again);
    }
}
