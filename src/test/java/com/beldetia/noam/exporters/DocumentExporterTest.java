package com.beldetia.noam.exporters;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beldetia.noam.exporters.cambridgesoft.cdxml.CdxmlParameter;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.BondType;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.EnhancedStereo;
import com.beldetia.noam.model.EnhancedStereoType;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.RadicalCenter;
import com.beldetia.noam.model.Reaction;
import com.beldetia.noam.model.bondquery.ReactingCenterType;
import com.beldetia.noam.model.display.NoamFont;
import com.beldetia.noam.model.elements.ElementEnum;
import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.internal.DefaultComponentFactory;
import com.beldetia.noam.model.internal.attacheddata.DefaultAttachedDataFactory;
import com.beldetia.noam.model.internal.graphical.DefaultGraphicalElementFactory;
import com.beldetia.noam.model.text.FormattedText;
import com.beldetia.noam.model.text.Paragraph;
import com.beldetia.noam.tools.geom.NonConvertingFormatSpecifics;
import com.beldetia.noam.tools.geom.PointFactory;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class DocumentExporterTest {

    private final DefaultComponentFactory factory = DefaultComponentFactory.INSTANCE;

    /**
     * Ethanol C-C-O with 2D coordinates.
     */
    private Molecule ethanol(String id) {
        Molecule molecule = factory.createEmptyMolecule(id);
        Atom c1 = factory.createAtom(id + "a1", ElementEnum.CARBON);
        Atom c2 = factory.createAtom(id + "a2", ElementEnum.CARBON);
        Atom o = factory.createAtom(id + "a3", ElementEnum.OXYGEN);
        c1.setLocation(new Point(0.5, 0));
        c2.setLocation(new Point(1.54, 0));
        o.setLocation(new Point(2.31, 1.33));
        List.of(c1, c2, o).forEach(molecule::addAtom);
        molecule.addBond(factory.createBond(id + "b1", c1, c2, BondType.SINGLE));
        molecule.addBond(factory.createBond(id + "b2", c2, o, BondType.SINGLE));
        return molecule;
    }

    private ChemicalDocument ethanolDocument() {
        ChemicalDocument document = factory.createChemicalDocument();
        document.addMolecule(ethanol("m"));
        return document;
    }

    private static Document parseXml(byte[] xml) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    private static List<Element> elements(Document document, String name) {
        NodeList nodes = document.getElementsByTagName(name);
        List<Element> result = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            result.add((Element) nodes.item(i));
        }
        return result;
    }

    @Test
    void cxonIsJsonWithTheAtomsAndAnEscapedTitle() throws Exception {
        ChemicalDocument document = ethanolDocument();
        document.setTitle("say \"hi\"\n\\");
        byte[] cxon = new DocumentExporter(DocumentExporterContext.builder().toCxon().build()).export(document);

        JsonNode json = new ObjectMapper().readTree(cxon);
        assertEquals("1.40.0", json.get("$version").asText());
        assertEquals("https://beldetia.com/schema/cxon/1.40.0/schema.json", json.get("$schema").asText());
        assertEquals("say \"hi\"\n\\", json.get("title").asText());
        JsonNode atoms = json.get("molecules").get(0).get("atoms");
        assertEquals(3, atoms.size());
        assertEquals("O", atoms.get(2).get("symbol").asText());
        assertEquals(2.31, atoms.get(2).get("location").get("x").asDouble());
        assertEquals("SINGLE", json.get("molecules").get(0).get("bonds").get(0).get("type").asText());
    }

    @Test
    void cdxmlHoldsFragmentsAndTheReactionStep() throws Exception {
        ChemicalDocument document = ethanolDocument();
        Molecule reactant = ethanol("r");
        Molecule product = ethanol("p");
        product.getAtomList().get(1).setEnhancedStereo(new EnhancedStereo(EnhancedStereoType.OR).withGroupingId(2));
        Reaction reaction = factory.createEmptyReaction("rx");
        reaction.addReactant(reactant);
        reaction.addProduct(product);
        document.addReaction(reaction);

        Document cdxml = parseXml(new DocumentExporter(DocumentExporterContext.builder().toCdxml().build())
                .export(document));

        List<Element> fragments = elements(cdxml, "fragment");
        assertEquals(3, fragments.size());
        assertEquals(9, elements(cdxml, "n").size());
        assertEquals(6, elements(cdxml, "b").size());
        Element oxygen = elements(cdxml, "n").get(2);
        assertEquals("8", oxygen.getAttribute("Element"));
        assertEquals(oxygen.getAttribute("id"), elements(cdxml, "b").get(1).getAttribute("E"));
        Element step = elements(cdxml, "step").get(0);
        assertEquals(fragments.get(1).getAttribute("id"), step.getAttribute("ReactionStepReactants"));
        assertEquals(fragments.get(2).getAttribute("id"), step.getAttribute("ReactionStepProducts"));
        Element stereoCenter = elements(cdxml, "n").get(7);
        assertEquals("Or", stereoCenter.getAttribute("EnhancedStereoType"));
        assertEquals("2", stereoCenter.getAttribute("EnhancedStereoGroupNum"));
    }

    @Test
    void cdxmlWritesStyledTextAndOvals() throws Exception {
        ChemicalDocument document = factory.createChemicalDocument();
        var graphics = DefaultGraphicalElementFactory.INSTANCE;
        FormattedText text = new FormattedText("a<b&c");
        text.setFont(new NoamFont("Arial", true, false, 12));
        FormattedText sub = new FormattedText("2");
        NoamFont subFont = new NoamFont("Times", 8);
        subFont.setSuperScript(NoamFont.Superscript.SUBSCRIPT);
        sub.setFont(subFont);
        document.addGraphicalElement(graphics.createTextBox("t1",
                new Bounds(new Point(0, 5), new Point(3, 4)), List.of(new Paragraph(List.of(text, sub)))));
        document.addGraphicalElement(graphics.createEllipse("e1", new Bounds(new Point(0, 2), new Point(4, 0))));

        Document cdxml = parseXml(new DocumentExporter(DocumentExporterContext.builder().toCdxml()
                .withParameters(CdxmlParameter.DISABLE_TRANSLATION).build()).export(document));

        List<Element> fonts = elements(cdxml, "font");
        assertEquals(List.of("Arial", "Times"), fonts.stream().map(f -> f.getAttribute("name")).toList());
        List<Element> sections = elements(cdxml, "s");
        assertEquals("a<b&c", sections.get(0).getTextContent());
        assertEquals(fonts.get(0).getAttribute("id"), sections.get(0).getAttribute("font"));
        assertEquals("1", sections.get(0).getAttribute("face"));
        assertEquals("32", sections.get(1).getAttribute("face"));
        assertEquals(fonts.get(1).getAttribute("id"), sections.get(1).getAttribute("font"));
        // Without translation y is only inverted and scaled by 30 / 1.54 points per unit: the ellipse
        // spans x 0..4 and y -2..0 units.
        Element oval = elements(cdxml, "graphic").get(0);
        assertEquals("Oval", oval.getAttribute("GraphicType"));
        assertEquals("38.96 -19.48 0", oval.getAttribute("Center3D"));
        assertEquals("77.92 -19.48 0", oval.getAttribute("MajorAxisEnd3D"));
        assertEquals("38.96 -38.96 0", oval.getAttribute("MinorAxisEnd3D"));
    }

    @Test
    void vmnHasTheChecksumAndAtomLabels() throws Exception {
        DocumentExporter exporter = new DocumentExporter(DocumentExporterContext.builder().toVmn().build());
        byte[] vmn = exporter.export(ethanolDocument());

        // Checksum: (bytes after the 125-byte header - 2 per atom) / 2 + 9, low byte first.
        int checksum = (vmn.length - 125 - 2 * 3) / 2 + 9;
        assertArrayEquals(new byte[] {(byte) (checksum % 256), (byte) (checksum / 256)},
                new byte[] {vmn[0], vmn[1]});
        String content = new String(vmn, StandardCharsets.ISO_8859_1);
        assertTrue(content.startsWith("root", 2));
        assertEquals(2, content.split("C   ", -1).length - 1);
        assertEquals(1, content.split("O   ", -1).length - 1);
        assertEquals(0, exporter.companion(ethanolDocument()).length);
    }

    @Test
    void mrvWritesStereoCareBesideTheCisTransValue() throws Exception {
        Molecule molecule = factory.createEmptyMolecule("m");
        List<Atom> atoms = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            Atom atom = factory.createAtom("a" + (i + 1), ElementEnum.CARBON);
            atom.setLocation(new Point(1.3 * i, i % 2 * 0.75));
            atoms.add(atom);
            molecule.addAtom(atom);
        }
        molecule.addBond(factory.createBond("b1", atoms.get(0), atoms.get(1), BondType.SINGLE));
        Bond doubleBond = factory.createBond("b2", atoms.get(1), atoms.get(2), BondType.CIS_OR_TRANS);
        doubleBond.getQueries().setStereoCare(true);
        molecule.addBond(doubleBond);
        molecule.addBond(factory.createBond("b3", atoms.get(2), atoms.get(3), BondType.SINGLE));
        ChemicalDocument document = factory.createChemicalDocument();
        document.addMolecule(molecule);

        Document mrv = parseXml(new DocumentExporter(DocumentExporterContext.builder().toMrv().build()).export(document));

        assertEquals(List.of("3", "CARE"), elements(mrv, "bondStereo").stream()
                .map(bondStereo -> bondStereo.getAttribute("conventionValue")).toList());
    }

    @Test
    void cdxmlWritesATripletRadicalAsTriplet() throws Exception {
        ChemicalDocument document = ethanolDocument();
        document.getMolecules().get(0).getAtomList().get(1).setRadical(RadicalCenter.DIVALENT_TRIPLET);

        Document cdxml = parseXml(new DocumentExporter(DocumentExporterContext.builder().toCdxml().build())
                .export(document));

        assertEquals("Triplet", elements(cdxml, "n").get(1).getAttribute("Radical"));
    }

    @Test
    void mrvWritesTheNoChangeReactingCenterAsCode2() throws Exception {
        ChemicalDocument document = ethanolDocument();
        document.getMolecules().get(0).getBonds().get(0).getQueries()
                .setReactingCenterType(ReactingCenterType.NO_CHANGE);

        Document mrv = parseXml(new DocumentExporter(DocumentExporterContext.builder().toMrv().build()).export(document));

        assertEquals("2", elements(mrv, "bond").get(0).getAttribute("mrvReactingCenter"));
    }

    @Test
    void mrvWritesAttachedDataOnlyInTheMoleculeOfItsTarget() throws Exception {
        Molecule reactant = ethanol("r");
        Reaction reaction = factory.createEmptyReaction("rx");
        reaction.addReactant(reactant);
        reaction.addProduct(ethanol("p"));
        ChemicalDocument document = factory.createChemicalDocument();
        document.addReaction(reaction);
        document.addAttachedData(DefaultAttachedDataFactory.INSTANCE.create("mass", "12",
                List.of(reactant.getAtomList().get(0))));

        Document mrv = parseXml(new DocumentExporter(DocumentExporterContext.builder().toMrv().build()).export(document));

        List<Element> data = elements(mrv, "molecule").stream()
                .filter(molecule -> "DataSgroup".equals(molecule.getAttribute("role"))).toList();
        assertEquals(1, data.size());
        assertEquals("r", ((Element) data.get(0).getParentNode()).getAttribute("molID"));
    }

    @Test
    void nonConvertingSpecificsInvertAPointOfTheDefaultPointFactoryBackToItsCoordinates() {
        NonConvertingFormatSpecifics specifics = new NonConvertingFormatSpecifics();
        Point point = new PointFactory().create(1.5, 2.5);
        assertEquals(1.5, specifics.getInvertedXCoordinate(point), 1e-9);
        assertEquals(2.5, specifics.getInvertedYCoordinate(point), 1e-9);
    }

    @Test
    void mrvWritesTheMultiCenterAtomAsAStar() throws Exception {
        Molecule molecule = ethanol("m");
        Atom methyl = factory.createAtom("ma4", ElementEnum.CARBON);
        methyl.setLocation(new Point(1.5, 2));
        molecule.addAtom(methyl);
        molecule.addPositionVariationBond(factory.createPositionVariationBond("pv1",
                List.of(molecule.getAtomList().get(0), molecule.getAtomList().get(1)), List.of(methyl), BondType.SINGLE));
        ChemicalDocument document = factory.createChemicalDocument();
        document.addMolecule(molecule);

        Document mrv = parseXml(new DocumentExporter(DocumentExporterContext.builder().toMrv().build()).export(document));

        String center = elements(mrv, "molecule").stream()
                .filter(m -> "MulticenterSgroup".equals(m.getAttribute("role"))).findFirst().orElseThrow()
                .getAttribute("center");
        assertEquals("*", elements(mrv, "atom").stream().filter(atom -> center.equals(atom.getAttribute("id")))
                .findFirst().orElseThrow().getAttribute("elementType"));
    }
}
