package com.beldetia.noam.exporters.iupac.inchi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.beldetia.noam.exporters.DocumentExporter;
import com.beldetia.noam.exporters.DocumentExporterContext;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.BondType;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.elements.ElementEnum;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.internal.DefaultComponentFactory;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class InChIExporterTest {

    private static ChemicalDocument ethanol() {
        DefaultComponentFactory factory = DefaultComponentFactory.INSTANCE;
        Molecule molecule = factory.createEmptyMolecule("m");
        Atom c1 = factory.createAtom("a1", ElementEnum.CARBON);
        Atom c2 = factory.createAtom("a2", ElementEnum.CARBON);
        Atom o = factory.createAtom("a3", ElementEnum.OXYGEN);
        c2.setLocation(new Point(1.54, 0));
        o.setLocation(new Point(2.31, 1.33));
        molecule.addAtom(c1);
        molecule.addAtom(c2);
        molecule.addAtom(o);
        molecule.addBond(factory.createBond("b1", c1, c2, BondType.SINGLE));
        molecule.addBond(factory.createBond("b2", c2, o, BondType.SINGLE));
        ChemicalDocument document = factory.createChemicalDocument();
        document.addMolecule(molecule);
        return document;
    }

    private static String export(DocumentExporterContext.Builder builder) throws Exception {
        return new String(new DocumentExporter(builder.build()).export(ethanol()), StandardCharsets.US_ASCII);
    }

    @Test
    void documentGivesInChIAndInChIKey() throws Exception {
        assertEquals("InChI=1S/C2H6O/c1-2-3/h3H,2H2,1H3",
                export(DocumentExporterContext.builder().toInChI().withParameters(InChIParameter.AUX_NONE)));
        assertEquals("LFQSCWFLJHTTHZ-UHFFFAOYSA-N", export(DocumentExporterContext.builder().toInChIKey()));
    }
}
