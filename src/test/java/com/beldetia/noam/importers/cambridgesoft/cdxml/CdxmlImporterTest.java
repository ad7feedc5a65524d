package com.beldetia.noam.importers.cambridgesoft.cdxml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.BondType;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.graphical.GraphicalElement;

import java.util.List;

import org.junit.jupiter.api.Test;

class CdxmlImporterTest {

    private static final String CDXML = """
            <?xml version="1.0" encoding="UTF-8" ?>
            <!DOCTYPE CDXML SYSTEM "http://www.cambridgesoft.com/xml/cdxml.dtd" >
            <CDXML BondLength="30" LabelFont="3" LabelSize="10">
            <colortable><color r="1" g="1" b="1"/><color r="0" g="0" b="0"/></colortable>
            <fonttable><font id="3" charset="iso-8859-1" name="Arial"/></fonttable>
            <page id="1" BoundingBox="0 0 540 720">
            <fragment id="2">
            <n id="3" p="100 100"/>
            <n id="4" p="130 100" Element="8" Charge="-1"/>
            <b id="5" B="3" E="4" Order="2"/>
            </fragment>
            <t id="6" p="50 300" BoundingBox="50 290 120 305"><s font="3" size="12" face="1">A &amp; B</s></t>
            <graphic id="7" BoundingBox="200 200 210 210" GraphicType="Symbol" SymbolType="Plus"/>
            <graphic id="8" BoundingBox="300 200 310 210" GraphicType="Orbital" OrbitalType="s"/>
            </page>
            </CDXML>
            """;

    @Test
    void readsFragmentTextAndGraphics() {
        ChemicalDocument document = new CdxmlImporterFactory().getImporter().parse(CDXML);

        Molecule molecule = document.getMolecules().get(0);
        List<Atom> atoms = molecule.getAtomList();
        assertEquals(List.of("C", "O"), atoms.stream().map(Atom::getSymbol).toList());
        assertEquals(-1, atoms.get(1).getCharge().orElse(0));
        assertEquals(1.54, atoms.get(1).getLocation().orElseThrow().getX() - atoms.get(0).getLocation().orElseThrow().getX(), 1e-9);
        assertEquals(BondType.DOUBLE, molecule.getBonds().get(0).getType());
        List<GraphicalElement> graphics = document.getGraphicalElements();
        assertEquals(List.of("DefaultTextBox", "DefaultPlusSign"), graphics.stream().map(g -> g.getClass().getSimpleName()).toList());
    }
}
