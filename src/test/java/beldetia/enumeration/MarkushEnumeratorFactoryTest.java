package beldetia.enumeration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.sgroup.MulticenterSgroup;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MarkushEnumeratorFactoryTest {

    /** A one-atom R-group member attached at that atom. */
    private static Molecule member(int atno) {
        Molecule m = new Molecule();
        MolAtom a = new MolAtom(atno, 0, 0, 0);
        a.setAttach(1);
        m.add(a);
        return m;
    }

    /** Ethyl-R1 with R1 = OH, NH2 or R2, R2 = F or Cl; plus a carbon/nitrogen atom list. */
    private static RgMolecule markush() {
        Molecule root = new Molecule();
        MolAtom c1 = new MolAtom(6, 0, 0, 0);
        MolAtom c2 = new MolAtom(6, 1.54, 0, 0);
        MolAtom r = new MolAtom(134, 3.08, 0, 0);
        r.setRgroup(1);
        MolAtom list = new MolAtom(128, -1.54, 0, 0);
        list.setList(new int[] {6, 7});
        for (MolAtom a : List.of(c1, c2, r, list)) {
            root.add(a);
        }
        root.add(new MolBond(c1, c2));
        root.add(new MolBond(c2, r));
        root.add(new MolBond(c1, list));
        RgMolecule rg = new RgMolecule(root);
        rg.addRgroup(1, member(8));
        rg.addRgroup(1, member(7));
        Molecule nested = new Molecule();
        MolAtom r2 = new MolAtom(134, 0, 0, 0);
        r2.setRgroup(2);
        r2.setAttach(1);
        nested.add(r2);
        rg.addRgroup(1, nested);
        rg.addRgroup(2, member(9));
        rg.addRgroup(2, member(17));
        return rg;
    }

    private static List<String> formulas(MolEnumerator me) {
        List<String> result = new ArrayList<>();
        while (me.hasMoreElements()) {
            Molecule m = me.nextElement();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < m.getAtomCount(); i++) {
                sb.append(m.getAtom(i).getAtno()).append(' ');
            }
            result.add(sb.toString().trim() + "/" + m.getBondCount());
        }
        return result;
    }

    @Test
    void enumeratesNestedRgroupsAndAtomListsAndCountsThem() throws Exception {
        MarkushEnumeratorFactory factory = new MarkushEnumeratorFactory(8 | 16);
        factory.setEnumCodeNeeded(true);
        List<String> mols = formulas(factory.createEnumerator(markush()));
        // 2 list elements x (OH, NH2, F, Cl)
        assertEquals(8, mols.size());
        List<String> sorted = sortedAtoms(mols);
        java.util.Collections.sort(sorted);
        assertEquals(List.of("6 6 6 17/3", "6 6 6 7/3", "6 6 6 8/3", "6 6 6 9/3",
                "6 6 7 17/3", "6 6 7 7/3", "6 6 7 8/3", "6 6 7 9/3"), sorted);

        ExpansionCounter counter = new ExpansionCounter();
        counter.setMolecule(markush(), null);
        assertEquals(8, counter.countExpansions());
        assertEquals("8", counter.countExpansionsString());

        MolEnumerator first = factory.createEnumerator(markush());
        assertEquals("R1.1,a3.1", first.nextElement().getPropertyObject("Markush code"));
    }

    @Test
    void selectionRestrictsEnumerationAndFilterDropsStructures() throws Exception {
        // only the R atom (union index 2) is enumerated, the atom list stays
        MarkushEnumeratorFactory factory = new MarkushEnumeratorFactory(8 | 16);
        assertEquals(4, formulas(factory.createEnumerator(markush(), new int[] {2})).size());

        factory.setFilter(m -> m.getAtomCount() == 4 && m.getAtom(3).getAtno() != 17);
        assertEquals(3, formulas(factory.createEnumerator(markush(), new int[] {2})).size());

        Molecule plain = new Molecule();
        plain.add(new MolAtom(6));
        assertFalse(new MarkushEnumeratorFactory(8).getFirstEnumeratorClone(plain, 8, "") != null);
    }

    @Test
    void movesAPositionVariationBondToEachRingAtomOfItsGroup() throws Exception {
        Molecule m = new Molecule();
        for (int i = 0; i < 6; i++) {
            m.add(new MolAtom(6, Math.cos(i * Math.PI / 3), Math.sin(i * Math.PI / 3), 0));
        }
        for (int i = 0; i < 6; i++) {
            m.add(new MolBond(m.getAtom(i), m.getAtom((i + 1) % 6), i % 2 == 0 ? 2 : 1));
        }
        MulticenterSgroup mc = new MulticenterSgroup(m);
        for (int i = 0; i < 3; i++) {
            mc.add(m.getAtom(i));
        }
        m.addSgroup(mc, true);
        mc.addCentralAtom();
        MolAtom cl = new MolAtom(17, 2, 1, 0);
        m.add(cl);
        m.add(new MolBond(mc.getCentralAtom(), cl));

        ExpansionCounter counter = new ExpansionCounter();
        counter.setMolecule(m, null);
        assertEquals(3, counter.countExpansions());
        List<Integer> chlorinated = new ArrayList<>();
        MolEnumerator me = new MarkushEnumeratorFactory(2048).createEnumerator(m);
        while (me.hasMoreElements()) {
            Molecule e = me.nextElement();
            assertEquals(7, e.getAtomCount());
            MolAtom c = e.getAtom(e.getAtomCount() - 1).getLigand(0);
            chlorinated.add(e.indexOf(c));
        }
        assertEquals(List.of(0, 1, 2), chlorinated);
    }

    private static List<String> runEnumerator(String... args) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            Enumerator.main(args);
        } finally {
            System.setOut(out);
        }
        return List.of(buffer.toString(StandardCharsets.UTF_8).strip().split("\\R"));
    }

    @Test
    void enumeratorRepeatsLinkNodesAndRepeatingUnits(@TempDir Path dir) throws Exception {
        // C-[C]1-3-O as a link node (CXON), C-[CH(Cl)]1-3-CH2OH as a repeating unit "1-3" (MRV)
        Molecule plain = MolImporter.importMol("CCCO");
        plain.getAtom(1).setLinkNodeDefaultOuters();
        plain.getAtom(1).setMaxRepetitions(3);
        Path cxon = dir.resolve("linknode.cxon");
        Files.writeString(cxon, MolExporter.exportToFormat(plain, "cxon"));
        assertEquals(List.of("3"), runEnumerator(cxon.toString()));
        assertEquals(List.of("CCCO", "CCCCO", "CCCCCO"), runEnumerator(cxon.toString(), "-e", "l"));

        Molecule substituted = MolImporter.importMol("CC(Cl)CO");
        substituted.getAtom(1).setLinkNodeOuterAtom(0, 0);
        substituted.getAtom(1).setLinkNodeOuterAtom(1, 2);
        substituted.getAtom(1).setMaxRepetitions(3);
        Path mrv = dir.resolve("repeatingunit.mrv");
        Files.writeString(mrv, MolExporter.exportToFormat(substituted, "mrv"));
        assertEquals(List.of("3"), runEnumerator(mrv.toString()));
        List<String> products = new ArrayList<>();
        for (String smiles : runEnumerator(mrv.toString(), "-e", "l")) {
            products.add(MolExporter.exportToFormat(MolImporter.importMol(smiles), "smiles:u"));
        }
        List<String> expected = new ArrayList<>();
        for (String smiles : new String[] {"CC(Cl)CO", "CC(Cl)C(Cl)CO", "CC(Cl)C(Cl)C(Cl)CO"}) {
            expected.add(MolExporter.exportToFormat(MolImporter.importMol(smiles), "smiles:u"));
        }
        assertEquals(expected, products);
    }

    @Test
    void rgroupFileAttachmentOrderDecidesWhichLigandTakesWhichPoint(@TempDir Path dir) throws Exception {
        // C-R1-Br, R1 = O(1)-S(2) or N(2)-P(1); M  AAL: Br is the ligand of attachment point 1
        Path input = dir.resolve("aal.mol");
        Files.writeString(input, String.join("\n",
                "$MDL  REV  1",
                "$MOL",
                "$HDR",
                "",
                "  Test",
                "",
                "$END HDR",
                "$CTAB",
                "  3  2  0  0  0  0  0  0  0  0999 V2000",
                "    0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0",
                "    1.5400    0.0000    0.0000 R#  0  0  0  0  0  0  0  0  0  0  0  0",
                "    3.0800    0.0000    0.0000 Br  0  0  0  0  0  0  0  0  0  0  0  0",
                "  1  2  1  0  0  0  0",
                "  2  3  1  0  0  0  0",
                "M  RGP  1   2   1",
                "M  AAL   2  2   3   1   1   2",
                "M  END",
                "$END CTAB",
                "$RGP",
                "  1",
                "$CTAB",
                "  2  1  0  0  0  0  0  0  0  0999 V2000",
                "    0.0000    0.0000    0.0000 O   0  0  0  0  0  0  0  0  0  0  0  0",
                "    1.0000    0.0000    0.0000 S   0  0  0  0  0  0  0  0  0  0  0  0",
                "  1  2  1  0  0  0  0",
                "M  APO  2   1   1   2   2",
                "M  END",
                "$END CTAB",
                "$CTAB",
                "  2  1  0  0  0  0  0  0  0  0999 V2000",
                "    0.0000    0.0000    0.0000 N   0  0  0  0  0  0  0  0  0  0  0  0",
                "    1.0000    0.0000    0.0000 P   0  0  0  0  0  0  0  0  0  0  0  0",
                "  1  2  1  0  0  0  0",
                "M  APO  2   1   2   2   1",
                "M  END",
                "$END CTAB",
                "$END RGP",
                "$END MOL") + "\n");
        // the order is kept when the file is written again (V3000: ATTCHORD)
        Path written = dir.resolve("attchord.mol");
        Files.writeString(written, MolExporter.exportToFormat(MolImporter.importMol(Files.readString(input)), "mol:V3"));
        List<String> expected = new ArrayList<>();
        for (String smiles : new String[] {"CSOBr", "CNPBr"}) {
            expected.add(MolExporter.exportToFormat(MolImporter.importMol(smiles), "smiles:u"));
        }
        for (Path file : List.of(input, written)) {
            List<String> products = new ArrayList<>();
            for (String smiles : runEnumerator(file.toString(), "-e", "r")) {
                products.add(MolExporter.exportToFormat(MolImporter.importMol(smiles), "smiles:u"));
            }
            assertEquals(expected, products, file.toString());
        }
    }

    @Test
    void molfilePositionVariationBondIsEnumerated(@TempDir Path dir) throws Exception {
        // V3000: Cl on one of the ring atoms 1-3 (ENDPTS); read, and written again
        Path input = dir.resolve("pv.mol");
        Files.writeString(input, String.join("\n",
                "",
                "  test",
                "",
                "  0  0  0     0  0            999 V3000",
                "M  V30 BEGIN CTAB",
                "M  V30 COUNTS 8 7 0 0 0",
                "M  V30 BEGIN ATOM",
                "M  V30 1 C 0 1.54 0 0",
                "M  V30 2 C 1.33 0.77 0 0",
                "M  V30 3 C 1.33 -0.77 0 0",
                "M  V30 4 C 0 -1.54 0 0",
                "M  V30 5 C -1.33 -0.77 0 0",
                "M  V30 6 C -1.33 0.77 0 0",
                "M  V30 7 * 0.66 0 0 0",
                "M  V30 8 Cl 2.5 0 0 0",
                "M  V30 END ATOM",
                "M  V30 BEGIN BOND",
                "M  V30 1 2 1 2",
                "M  V30 2 1 2 3",
                "M  V30 3 2 3 4",
                "M  V30 4 1 4 5",
                "M  V30 5 2 5 6",
                "M  V30 6 1 6 1",
                "M  V30 7 1 7 8 ENDPTS=(3 1 2 3) ATTACH=ANY",
                "M  V30 END BOND",
                "M  V30 END CTAB",
                "M  END") + "\n");
        Path written = dir.resolve("written.mol");
        Files.writeString(written, MolExporter.exportToFormat(MolImporter.importMol(Files.readString(input)), "mol"));
        for (Path file : List.of(input, written)) {
            assertEquals(List.of("3"), runEnumerator(file.toString()), file.toString());
            assertEquals(3, runEnumerator(file.toString(), "-e", "m").stream().distinct().count(), file.toString());
        }
    }

    @Test
    void molfileLinkNodeIsEnumerated(@TempDir Path dir) throws Exception {
        // V2000 M  LIN: CH(Cl) repeated 1-3 times between C and CH2OH; read, and written again (LINKNODE)
        Path input = dir.resolve("lin.mol");
        Files.writeString(input, String.join("\n",
                "",
                "  test",
                "",
                "  5  4  0  0  0  0  0  0  0  0999 V2000",
                "    0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0",
                "    1.3300    0.7700    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0",
                "    1.3300    2.3100    0.0000 Cl  0  0  0  0  0  0  0  0  0  0  0  0",
                "    2.6600    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0",
                "    3.9900    0.7700    0.0000 O   0  0  0  0  0  0  0  0  0  0  0  0",
                "  1  2  1  0  0  0  0",
                "  2  3  1  0  0  0  0",
                "  2  4  1  0  0  0  0",
                "  4  5  1  0  0  0  0",
                "M  LIN  1   2   3   1   4",
                "M  END") + "\n");
        Path written = dir.resolve("written.mol");
        Files.writeString(written, MolExporter.exportToFormat(MolImporter.importMol(Files.readString(input)), "mol"));
        for (Path file : List.of(input, written)) {
            assertEquals(List.of("3"), runEnumerator(file.toString()), file.toString());
            List<String> products = runEnumerator(file.toString(), "-e", "l");
            assertEquals(MolExporter.exportToFormat(MolImporter.importMol("CC(Cl)C(Cl)C(Cl)CO"), "smiles:u"),
                    MolExporter.exportToFormat(MolImporter.importMol(products.get(2)), "smiles:u"), file.toString());
        }
    }

    private static List<String> sortedAtoms(List<String> mols) {
        List<String> result = new ArrayList<>();
        for (String s : mols) {
            String[] parts = s.split("/");
            String[] atnos = parts[0].split(" ");
            java.util.Arrays.sort(atnos, java.util.Comparator.comparingInt(Integer::parseInt));
            result.add(String.join(" ", atnos) + "/" + parts[1]);
        }
        return result;
    }

    @Test
    void enumeratorMaxLimitsTheWholeRunOverSeveralInputs(@TempDir Path dir) throws Exception {
        Molecule plain = MolImporter.importMol("CCCO");
        plain.getAtom(1).setLinkNodeDefaultOuters();
        plain.getAtom(1).setMaxRepetitions(3);
        Path cxon = dir.resolve("linknode.cxon");
        Files.writeString(cxon, MolExporter.exportToFormat(plain, "cxon"));
        // -m 2 stops the whole run after two structures; the second input adds none
        assertEquals(List.of("CCCO", "CCCCO"), runEnumerator(cxon.toString(), cxon.toString(), "-e", "l", "-m", "2"));
    }
}
