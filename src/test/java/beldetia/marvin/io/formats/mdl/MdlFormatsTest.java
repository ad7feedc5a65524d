package beldetia.marvin.io.formats.mdl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolExporter;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.formats.MolInputStream;
import beldetia.marvin.io.MolExportException;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;
import beldetia.struc.StereoConstants;
import beldetia.struc.sgroup.AttachmentPoint;
import beldetia.struc.sgroup.SuperatomSgroup;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

class MdlFormatsTest {

    /** Acetate with a 13C methyl carbon and a wedged hydrogen, in V2000. */
    private static final String ACETATE = """
            acetate
              test      0101250000 2D

              5  4  0  0  0  0  0  0  0  0999 V2000
                0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0
                1.2990    0.7500    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0
                2.5981    0.0000    0.0000 O   0  5  0  0  0  0  0  0  0  0  0  0
                1.2990    2.2500    0.0000 O   0  0  0  0  0  0  0  0  0  0  0  0
               -1.0000   -1.0000    0.0000 H   0  0  0  0  0  0  0  0  0  0  0  0
              1  2  1  0  0  0  0
              2  3  1  0  0  0  0
              2  4  2  0  0  0  0
              1  5  1  1  0  0  0
            M  CHG  1   3  -1
            M  ISO  1   1  13
            M  END
            """;

    private static void assertAcetate(Molecule m) {
        assertEquals("acetate", m.getName());
        assertEquals(5, m.getAtomCount());
        assertEquals(4, m.getBondCount());
        assertEquals(2, m.getDim());
        assertEquals(8, m.getAtom(2).getAtno());
        assertEquals(-1, m.getAtom(2).getCharge());
        assertEquals(13, m.getAtom(0).getMassno());
        assertEquals(2.5981, m.getAtom(2).getX(), 1e-4);
        assertEquals(2.25, m.getAtom(3).getY(), 1e-4);
        assertEquals(MolBond.DOUBLE, m.getBond(2).getType());
        assertEquals(MolBond.UP, m.getBond(3).getFlags() & MolBond.STEREO1_MASK);
    }

    @Test
    void molfileIsReadAndWrittenBackInBothVersions() throws Exception {
        Molecule m = MolImporter.importMol(ACETATE, "mol");
        assertAcetate(m);
        assertAcetate(MolImporter.importMol(MolExporter.exportToFormat(m, "mol")));
        String v3 = MolExporter.exportToFormat(m, "mol:V3");
        assertTrue(v3.contains("V3000") && v3.contains("CHG=-1") && v3.contains("MASS=13"), v3);
        assertAcetate(MolImporter.importMol(v3));
    }

    @Test
    void reactingCentreMarksKeepTheirMeaning() throws Exception {
        // molfile marks 4 (make or break), -1 (not centre), 2 (no change) on the acetate bonds
        String marked = ACETATE.replace("  1  2  1  0  0  0  0", "  1  2  1  0  0  0  4")
                .replace("  2  3  1  0  0  0  0", "  2  3  1  0  0  0 -1")
                .replace("  2  4  2  0  0  0  0", "  2  4  2  0  0  0  2");
        for (String format : new String[] {"mol", "mol:V3"}) {
            Molecule m = MolImporter.importMol(marked, "mol");
            m = MolImporter.importMol(MolExporter.exportToFormat(m, format));
            assertEquals(0x2000, m.getBond(0).getFlags() & MolBond.REACTING_CENTER_MASK, format);
            assertEquals(0x5000, m.getBond(1).getFlags() & MolBond.REACTING_CENTER_MASK, format);
            assertEquals(0x6000, m.getBond(2).getFlags() & MolBond.REACTING_CENTER_MASK, format);
        }
    }

    @Test
    void formatIsRecognizedFromContentAndUnknownNamesAreRefused() throws Exception {
        try (MolImporter mi = new MolImporter(new ByteArrayInputStream(
                ACETATE.getBytes(StandardCharsets.UTF_8)))) {
            assertEquals("mol", mi.getFormat());
            assertAcetate(mi.read());
            assertNull(mi.read());
        }
        assertThrows(MolFormatException.class, () -> MolImporter.importMol(ACETATE, "nosuchformat"));
        assertThrows(MolExportException.class, () -> new MolExporter(new ByteArrayOutputStream(), "nosuchformat"));
    }

    @Test
    void sdfRecordsAndDataFieldsAreReadOneByOneAndWrittenBack() throws Exception {
        String sdf = ACETATE + "> <ID>\nA-1\n\n> <NOTE>\ntwo\nlines\n\n$$$$\n"
                + ACETATE.replace("acetate", "second") + "> <ID>\nA-2\n\n$$$$\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (MolImporter mi = new MolImporter(new ByteArrayInputStream(sdf.getBytes(StandardCharsets.UTF_8)), "sdf");
             MolExporter me = new MolExporter(out, "sdf")) {
            Molecule first = mi.read();
            assertAcetate(first);
            assertEquals("A-1", first.getProperty("ID"));
            assertEquals("two\nlines", first.getProperty("NOTE"));
            Molecule second = mi.read();
            assertEquals("second", second.getName());
            assertEquals("A-2", second.getProperty("ID"));
            assertNull(mi.read());
            me.write(first);
            me.write(second);
        }
        try (MolImporter mi = new MolImporter(new ByteArrayInputStream(out.toByteArray()))) {
            assertEquals("sdf", mi.getFormat());
            Molecule first = mi.read();
            assertAcetate(first);
            assertEquals("two\nlines", first.getProperty("NOTE"));
            assertEquals("A-2", mi.read().getProperty("ID"));
            assertNull(mi.read());
        }
    }

    @Test
    void reactionIsReadFromRxnAndWrittenBackInV3000() throws Exception {
        String mol = ACETATE.substring(ACETATE.indexOf('\n') + 1);
        String rxn = "$RXN\nester hydrolysis\n  test\n\n  1  1\n$MOL\nreactant\n" + mol
                + "$MOL\nproduct\n" + mol;
        Molecule m = MolImporter.importMol(rxn);
        RxnMolecule r = assertInstanceOf(RxnMolecule.class, m);
        assertEquals(1, r.getReactantCount());
        assertEquals(1, r.getProductCount());
        assertEquals(5, r.getProduct(0).getAtomCount());
        assertEquals(-1, r.getReactant(0).getAtom(2).getCharge());
        RxnMolecule back = assertInstanceOf(RxnMolecule.class,
                MolImporter.importMol(MolExporter.exportToFormat(r, "rxn:V3")));
        assertEquals(1, back.getReactantCount());
        assertEquals(4, back.getProduct(0).getBondCount());
        assertThrows(MolExportException.class, () -> MolExporter.exportToFormat(r.getReactant(0).clone(), "rxn"));
    }

    @Test
    void rgroupFileKeepsRootMembersAndAttachments() throws Exception {
        RgMolecule rg = new RgMolecule();
        Molecule root = rg.getRoot();
        MolAtom c = new MolAtom(6);
        MolAtom r1 = new MolAtom(134);
        r1.setRgroup(1);
        root.add(c);
        root.add(r1);
        root.add(new MolBond(c, r1));
        Molecule member = new Molecule();
        MolAtom n = new MolAtom(7);
        n.setAttach(1);
        member.add(n);
        rg.addRgroup(1, member);
        rg.setRestH(0);
        for (String fmt : new String[] {"rgf", "mol:V3"}) {
            RgMolecule back = assertInstanceOf(RgMolecule.class,
                    MolImporter.importMol(MolExporter.exportToFormat(rg, fmt)), fmt);
            assertEquals(1, back.getRgroupCount(), fmt);
            assertEquals(1, back.getRoot().getAtom(1).getRgroup(), fmt);
            assertEquals(1, back.getRgroupMember(0, 0).getAtom(0).getAttach(), fmt);
            assertTrue(back.isRestH(0), fmt);
        }
    }

    @Test
    void v3000ValueEndingInHyphenDoesNotSwallowTheNextLine() throws Exception {
        String v3 = MolExporter.exportToFormat(MolImporter.importMol("""
                carboxylate
                  test

                  0  0  0     0  0            999 V3000
                M  V30 BEGIN CTAB
                M  V30 COUNTS 4 3 2 0 0
                M  V30 BEGIN ATOM
                M  V30 1 N 0 0 0 0
                M  V30 2 C 1.54 0 0 0
                M  V30 3 O 2.31 1.33 0 0
                M  V30 4 O 2.31 -1.33 0 0 CHG=-1
                M  V30 END ATOM
                M  V30 BEGIN BOND
                M  V30 1 1 1 2
                M  V30 2 2 2 3
                M  V30 3 1 2 4
                M  V30 END BOND
                M  V30 BEGIN SGROUP
                M  V30 1 SUP 1 ATOMS=(3 2 3 4) LABEL="CO2-"
                M  V30 2 DAT 2 ATOMS=(1 1) FIELDNAME=pKa FIELDDATA=9.7
                M  V30 END SGROUP
                M  V30 END CTAB
                M  END
                """), "mol:V3");
        Molecule back = MolImporter.importMol(v3);
        assertEquals(2, back.getSgroupCount(), v3);
        assertEquals("CO2-", back.getSgroup(0).getSubscript());
    }

    @Test
    void aromaticNitrogenKeepsItsHydrogen() throws Exception {
        for (String smiles : new String[] {"c1cc[nH]c1", "c1ccc2c(c1)[nH]c1ccccc12"}) {
            Molecule m = MolImporter.importMol(smiles, "smiles");
            for (String format : new String[] {"mol", "mol:V3"}) {
                String mol = MolExporter.exportToFormat(m, format);
                assertEquals(m.getFormula(), MolImporter.importMol(mol).getFormula(), mol);
            }
        }
    }

    @Test
    void absoluteStereoGroupIsReadBack() throws Exception {
        Molecule m = MolImporter.importMol("C[C@H](F)[C@@H](C)Cl |a:1,&2:3|", "cxsmiles");
        String v3 = MolExporter.exportToFormat(m, "mol");
        assertTrue(v3.contains("MDLV30/STEABS"), v3);
        Molecule back = MolImporter.importMol(v3);
        assertEquals(StereoConstants.STGRP_ABS, back.getAtom(1).getStereoGroupType());
        assertEquals(StereoConstants.STGRP_AND, back.getAtom(3).getStereoGroupType());
        assertEquals(2, back.getAtom(3).getStereoGroupNumber());
    }

    @Test
    void reactionDataFieldsGoThroughRdf() throws Exception {
        Molecule r = MolImporter.importMol("CCO>>CC=O oxidation", "smiles");
        r.setProperty("YIELD", "85%");
        Molecule back = MolImporter.importMol(MolExporter.exportToFormat(r, "rdf"));
        assertInstanceOf(RxnMolecule.class, back);
        assertEquals("85%", back.getPropertyObject("YIELD"));
    }

    @Test
    void superatomAttachmentPointIsWrittenAsSapAndReadBack() throws Exception {
        Molecule m = MolImporter.importMol("""
                <cml><MDocument><MChemicalStruct><molecule molID="m1"><atomArray>
                <atom id="a1" elementType="C" x2="0" y2="0"/><atom id="a2" elementType="C" x2="1.3" y2="0.8"/>
                <atom id="a3" elementType="C" sgroupRef="sg1" sgroupAttachmentPoint="1" x2="2.6" y2="0"/>
                <atom id="a4" elementType="O" sgroupRef="sg1" x2="2.6" y2="-1.5"/>
                <atom id="a5" elementType="O" sgroupRef="sg1" x2="3.9" y2="0.8"/></atomArray><bondArray>
                <bond id="b1" atomRefs2="a1 a2" order="1"/><bond id="b2" atomRefs2="a2 a3" order="1"/>
                <bond id="b3" atomRefs2="a3 a4" order="2"/><bond id="b4" atomRefs2="a3 a5" order="1"/></bondArray>
                <molecule id="sg1" role="SuperatomSgroup" title="COOH" molID="m2"><AttachmentPointArray>
                <attachmentPoint atom="a3" order="1" bond="b2"/></AttachmentPointArray></molecule>
                </molecule></MChemicalStruct></MDocument></cml>
                """, "mrv");
        for (String fmt : new String[] {"mol", "mol:V3"}) {
            String mol = MolExporter.exportToFormat(m, fmt);
            assertTrue(!mol.contains("APO") && !mol.contains("ATTCHPT")
                    && (mol.contains("M  SAP   1  1   3   2  1") || mol.contains("SAP=(3 3 2 1)")), mol);
            Molecule back = MolImporter.importMol(mol);
            AttachmentPoint ap = ((SuperatomSgroup) back.getSgroup(0)).getAttachmentPoint(1);
            assertEquals(back.getAtom(2), ap.getAtom(), mol);
            assertEquals(back.getBond(1), ap.getBond(), mol);
        }
    }

    @Test
    void rdfileReadByTheModuleItselfGivesEveryRecord() throws Exception {
        String rdf = "$RDFILE 1\n$DATM    01/01/25 00:00\n$MFMT\n" + ACETATE + "$DTYPE ID\n$DATUM A-1\n"
                + "$MFMT\n" + ACETATE.replace("acetate", "second");
        MolImport imp = new MolImport();
        imp.initMolImport(new MolInputStream(new ByteArrayInputStream(rdf.getBytes(StandardCharsets.UTF_8)), "rdf"));
        Molecule first = new Molecule();
        assertTrue(imp.readMol(first));
        assertAcetate(first);
        Molecule second = new Molecule();
        assertTrue(imp.readMol(second));
        assertEquals("second", second.getName());
    }

    @Test
    void rdfRecordWithoutStructureInTheMiddleIsAnErrorNotTheEnd() throws Exception {
        String rdf = "$RDFILE 1\n$DATM    01/01/25 00:00\n$MFMT\n" + ACETATE
                + "$MFMT\n$DTYPE ID\n$DATUM B-2\n$MFMT\n" + ACETATE.replace("acetate", "third");
        try (MolImporter mi = new MolImporter(new ByteArrayInputStream(rdf.getBytes(StandardCharsets.UTF_8)), "rdf")) {
            assertAcetate(mi.read());
            assertThrows(MolFormatException.class, mi::read);
            assertEquals("third", mi.read().getName());
        }
    }
}
