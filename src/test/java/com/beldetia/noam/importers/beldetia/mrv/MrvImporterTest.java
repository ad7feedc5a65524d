package com.beldetia.noam.importers.beldetia.mrv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beldetia.noam.exporters.DocumentExporter;
import com.beldetia.noam.exporters.DocumentExporterContext;
import com.beldetia.noam.importers.DocumentImporter;
import com.beldetia.noam.importers.DocumentImporterContext;
import com.beldetia.noam.importers.Importer;
import com.beldetia.noam.importers.exceptions.UnparsableInputException;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.BondType;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.Reaction;
import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.graphical.Arrow;
import com.beldetia.noam.model.graphical.ArrowEndingStyle;
import com.beldetia.noam.model.internal.DefaultComponentFactory;
import com.beldetia.noam.model.internal.graphical.DefaultGraphicalElementFactory;
import com.beldetia.noam.model.elements.ElementEnum;
import com.beldetia.noam.model.graphical.TextBox;
import com.beldetia.noam.model.text.FormattedText;
import com.beldetia.noam.model.text.Paragraph;
import com.beldetia.noam.tools.model.builders.ArrowBuilder;
import com.beldetia.noam.tools.model.builders.ArrowEndBuilder;

import java.nio.charset.StandardCharsets;

import java.util.List;
import java.util.stream.Stream;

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

    private static Molecule molecule(String id, ElementEnum... elements) {
        DefaultComponentFactory factory = DefaultComponentFactory.INSTANCE;
        Molecule molecule = factory.createEmptyMolecule(id);
        for (int i = 0; i < elements.length; i++) {
            Atom atom = factory.createAtom(id + "a" + i, elements[i]);
            atom.setLocation(new Point(1.54 * i, i % 2));
            molecule.addAtom(atom);
            if (i > 0) {
                molecule.addBond(factory.createBond(id + "b" + i, molecule.getAtomList().get(i - 1), atom,
                        i == 1 ? BondType.DOUBLE : BondType.SINGLE));
            }
        }
        return molecule;
    }

    @Test
    void writesAndReadsBackMoleculeReactionAndTextBox() throws Exception {
        DefaultComponentFactory factory = DefaultComponentFactory.INSTANCE;
        ChemicalDocument document = factory.createChemicalDocument();
        Molecule molecule = molecule("m", ElementEnum.CARBON, ElementEnum.CARBON, ElementEnum.ANY_ATOM);
        molecule.getAtomList().get(2).getQueries().setImplicitHydrogenCount(2);
        document.addMolecule(molecule);
        Reaction reaction = factory.createEmptyReaction("rx");
        reaction.addReactant(molecule("r", ElementEnum.CARBON, ElementEnum.OXYGEN));
        reaction.addProduct(molecule("p", ElementEnum.CARBON, ElementEnum.NITROGEN, ElementEnum.CARBON));
        document.addReaction(reaction);
        FormattedText text = new FormattedText("a{b}\\c");
        document.addGraphicalElement(DefaultGraphicalElementFactory.INSTANCE.createTextBox("t1",
                new Bounds(new Point(0, 5), new Point(3, 4)), List.of(new Paragraph(List.of(text)))));

        DocumentExporter exporter = new DocumentExporter(DocumentExporterContext.builder().toMrv().build());
        byte[] mrv = exporter.export(document);
        ChemicalDocument read = new DocumentImporter().importDocument(mrv, DocumentImporterContext.builder().asMrv().build());

        assertEquals(new String(mrv, StandardCharsets.UTF_8), new String(exporter.export(read), StandardCharsets.UTF_8));
        Atom query = read.getMolecules().get(0).getAtomList().get(2);
        assertEquals(ElementEnum.ANY_ATOM, query.getElement());
        assertEquals(2, query.getQueries().getImplicitHydrogenCount().orElseThrow());
        Reaction readReaction = read.getReactions().get(0);
        assertEquals(List.of("C", "O", "C", "N", "C"), Stream.of(readReaction.getReactants(), readReaction.getProducts())
                .flatMap(List::stream).flatMap(Molecule::getAtoms).map(Atom::getSymbol).toList());
        TextBox textBox = (TextBox) read.getGraphicalElements().get(0);
        assertEquals("a{b}\\c", textBox.getParagraphs().get(0).getTexts().get(0).getContent());
    }

    @Test
    void arrowWithAnExplicitHeadEndCopiedToTheTailBuildsATailWithTheHeadStyleAtTheTailLocation() {
        MrvBuilderContext context = new MrvBuilderContext(DefaultComponentFactory.INSTANCE.createChemicalDocument(),
                DocumentImporterContext.builder().asMrv().build());
        ArrowEndBuilder head = new ArrowEndBuilder(context);
        head.setLocation(new Point(6, 0));
        head.setType(ArrowEndingStyle.Type.OPEN);
        ArrowBuilder builder = new ArrowBuilder(context);
        builder.setReferenceId("o1");
        builder.setTailLocation(new Point(3, 0));
        builder.setHead(head);
        builder.copyHeadStyleToTail();
        Arrow arrow = builder.build();
        assertEquals(new Point(3, 0), arrow.getTail().getLocation());
        assertEquals(ArrowEndingStyle.Type.OPEN, arrow.getTail().getStyle().orElseThrow().getType());
    }

    @Test
    void superatomGroupKeepsItsLeftNameBesideItsRightName() throws Exception {
        String mrv = """
                <cml><MDocument><MChemicalStruct><molecule molID="m1">
                <atomArray><atom id="a1" elementType="C" x2="0" y2="0"/>
                <atom id="a2" elementType="C" sgroupRef="sg1" x2="1.54" y2="0"/>
                <atom id="a3" elementType="O" sgroupRef="sg1" x2="2.31" y2="1.33"/>
                <atom id="a4" elementType="O" sgroupRef="sg1" x2="2.31" y2="-1.33"/></atomArray>
                <bondArray><bond id="b1" atomRefs2="a1 a2" order="1"/><bond id="b2" atomRefs2="a2 a3" order="2"/>
                <bond id="b3" atomRefs2="a2 a4" order="1"/></bondArray>
                <molecule id="sg1" role="SuperatomSgroup" title="COOH" leftName="HOOC" rightName="COOH" molID="sg1">
                <AttachmentPointArray><attachmentPoint atom="a2" order="1"/></AttachmentPointArray></molecule>
                </molecule></MChemicalStruct></MDocument></cml>
                """;
        String again = new String(new DocumentExporter(DocumentExporterContext.builder().toMrv().build())
                .export(importer.parse(mrv)), StandardCharsets.UTF_8);
        assertTrue(again.contains("FormattedLabel\" convention=\"atomprop\" dataType=\"xsd:string\">COOH</scalar>"), again);
        assertTrue(again.contains("FormattedLeftLabel\" convention=\"atomprop\" dataType=\"xsd:string\">HOOC</scalar>"), again);
    }
}
