package com.beldetia.noam.connector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.noam.connector.ccltonoam.CclToNoamConverterFactory;
import com.beldetia.noam.connector.noamtoccl.NoamDocumentConverter;
import com.beldetia.noam.exporters.DocumentExporterContext;
import com.beldetia.noam.importers.DocumentImporterContext;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.homology.HomologyName;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class ConnectorRoundTripTest {

    /** Acetate: C-C(=O)-O(-1), with 2D coordinates. */
    private static Molecule acetate() {
        Molecule m = new Molecule();
        MolAtom c1 = new MolAtom(6, 0, 0, 0);
        MolAtom c2 = new MolAtom(6, 1.54, 0, 0);
        MolAtom o1 = new MolAtom(8, 2.31, 1.33, 0);
        MolAtom o2 = new MolAtom(8, 2.31, -1.33, 0);
        o2.setCharge(-1);
        for (MolAtom a : new MolAtom[] {c1, c2, o1, o2}) {
            m.add(a);
        }
        m.add(new MolBond(c1, c2));
        m.add(new MolBond(c2, o1, 2));
        m.add(new MolBond(c2, o2));
        return m;
    }

    private static ChemicalDocument toNoam(Molecule m) {
        return new CclToNoamConverterFactory().getCclDocumentConverter().convert(new MDocument(m));
    }

    private static void assertSameStructure(Molecule expected, Molecule actual) {
        assertEquals(expected.getAtomCount(), actual.getAtomCount());
        assertEquals(expected.getBondCount(), actual.getBondCount());
        for (int i = 0; i < expected.getAtomCount(); i++) {
            assertEquals(expected.getAtom(i).getAtno(), actual.getAtom(i).getAtno());
            assertEquals(expected.getAtom(i).getCharge(), actual.getAtom(i).getCharge());
            assertEquals(expected.getAtom(i).getX(), actual.getAtom(i).getX(), 1e-6);
        }
        for (int i = 0; i < expected.getBondCount(); i++) {
            assertEquals(expected.getBond(i).getType(), actual.getBond(i).getType());
        }
    }

    @Test
    void moleculeSurvivesConversionAndMrvRoundTrip() throws Exception {
        Molecule m = acetate();

        MDocument back = new NoamDocumentConverter().convert(toNoam(m));
        assertSameStructure(m, (Molecule) back.getMainMoleculeGraph());

        byte[] mrv = new NOAMExporter().export(toNoam(m), DocumentExporterContext.builder().toMrv().build());
        MDocument read = new NOAMImporter().importDocument(mrv, DocumentImporterContext.builder().asMrv().build());
        assertSameStructure(m, (Molecule) read.getMainMoleculeGraph());
    }

    @Test
    void reactionKeepsReactantsAndProducts() {
        RxnMolecule rxn = new RxnMolecule();
        Molecule reactant = acetate();
        Molecule product = new Molecule();
        product.add(new MolAtom(7, 8, 0, 0));
        rxn.addComponent(reactant, 0);
        rxn.addComponent(product, 1);
        rxn.getReactionArrow(true);

        MDocument back = new NoamDocumentConverter().convert(toNoam(rxn));

        RxnMolecule read = assertInstanceOf(RxnMolecule.class, back.getMainMoleculeGraph());
        assertEquals(1, read.getReactantCount());
        assertEquals(1, read.getProductCount());
        assertSameStructure(reactant, read.getReactant(0));
        assertEquals(7, read.getProduct(0).getAtom(0).getAtno());
    }

    @Test
    void homologyAliasBecomesNoamHomology() {
        Molecule m = new Molecule();
        MolAtom pseudo = new MolAtom(136, 0, 0, 0);
        pseudo.setAliasstr("CarbonTree");
        m.add(pseudo);

        ChemicalDocument noam = toNoam(m);

        assertEquals(HomologyName.CARBON_CHAIN, noam.getMolecules().get(0).getAtomList().get(0).getHomology().orElseThrow());
        Molecule back = (Molecule) new NoamDocumentConverter().convert(noam).getMainMoleculeGraph();
        assertEquals("CarbonTree", back.getAtom(0).getAliasstr());
    }

    @Test
    void rAtomWithoutReferenceKeepsItsOwnRgroup() throws Exception {
        // R1 and R2 are defined, R3 is not, and the last R atom names no R-group
        String mrv = "<cml><MDocument><MChemicalStruct><molecule molID=\"m1\"><atomArray>"
                + "<atom id=\"a1\" elementType=\"C\" x2=\"0\" y2=\"0\"/>"
                + "<atom id=\"a2\" elementType=\"R\" rgroupRef=\"1\" x2=\"1.5\" y2=\"0\"/>"
                + "<atom id=\"a3\" elementType=\"R\" rgroupRef=\"2\" x2=\"-1.5\" y2=\"0\"/>"
                + "<atom id=\"a4\" elementType=\"R\" rgroupRef=\"3\" x2=\"0\" y2=\"1.5\"/>"
                + "<atom id=\"a5\" elementType=\"R\" x2=\"0\" y2=\"-1.5\"/></atomArray><bondArray>"
                + "<bond id=\"b1\" atomRefs2=\"a1 a2\" order=\"1\"/><bond id=\"b2\" atomRefs2=\"a1 a3\" order=\"1\"/>"
                + "<bond id=\"b3\" atomRefs2=\"a1 a4\" order=\"1\"/><bond id=\"b4\" atomRefs2=\"a1 a5\" order=\"1\"/>"
                + "</bondArray></molecule>"
                + "<Rgroup rgroupID=\"1\"><molecule molID=\"m2\"><atomArray>"
                + "<atom id=\"a1\" elementType=\"Cl\" attachmentPoint=\"1\" x2=\"0\" y2=\"0\"/></atomArray></molecule></Rgroup>"
                + "<Rgroup rgroupID=\"2\"><molecule molID=\"m3\"><atomArray>"
                + "<atom id=\"a1\" elementType=\"Br\" attachmentPoint=\"1\" x2=\"0\" y2=\"0\"/></atomArray></molecule></Rgroup>"
                + "</MChemicalStruct></MDocument></cml>";

        MDocument read = new NOAMImporter().importDocument(mrv.getBytes(StandardCharsets.UTF_8),
                DocumentImporterContext.builder().asMrv().build());

        Molecule root = assertInstanceOf(RgMolecule.class, read.getMainMoleculeGraph()).getRoot();
        assertEquals(3, root.getAtom(3).getRgroup());
        assertNotEquals(3, root.getAtom(4).getRgroup());
    }

    @Test
    void stereoCareKeepsTheWedgeOfTheBond() {
        Molecule m = acetate();
        int stereo = MolBond.STEREO_MASK | MolBond.STEREO_CARE;
        m.getBond(0).setFlags(MolBond.UP | MolBond.STEREO_CARE, stereo);

        Molecule back = (Molecule) new NoamDocumentConverter().convert(toNoam(m)).getMainMoleculeGraph();

        assertEquals(MolBond.UP | MolBond.STEREO_CARE, back.getBond(0).getFlags() & stereo);
    }
}
