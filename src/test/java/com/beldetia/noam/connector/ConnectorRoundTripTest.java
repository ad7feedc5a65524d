package com.beldetia.noam.connector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.noam.connector.ccltonoam.CclToNoamConverterFactory;
import com.beldetia.noam.connector.noamtoccl.NoamDocumentConverter;
import com.beldetia.noam.exporters.DocumentExporterContext;
import com.beldetia.noam.importers.DocumentImporterContext;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.homology.HomologyName;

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
}
