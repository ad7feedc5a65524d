package com.beldetia.noam.importers.beldetia.mrv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.beldetia.noam.importers.Importer;
import com.beldetia.noam.importers.exceptions.UnparsableInputException;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.BondType;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.elements.ElementEnum;
import com.beldetia.noam.model.graphical.TextBox;
import com.beldetia.noam.model.text.FormattedText;

import java.util.List;

import org.junit.jupiter.api.Test;

class MrvImporterTest {

    private static final String MRV = """
            <?xml version="1.0" encoding="UTF-8"?>
            <cml xmlns="http://www.beldetia.com" version="BeldeTia file format v18.11.0">
            <MDocument>
                <MChemicalStruct>
                    <molecule title="ethenol" molID="m1">
                        <atomArray>
                            <atom id="a1" elementType="C" x2="0.0000" y2="0.0000"/>
                            <atom id="a2" elementType="C" x2="1.5400" y2="0.0000"/>
                            <atom id="a3" elementType="C" mrvQueryProps="A:h2" x2="2.3100" y2="1.3337"/>
                        </atomArray>
                        <bondArray>
                            <bond id="b1" atomRefs2="a1 a2" order="2"/>
                            <bond id="b2" atomRefs2="a2 a3" order="1"/>
                        </bondArray>
                    </molecule>
                </MChemicalStruct>
                <MTextBox id="o1" halign="LEFT" valign="TOP">
                    <Field name="text"><![CDATA[{bold}Hello]]></Field>
                    <MPoint x="0.0000" y="0.0000"/>
                    <MPoint x="1.0000" y="0.0000"/>
                    <MPoint x="1.0000" y="-1.0000"/>
                    <MPoint x="0.0000" y="-1.0000"/>
                </MTextBox>
            </MDocument>
            </cml>
            """;

    private final Importer importer = new MrvImporterFactory().getImporter();

    @Test
    void readsMoleculeQueryAtomAndTextBox() {
        ChemicalDocument document = importer.parse(MRV);

        Molecule molecule = document.getMolecules().get(0);
        List<Atom> atoms = molecule.getAtoms().toList();
        assertEquals(3, atoms.size());
        assertEquals(1.54, atoms.get(1).getLocation().orElseThrow().getX(), 1e-9);
        assertEquals(ElementEnum.ANY_ATOM, atoms.get(2).getElement());
        assertEquals(2, atoms.get(2).getQueries().getImplicitHydrogenCount().orElseThrow());
        assertEquals(BondType.DOUBLE, molecule.getBondOf(atoms.get(0), atoms.get(1)).orElseThrow().getType());

        TextBox textBox = (TextBox) document.getGraphicalElements().get(0);
        FormattedText text = textBox.getParagraphs().get(0).getTexts().get(0);
        assertEquals("Hello", text.getContent());
        assertEquals(true, text.getFont().orElseThrow().getBold().orElseThrow());
    }

    @Test
    void rejectsInputThatIsNoMrv() {
        assertThrows(UnparsableInputException.class, () -> importer.parse("<chemical/>"));
    }
}
