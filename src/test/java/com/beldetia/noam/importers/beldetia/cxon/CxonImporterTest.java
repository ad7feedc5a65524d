package com.beldetia.noam.importers.beldetia.cxon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beldetia.noam.exporters.DocumentExporter;
import com.beldetia.noam.exporters.DocumentExporterContext;
import com.beldetia.noam.exporters.ExportFlavor;
import com.beldetia.noam.importers.DocumentImporter;
import com.beldetia.noam.importers.DocumentImporterContext;
import com.beldetia.noam.importers.ImportFlavor;
import com.beldetia.noam.io.beldetia.cxon.CxonDisplayDefaults;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.BondType;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.Reaction;
import com.beldetia.noam.model.display.AtomNumberingAlgorithm;
import com.beldetia.noam.model.display.AtomNumberingVisibility;
import com.beldetia.noam.model.display.BondStyle;
import com.beldetia.noam.model.elements.ElementEnum;
import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.graphical.TextBox;
import com.beldetia.noam.model.internal.DefaultAtomNumbering;
import com.beldetia.noam.model.internal.DefaultComponentFactory;
import com.beldetia.noam.model.internal.graphical.DefaultGraphicalElementFactory;
import com.beldetia.noam.model.text.FormattedText;
import com.beldetia.noam.model.text.Paragraph;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class CxonImporterTest {

    private final DefaultComponentFactory factory = DefaultComponentFactory.INSTANCE;

    private Molecule molecule(String id, ElementEnum... elements) {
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
    void readsBackWhatTheExporterWrites() throws Exception {
        ChemicalDocument document = factory.createChemicalDocument();
        document.addMolecule(molecule("m", ElementEnum.CARBON, ElementEnum.CARBON, ElementEnum.OXYGEN));
        Reaction reaction = factory.createEmptyReaction("rx");
        reaction.addReactant(molecule("r", ElementEnum.CARBON, ElementEnum.OXYGEN));
        reaction.addProduct(molecule("p", ElementEnum.CARBON, ElementEnum.NITROGEN, ElementEnum.CARBON));
        document.addReaction(reaction);
        document.addGraphicalElement(DefaultGraphicalElementFactory.INSTANCE.createTextBox("t1",
                new Bounds(new Point(0, 5), new Point(3, 4)),
                List.of(new Paragraph(List.of(new FormattedText("say \"hi\"\n\\"))))));
        document.getDisplayProperties().getBondDisplayProperties().setAnyBond(BondStyle.DASHED);
        DefaultAtomNumbering numbering = new DefaultAtomNumbering();
        numbering.setAlgorithm(AtomNumberingAlgorithm.IUPAC);
        numbering.setVisibility(AtomNumberingVisibility.VISIBLE);
        document.getDisplayProperties().getAtomDisplayProperties().setAtomNumbering(numbering);

        DocumentExporterContext context = DocumentExporterContext.builder().toCxon()
                .withExportFlavor(ExportFlavor.STYLED_DOCUMENT_WITH_DEFAULTS).build();
        context.setDisplayDefaults(new CxonDisplayDefaults(factory));
        DocumentExporter exporter = new DocumentExporter(context);
        byte[] cxon = exporter.export(document);
        ChemicalDocument read = new DocumentImporter().importDocument(cxon, DocumentImporterContext.builder()
                .asCxon().withOptions(ImportFlavor.STYLED_DOCUMENT_WITH_DEFAULTS).build());

        assertEquals(new String(cxon, StandardCharsets.UTF_8), new String(exporter.export(read), StandardCharsets.UTF_8));
        Molecule molecule = read.getMolecules().get(0);
        assertEquals(List.of("C", "C", "O"), molecule.getAtoms().map(Atom::getSymbol).toList());
        assertEquals(3.08, molecule.getAtomList().get(2).getLocation().orElseThrow().getX(), 1e-9);
        assertEquals(List.of(BondType.DOUBLE, BondType.SINGLE), molecule.getBonds().stream().map(Bond::getType).toList());
        Reaction readReaction = read.getReactions().get(0);
        assertEquals(List.of("C", "O", "C", "N", "C"), Stream.of(readReaction.getReactants(), readReaction.getProducts())
                .flatMap(List::stream).flatMap(Molecule::getAtoms).map(Atom::getSymbol).toList());
        TextBox textBox = (TextBox) read.getGraphicalElements().get(0);
        assertEquals("say \"hi\"\n\\", textBox.getParagraphs().get(0).getTexts().get(0).getContent());
    }

    @Test
    void atomWithColorAndStereoLabelLocationIsRead() throws Exception {
        // the exporter writes an atom's color before its stereo label location
        String cxon = "{\"molecules\":[{\"id\":\"m\",\"atoms\":[{\"id\":\"ma0\",\"symbol\":\"C\","
                + "\"location\":{\"x\":0.0,\"y\":0.0,\"z\":0.0}}],\"bonds\":[],\"groups\":[]}],"
                + "\"displayProperties\":{\"atomDisplayProperties\":{\"customized\":[{\"id\":\"ma0\","
                + "\"color\":\"#ff0000\",\"stereoLabelLocation\":{\"x\":0.5,\"y\":0.5,\"z\":0.0}}]}}}";
        ChemicalDocument read = new DocumentImporter().importDocument(cxon.getBytes(StandardCharsets.UTF_8),
                DocumentImporterContext.builder().asCxon().withOptions(ImportFlavor.STYLED_DOCUMENT_WITH_DEFAULTS).build());

        DocumentExporterContext context = DocumentExporterContext.builder().toCxon()
                .withExportFlavor(ExportFlavor.STYLED_DOCUMENT_WITH_DEFAULTS).build();
        context.setDisplayDefaults(new CxonDisplayDefaults(factory));
        String again = new String(new DocumentExporter(context).export(read), StandardCharsets.UTF_8);
        assertTrue(again.contains("{\"id\":\"ma0\",\"color\":\"#ff0000\","
                + "\"stereoLabelLocation\":{\"x\":0.5,\"y\":0.5,\"z\":0.0}}"), again);
    }

    @Test
    void readsBackBackslashFollowedByLetterLiterally() throws Exception {
        ChemicalDocument document = factory.createChemicalDocument();
        document.addGraphicalElement(DefaultGraphicalElementFactory.INSTANCE.createTextBox("t1",
                new Bounds(new Point(0, 5), new Point(3, 4)),
                List.of(new Paragraph(List.of(new FormattedText("C:\\new\\table"))))));
        byte[] cxon = new DocumentExporter(DocumentExporterContext.builder().toCxon().build()).export(document);

        ChemicalDocument read = new DocumentImporter().importDocument(cxon, DocumentImporterContext.builder().asCxon().build());

        TextBox textBox = (TextBox) read.getGraphicalElements().get(0);
        assertEquals("C:\\new\\table", textBox.getParagraphs().get(0).getTexts().get(0).getContent());
    }
}
