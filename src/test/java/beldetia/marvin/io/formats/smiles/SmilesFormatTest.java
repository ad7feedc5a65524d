package beldetia.marvin.io.formats.smiles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolExporter;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.struc.AtomProperty;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.search.vf2.Vf2Search;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class SmilesFormatTest {

    private static String unique(String smiles) throws Exception {
        return MolExporter.exportToFormat(MolImporter.importMol(smiles, "smiles"), "smiles:u").strip();
    }

    @Test
    void uniqueSmilesIsTheSameForTwoAtomOrders() throws Exception {
        // aromatic ring, charges and an isotope; then tetrahedral and cis/trans stereo
        assertEquals(unique("[O-][N+](=O)c1ccc([13CH3])cc1"), unique("c1([13CH3])ccc(cc1)[N+]([O-])=O"));
        assertEquals(unique("C[C@H](N)C(=O)O"), unique("OC(=O)[C@@H](N)C"));
        assertEquals(unique("F/C=C/C=C\\Cl"), unique("Cl\\C=C/C=C/F"));
        // the enantiomer and the cis isomer are written differently
        assertNotEquals(unique("C[C@H](N)C(=O)O"), unique("C[C@@H](N)C(=O)O"));
        assertNotEquals(unique("F/C=C/F"), unique("F/C=C\\F"));
        // written back and read again, the canonical string stays
        String s = unique("OC(=O)[C@@H](N)Cc1c[nH]cn1");
        assertEquals(s, unique(s));
    }

    @Test
    void uniqueSmilesOfRingCisPairIsTheSameForBothMirrorLabellings() throws Exception {
        // cis-4-methylcyclohexanol written with both marks one way and both the other way
        assertEquals(unique("C[C@H]1CC[C@H](CC1)O"), unique("C[C@@H]1CC[C@@H](CC1)O"));
        assertNotEquals(unique("C[C@H]1CC[C@H](CC1)O"), unique("C[C@H]1CC[C@@H](CC1)O"));
        // one of two symmetric centres defined: the other may come first in the input
        assertEquals(unique("C[C@H](O)CC(O)C"), unique("CC(O)C[C@@H](O)C"));
    }

    @Test
    void bracketAtomsKeepChargeIsotopeAndHydrogens() throws Exception {
        Molecule m = MolImporter.importMol("[NH4+].c1cc[nH]c1.[2H]C");
        assertEquals(4, m.getAtom(0).getImplicitHcount());
        assertEquals(1, m.getAtom(0).getCharge());
        assertEquals(1, m.getAtom(4).getImplicitHcount());
        assertEquals(MolBond.AROMATIC, m.getBond(0).getType());
        assertEquals(2, m.getAtom(6).getMassno());
        assertEquals(3, m.getAtom(7).getImplicitHcount());
        assertThrows(MolFormatException.class, () -> MolImporter.importMol("C1CC", "smiles"));
    }

    @Test
    void bracketHydrogenOfAromaticAtomOutlivesAromatization() throws Exception {
        Molecule m = MolImporter.importMol("c1cc[nH]c1");
        m.aromatize(2);
        assertEquals(1, m.getAtom(3).getImplicitHcount());
        assertEquals(unique("c1cc[nH]c1"), MolExporter.exportToFormat(m, "smiles:u").strip());
    }

    @Test
    void cxsmilesKeepsCoordinatesAndName() throws Exception {
        Molecule m = MolImporter.importMol("C/C=C\\C |(0,0,;1,0,;1.5,0.8,;1,1.6,)| cis-butene", "cxsmiles");
        assertEquals(2, m.getDim());
        assertEquals("cis-butene", m.getName());
        assertEquals(1.6, m.getAtom(3).getY(), 1e-9);
        assertEquals(unique("C/C=C\\C"), MolExporter.exportToFormat(m, "smiles:u").strip());
    }

    @Test
    void smartsQueryIsReadAndMatched() throws Exception {
        Molecule acid = MolImporter.importMol("C(=O)[OH]", "smarts");
        assertEquals(1, acid.getAtom(2).getQPropAsInt("H"));
        Molecule list = MolImporter.importMol("[C,N]=O", "smarts");
        assertTrue(list.getAtom(0).isQuery());
        Molecule any = MolImporter.importMol("[#6]~[#7]", "smarts");
        assertEquals(MolBond.ANY, any.getBond(0).getType());

        assertTrue(matches(acid, "CC(=O)O"));
        assertFalse(matches(acid, "CC(=O)OC"));
        assertTrue(matches(list, "CN=O"));
        assertFalse(matches(list, "CS=O"));
        assertTrue(matches(any, "CC#N"));
    }

    @Test
    void heteroAtomQueryIsWrittenToSmartsAsNotCarbonNorHydrogen() throws Exception {
        Molecule q = MolImporter.importMol("q\n  test\n\n  2  1  0  0  0  0  0  0  0  0999 V2000\n"
                + "    0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
                + "    1.5400    0.0000    0.0000 Q   0  0  0  0  0  0  0  0  0  0  0  0\n  1  2  1  0\nM  END\n");
        String smarts = MolExporter.exportToFormat(q, "smarts").strip();
        Molecule back = MolImporter.importMol(smarts, "smarts");
        assertTrue(matches(back, "CO"), smarts);
        assertFalse(matches(back, "CC"), smarts);
    }

    private static boolean matches(Molecule query, String target) throws Exception {
        Vf2Search s = new Vf2Search();
        s.setMolecules(query, MolImporter.importMol(target, "smiles"));
        return s.isMatching();
    }

    @Test
    void smartsAtomQuerifierServiceSetsQueryProperties() {
        MolAtom a = new MolAtom(6);
        new Molecule().add(a);
        SmartsAtomQuerifier.setSMARTS(a, "[N;H1;D2]");
        assertEquals(7, a.getAtno());
        assertEquals(1, a.getQPropAsInt("H"));
        assertEquals(2, a.getQPropAsInt("D"));
    }

    @Test
    void smartsElementsStartingWithAAreReadAsThoseElements() throws Exception {
        assertEquals(13, MolImporter.importMol("[Al]", "smarts").getAtom(0).getAtno());
        assertEquals(33, MolImporter.importMol("[as]", "smarts").getAtom(0).getAtno());
    }

    @Test
    void smartsHydrogenWithAnIsotopeOrAChargeIsHydrogen() throws Exception {
        MolAtom deuterium = MolImporter.importMol("[2H]", "smarts").getAtom(0);
        assertEquals(1, deuterium.getAtno());
        assertEquals(2, deuterium.getMassno());
        assertEquals(1, MolImporter.importMol("[H+]", "smarts").getAtom(0).getAtno());
    }

    @Test
    void missingPropertyOfTheTOptionLeavesAnEmptyColumn() throws Exception {
        Molecule m = MolImporter.importMol("CO", "smiles");
        m.setProperty("b", "2");
        assertEquals("CO\t\t2\n", MolExporter.exportToFormat(m, "smiles:T:a:b"));
    }

    @Test
    void cxsmilesRadicalKindsSurviveExportAndImport() throws Exception {
        AtomProperty.Radical[] kinds = {AtomProperty.Radical.MONOVALENT, AtomProperty.Radical.DIVALENT,
                AtomProperty.Radical.DIVALENT_SINGLET, AtomProperty.Radical.DIVALENT_TRIPLET,
                AtomProperty.Radical.TRIVALENT, AtomProperty.Radical.TRIVALENT_DOUBLET,
                AtomProperty.Radical.TRIVALENT_QUARTET};
        Molecule m = MolImporter.importMol("CCCCCCC", "smiles");
        for (int k = 0; k < kinds.length; k++) {
            m.getAtom(k).setRadicalValue(kinds[k]);
        }
        String cx = MolExporter.exportToFormat(m, "cxsmiles").strip();
        assertTrue(cx.contains("^3:2") && cx.contains("^5:4"), cx);
        Molecule back = MolImporter.importMol(cx, "cxsmiles");
        for (int k = 0; k < kinds.length; k++) {
            assertEquals(kinds[k], back.getAtom(k).getRadicalValue(), cx);
        }
    }

    @Test
    void chiralCentreOfAnEarlierReactionComponentLeavesTheNextComponentAlone() throws Exception {
        RxnMolecule rxn = (RxnMolecule) MolImporter.importMol("CCCC[C@H](N)O.C>>C[C@@H](N)O", "smiles");
        assertEquals(0, rxn.getReactant(1).getAtom(0).getFlags() & MolAtom.PARITY_MASK);
        assertEquals(rxn.getProduct(0).getAtom(1).getFlags() & MolAtom.PARITY_MASK,
                MolImporter.importMol("C[C@@H](N)O", "smiles").getAtom(1).getFlags() & MolAtom.PARITY_MASK);
    }

    @Test
    void reactionSmilesIsReadIntoReaction() throws Exception {
        Molecule m = MolImporter.importMol("CCO.CC(=O)O>[H+]>CCOC(C)=O.O", "smiles");
        RxnMolecule rxn = assertInstanceOf(RxnMolecule.class, m);
        assertEquals(2, rxn.getReactantCount());
        assertEquals(1, rxn.getAgentCount());
        assertEquals(2, rxn.getProductCount());
        assertEquals(3, rxn.getReactant(0).getAtomCount());
        assertEquals("CCO.CC(=O)O>[H+]>CCOC(C)=O.O", MolExporter.exportToFormat(rxn, "smiles").strip());
    }

    @Test
    void smilesFileIsReadLineByLine() throws Exception {
        byte[] b = "CCO ethanol\n\nc1ccccc1 benzene\n".getBytes(StandardCharsets.UTF_8);
        try (MolImporter mi = new MolImporter(new ByteArrayInputStream(b), "smiles")) {
            assertEquals("ethanol", mi.read().getName());
            Molecule benzene = mi.read();
            assertEquals(6, benzene.getAtomCount());
            assertEquals("benzene", benzene.getName());
            assertEquals(null, mi.read());
        }
    }
}
