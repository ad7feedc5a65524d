/*
 * Converts a ChemicalDocument into an MDocument, either into a new document or by filling one the
 * caller passes in. The two-argument convert stores a Mediator in a field; the Mediator holds both
 * documents, and every later step and private helper reads from it. The steps run in this order:
 * document title and GUI/display settings; molecules, Markush structures and reactions fused into
 * one main molecule graph; per-atom and per-bond custom display settings applied through atom and
 * bond sets; graphical elements and group brackets; removal of "NOAM:" properties; then electrons,
 * electron flows and group charge locations. The per-atom and per-bond steps walk
 * mediator.mappedNoamAtoms() and mappedNoamBonds(), so they come after the mediator.get calls for
 * all structures. The field is replaced on each call, so an instance works on one document pair at
 * a time.
 */
package com.beldetia.noam.connector.noamtoccl;

import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.NoStructure;
import beldetia.struc.graphics.MBracket;
import beldetia.struc.graphics.MFont;
import beldetia.struc.prop.MBooleanProp;
import beldetia.struc.prop.MDoubleProp;
import beldetia.struc.prop.MIntegerProp;
import beldetia.struc.prop.MStringProp;

import com.beldetia.noam.connector.InPlaceConverter;
import com.beldetia.noam.connector.MarvinProperty;
import com.beldetia.noam.exporters.beldetia.mrv.ShortTeXGenerator;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.MarkushStructure;
import com.beldetia.noam.model.MoleculeNature;
import com.beldetia.noam.model.Reaction;
import com.beldetia.noam.model.display.AtomDisplayProperties;
import com.beldetia.noam.model.display.BondDisplayProperties;
import com.beldetia.noam.model.display.ChargeDisplayFlavor;
import com.beldetia.noam.model.display.CustomAtomDisplayProperties;
import com.beldetia.noam.model.display.CustomBondDisplayProperties;
import com.beldetia.noam.model.display.CustomDisplayProperties;
import com.beldetia.noam.model.display.CustomGroupDisplayProperties;
import com.beldetia.noam.model.display.CustomMoleculeDisplayProperties;
import com.beldetia.noam.model.display.DisplayCharge;
import com.beldetia.noam.model.display.DisplayProperties;
import com.beldetia.noam.model.display.MoleculeDisplayProperties;
import com.beldetia.noam.model.display.NoamFont;
import com.beldetia.noam.model.electron.Electron;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.graphical.Bracket;
import com.beldetia.noam.model.graphical.Color;
import com.beldetia.noam.model.graphical.GraphicalElement;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NoamDocumentConverter implements InPlaceConverter<ChemicalDocument, MDocument> {

    private static final Logger LOGGER = LoggerFactory.getLogger(NoamDocumentConverter.class);


    /**
     * Key for the optional save-properties flag in the GUI property container. It is
     * package-private, so other classes in this package can read the same key.
     */
    static final String SAVE_GUI_PROPERTIES_PROPERTY_KEY = "saveproperties";

    /**
     * Set anew by every two-argument convert call and shared by all helpers, including the static
     * ones that receive it as a parameter.
     */
    private Mediator mediator;

    @Override
    public MDocument convert(final ChemicalDocument noamDocument) {
        // The target starts as a document around an empty Molecule, and the in-place convert then
        // fills it.
        MDocument mDocument = new MDocument(new Molecule());
        convert(noamDocument, mDocument);
        return mDocument;
    }

    @Override
    public void convert(final ChemicalDocument noamDocument, final MDocument cclDocument) {
        // A fresh mediator per call keeps atom, bond, group and graphical mappings from leaking
        // between documents converted by the same instance.
        mediator = new Mediator(noamDocument, cclDocument);

        final DisplayProperties displayProperties = noamDocument.getDisplayProperties();

        final AtomDisplayProperties atomDisplayProperties = displayProperties.getAtomDisplayProperties();
        // The "title" property is written only when the source has a title; otherwise the target
        // keeps whatever it had.
        noamDocument.getTitle().ifPresent(title -> {
            cclDocument.properties().setString("title", title);
        });


        // Runs before any structure is added; it installs a new GUI property container, so GUI
        // properties already on a passed-in document are replaced.
        setGUIProperties(cclDocument, displayProperties);
        setDisplayProperties(cclDocument.properties(), displayProperties);

        // The document-wide label font becomes the font of atom set 0, the set atoms use unless a
        // custom atom font moves them to another set.
        atomDisplayProperties.getLabelFont().ifPresent(labelFont -> setAtomSet0Font(cclDocument, labelFont));

        for (com.beldetia.noam.model.Molecule molecule : noamDocument.getMolecules()) {
            // No-structure molecules bypass the mediator; a NoStructure object is placed at the
            // molecule's custom location, or at Point.ORIGO when none is set.
            if (MoleculeNature.NO_STRUCTURE == molecule.getNature()) {
                Optional<Point> optionalLocation = noamDocument.getCustomDisplayProperties()
                        .getDisplayProperties(molecule)
                        .flatMap(CustomMoleculeDisplayProperties::getLocation);
                Point location = optionalLocation.orElse(Point.ORIGO);
                NoStructure.createInDocumentAt(new DPoint3(location.getX(), location.getY(), location.getZ()), cclDocument);
                continue;
            }
            // Every converted structure, including those of Markush structures and reactions
            // below, ends up in the single main molecule graph.
            addConvertedMolecule(cclDocument, mediator.get(molecule));
        }

        for (MarkushStructure markush : noamDocument.getMarkushStructures()) {
            addConvertedMolecule(cclDocument, mediator.get(markush));
        }

        for (Reaction reaction : noamDocument.getReactions()) {
            addConvertedMolecule(cclDocument, mediator.get(reaction));
        }

        // Atom and bond display customization needs the atoms and bonds the mediator produced
        // while converting the structures above.
        setIndividualAtomDisplayProperties(cclDocument, mediator);
        setIndividualBondDisplayProperties();

        // Standalone graphical elements are added first; group brackets are then attached to the
        // converted groups.
        addGraphicalElements(cclDocument, noamDocument);
        convertGraphicalBracketsForGroups(noamDocument);

        // NOAM tags must be removed
        for (Molecule mol : cclDocument.getAllMolecules()) {
            // The matching keys are collected into a set before removal, so the atom's property
            // keys are not changed while they are being streamed.
            for (MolAtom atom : mol.getAtomArray()) {
                Set<String> keys = atom.propertyKeySet().stream()
                        .filter(x -> x.startsWith("NOAM:"))
                        .collect(Collectors.toSet());
                keys.forEach(key -> atom.removeProperty(key));
            }
            for (MolBond bond : mol.getBondArray()) {
                Set<String> keys = bond.propertyKeySet().stream().
                        filter(x -> x.startsWith("NOAM:"))
                        .collect(Collectors.toSet());
                keys.forEach(key -> bond.removeProperty(key));
            }
        }

        // These run last, after all structures and graphical objects exist in the target document
        // and in the mediator.
        addElectronsAndElectronFlows();
        convertChargeDisplayFlavor(noamDocument);
    }

    /**
     * Only groups whose custom display properties carry a charge display flavor get a charge
     * location; other groups are left unchanged.
     */
    private void convertChargeDisplayFlavor(final ChemicalDocument noamDocument) {
        CustomDisplayProperties cdp = noamDocument.getCustomDisplayProperties();
        mediator.forAllGroups((noamGroup, cclGroup) -> {
            Optional<ChargeDisplayFlavor> optionalChargeDisplayFlavor = cdp.getDisplayProperties(noamGroup)
                    .flatMap(CustomGroupDisplayProperties::getChargeDisplayFlavor);
            optionalChargeDisplayFlavor.ifPresent(
                    chargeDisplayFlavor -> cclGroup.setChargeLocation(convertChargeLocation(chargeDisplayFlavor)));


        });
    }

    /**
     * ON_ATOMS maps to 1 and ON_BRACKET to 2. The switch expression must cover every enum
     * constant, so a new ChargeDisplayFlavor value needs a case here.
     */
    private int convertChargeLocation(final ChargeDisplayFlavor chargeDisplayFlavor) {
        return switch (chargeDisplayFlavor) {
            case ON_ATOMS -> 1;
            case ON_BRACKET -> 2;
        };
    }

    /**
     * The electron stream is turned into a list once. That same list is passed to the flow
     * converter, so flows are converted against the exact electron sequence added to the document
     * just before.
     */
    private void addElectronsAndElectronFlows() {
        final NoamElectronConverter electronConverter = new NoamElectronConverter(mediator);
        final ChemicalDocument noamDocument = mediator.getNoamDocument();
        final MDocument cclDocument = mediator.getCclDocument();
        final List<Electron> sortedElectrons = noamDocument.getElectrons().stream().toList();
        sortedElectrons.stream()
                .map(electronConverter::convert).forEach(cclDocument::addObject);
        final NoamElectronFlowConverter electronFlowConverter = new NoamElectronFlowConverter(mediator, sortedElectrons);
        noamDocument.getElectronFlows().stream()
                .map(electronFlowConverter::convert).forEach(cclDocument::addObject);
    }

    /**
     * A group with no custom display properties gets an empty bracket list. Brackets the mediator
     * cannot map are skipped rather than failing the conversion.
     */
    private void convertGraphicalBracketsForGroups(final ChemicalDocument noamDocument) {
        CustomDisplayProperties cdp = noamDocument.getCustomDisplayProperties();
        mediator.forAllGroups((noamGroup, cclGroup) -> {
            List<Bracket> groupBrackets = cdp.getDisplayProperties(noamGroup)
                    .map(CustomGroupDisplayProperties::getBrackets).orElse(List.of());
            groupBrackets.stream()
                    .map(this::convertBracket)
                    .filter(Optional::isPresent)
                    .map(Optional::get)
                    .forEach(cclGroup::addBracket);
        });
    }

    /**
     * The mediator's mapped object is cast to MBracket; a mapped object of another type would
     * raise ClassCastException here.
     */
    private Optional<MBracket> convertBracket(final Bracket noamBracket) {
        return mediator.map(noamBracket).map(MBracket.class::cast);
    }

    private void addGraphicalElements(final MDocument mDocument, final ChemicalDocument noamDocument) {
        noamDocument.getGraphicalElements()
                .forEach(noamGraphicalElement -> convertGraphicalElement(mDocument, noamGraphicalElement));
    }

    /**
     * Graphical elements with no mediator mapping are dropped without logging.
     */
    private void convertGraphicalElement(final MDocument mDocument, final GraphicalElement noamGraphicalElement) {
        mediator.map(noamGraphicalElement).ifPresent(mDocument::addObject);
    }

    /**
     * Returns at once when no atom is customized. Otherwise every mapped atom is visited, and a
     * missing font or color is passed on as null, leaving NoamAtomFontConverter to choose the atom
     * set from whatever is present.
     */
    private static void setIndividualAtomDisplayProperties(final MDocument document, final Mediator mediator) {
        if (mediator.getCustomDisplayProperties().getCustomizedAtoms().isEmpty()) {
            return;
        }
        mediator.mappedNoamAtoms().forEach(noamAtom -> {
            Optional<CustomAtomDisplayProperties> cadpOpt = mediator.getCustomDisplayProperties()
                    .getDisplayProperties(noamAtom);
            MolAtom molAtom = mediator.map(noamAtom);
            MFont font = cadpOpt.flatMap(CustomAtomDisplayProperties::getAtomFont)
                    .map(noamFont -> new NoamFontConverter().convert(noamFont))
                    .orElse(null);
            Color color = cadpOpt.flatMap(CustomAtomDisplayProperties::getAtomColor).orElse(null);
            new NoamAtomFontConverter(document).updateAtomSets(color, font, molAtom);

            // The formatted label is rendered by ShortTeXGenerator. An empty result leaves the
            // atom's formatted-label property unset instead of storing an empty string.
            cadpOpt.map(CustomAtomDisplayProperties::getFormattedLabel).ifPresent(formattedLabel -> {
                final ShortTeXGenerator shorTeXGenerator = new ShortTeXGenerator();
                String generatedLabel = shorTeXGenerator.generate(formattedLabel);
                if (!generatedLabel.isEmpty()) {
                    molAtom.putProperty(MarvinProperty.FormattedLabel.toString(), generatedLabel);
                }
            });
        });
    }

    /**
     * Bond thickness comes in points and is converted with NoamPointToCcLengthConverter; an absent
     * thickness or color stays null, meaning "keep the default" in updateBondSets.
     */
    private void setIndividualBondDisplayProperties() {
        // bond set colors and thickness
        if (mediator.getCustomDisplayProperties().getCustomizedBonds().isEmpty()) {
            return;
        }
        mediator.mappedNoamBonds().forEach(noamBond -> {
            MolBond cclBond = mediator.map(noamBond);
            Optional<CustomBondDisplayProperties> bdp = mediator.getCustomDisplayProperties()
                    .getDisplayProperties(noamBond);
            var optional = bdp.flatMap(CustomBondDisplayProperties::getBondThickness);
            final NoamPointToCcLengthConverter converter = new NoamPointToCcLengthConverter();
            Double thickness = optional.map((Double thicknessValue) -> converter.convert(thicknessValue))
                    .orElse(null);
            Color color = bdp.flatMap(CustomBondDisplayProperties::getBondColor).orElse(null);


            updateBondSets(color, thickness, cclBond);
        });
    }

    /**
     * With neither color nor thickness the bond keeps its current set. Otherwise the bond reuses
     * an existing non-default set with the same color and thickness, or gets a newly allocated
     * set. Either way the set it left is cleared if nothing else uses it.
     */
    private void updateBondSets(final Color color, final Double thickness, final MolBond molBond) {
        if (thickness == null && color == null) {
            // nothing to do
            return;
        }


        int newSetIndex = findMatchingBondSetIndex(color, thickness);
        if (-1 < newSetIndex) {
            int oldSetIndex = molBond.getSetSeq();
            molBond.setSetSeq(newSetIndex);
            clearOldBondSetIfUnreferenced(oldSetIndex, newSetIndex);
        } else {
            createNewSetForBond(molBond, color, thickness);
        }
    }

    /**
     * Scans sets from index 1 because set 0 is the default. Thickness is compared with
     * Objects.equals on Double, so values must match exactly; for example, 0.1 does not match a
     * stored 0.10000001. The first match wins.
     */
    private int findMatchingBondSetIndex(final Color color, final Double thickness) {
        if (null == color && null == thickness) {
            LOGGER.trace("null (bond) color + thickness --> falling back to defaults");
            return 0;
        }
        final MDocument cclDocument = mediator.getCclDocument();
        int setCount = cclDocument.getBondSetSize();
        for (int i = 1; i < setCount; i++) { // index 0 is the default set
            java.awt.Color setColor = cclDocument.getBondSetColor(i);
            Double setThickness = cclDocument.getBondSetThickness(i);
            if (NoamConverterUtil.equalColors(color, setColor) && Objects.equals(thickness, setThickness)) {
                LOGGER.trace("found set {}", i);
                return i;
            }
        }
        LOGGER.trace("no bond set found");
        return -1;
    }

    /**
     * The bond being moved already has its new index, so it does not count as a remaining user of
     * the old set. A single bond anywhere in any molecule still using the old index keeps the set
     * intact.
     */
    private void clearOldBondSetIfUnreferenced(final int oldSetIndex, final int newSetIndex) {
        final MDocument cclDocument = mediator.getCclDocument();
        if (!(oldSetIndex > 0) // 0 is default and won't be changed
                || (oldSetIndex == newSetIndex)) {
            return;
        }

        for (Molecule molecule : cclDocument.getAllMolecules()) {
            for (MolBond referencingBond : molecule.getBondArray()) {
                if (oldSetIndex == referencingBond.getSetSeq()) {
                    // this bond set is still used, don't touch it
                    return;
                }
            }
        }
        LOGGER.trace("clearing bond set {}", oldSetIndex);
        // Clearing writes the same values createNewSetForBond uses for a set with default color
        // and zero thickness: RGB -1, color mode 2, thickness 0.0.
        cclDocument.setBondSetRGB(oldSetIndex, -1);
        cclDocument.setBondSetColorMode(oldSetIndex, 2);
        cclDocument.setBondSetThickness(oldSetIndex, 0.0);
    }

    /**
     * The bond is moved to the free index before its old set is checked, so the old set can be
     * cleared if this bond was its last user.
     */
    private void createNewSetForBond(final MolBond molBond, final Color color, final Double thickness) {
        final MDocument cclDocument = mediator.getCclDocument();
        final int oldSetIndex = molBond.getSetSeq();

        final int freeSetIndex = cclDocument.getFreeBondSetIndex();
        LOGGER.trace("creating new bond set {} (was: {})", freeSetIndex, oldSetIndex);
        molBond.setSetSeq(freeSetIndex);
        // A missing color is stored as RGB -1 with color mode 2, the same values used when
        // clearing a set.
        if (null == color) {
            LOGGER.trace("updating bondset to default color");
            cclDocument.setBondSetRGB(freeSetIndex, -1);
            cclDocument.setBondSetColorMode(freeSetIndex, 2);
        } else {
            LOGGER.trace("updating bondset to real color");
            cclDocument.setBondSetRGB(freeSetIndex, getRGBA(color));
        }
        if (null == thickness) {
            LOGGER.trace("updating bondset to 0 thickness");
            cclDocument.setBondSetThickness(freeSetIndex, 0.0);
        } else {
            LOGGER.trace("updating bondset to real thickness");
            cclDocument.setBondSetThickness(freeSetIndex, thickness);
        }
        clearOldBondSetIfUnreferenced(oldSetIndex, freeSetIndex);

    }

    /**
     * Packs the color as ARGB, with alpha in bits 24–31, red in 16–23, green in 8–15 and blue in
     * 0–7. For components in 0–255 the fields do not overlap, so addition acts like bitwise OR.
     * For example, alpha 255, red 255, green 0 and blue 0 give 0xFFFF0000, which is negative
     * (-65536) as an int because alpha sets the sign bit.
     */
    private static int getRGBA(final Color color) {
        int a = color.getAlpha() << 24;
        int r = color.getRed() << 16;
        int g = color.getGreen() << 8;
        int b = color.getBlue();
        return r + b + g + a;
    }

    /**
     * The first converted structure becomes the main graph; each later one is fused into it, so
     * the document keeps one graph holding all structures.
     */
    private static void addConvertedMolecule(final MDocument mDocument, final Molecule convertedMolecule) {
        if (mDocument.isEmpty()) {
            mDocument.setMainMoleculeGraph(convertedMolecule);
        } else {
            mDocument.getMainMoleculeGraph().fuse(convertedMolecule);
        }
    }

    private static void setAtomSet0Font(final MDocument mDocument, final NoamFont font) {
        mDocument.setAtomSetFont(0, new NoamFontConverter().convert(font));
    }

    /**
     * The new container is attached to the document first and then filled, so every property set
     * below lands in the attached container.
     */
    private static void setGUIProperties(final MDocument cclDocument, final DisplayProperties noamDisplayProperties) {
        MPropertyContainer guiProps = new MPropertyContainer();
        cclDocument.setGUIPropertyContainer(guiProps);

        noamDisplayProperties.getSaveProperties().ifPresent(saveProperties ->
                guiProps.set(SAVE_GUI_PROPERTIES_PROPERTY_KEY, new MBooleanProp(saveProperties)));
        noamDisplayProperties.getScale().ifPresent(scale -> guiProps.set("scale", new MDoubleProp(scale)));

        setAtomDisplayProperties(guiProps, noamDisplayProperties.getAtomDisplayProperties());
        setBondDisplayProperties(guiProps, noamDisplayProperties.getBondDisplayProperties());
        setMoleculeDisplayProperties(guiProps, noamDisplayProperties.getMoleculeDisplayProperties());
    }

    private static void setDisplayProperties(final MPropertyContainer properties, final DisplayProperties noamDisplayProperties) {
        noamDisplayProperties.getDefaultLineColor().ifPresent(color ->
                setDefaultLineColor(properties, color));
    }

    /**
     * A null color writes nothing, leaving any existing "atomSetColor0" value in place.
     */
    private static void setDefaultLineColor(final MPropertyContainer properties, final Color color) {
        if (null == color) {
            return;
        }
        properties.set("atomSetColor0", new MStringProp(color.toHexString()));
    }



    /**
     * "atomNumberingType" is always written, as 0 when numbering is absent. Every other atom
     * setting here is written only when present.
     */
    private static void setAtomDisplayProperties(final MPropertyContainer properties, final AtomDisplayProperties noamAtomDisplayProperties) {

        Integer atomNumberingType = noamAtomDisplayProperties.getAtomNumbering()
                .map(numbering -> new NoamAtomNumberingConverter().convert(numbering))
                .orElse(0);
        properties.set("atomNumberingType", new MIntegerProp(atomNumberingType));

        noamAtomDisplayProperties.getAtomPropertiesVisible().ifPresent(atomPropertiesVisible ->
                properties.set("atomPropertiesVisible", new MBooleanProp(atomPropertiesVisible)));

        noamAtomDisplayProperties.getAtomMappingVisible().ifPresent(atomMappingVisible ->
                properties.set("atomMappingVisible", new MBooleanProp(atomMappingVisible)));

        noamAtomDisplayProperties.getCalculateLonePairs().ifPresent(value ->
                properties.set("lonePairsAutoCalc", new MBooleanProp(value)));

        noamAtomDisplayProperties.getLonePairsVisible().ifPresent(value ->
                properties.set("lonePairsVisible", new MBooleanProp(value)));

        noamAtomDisplayProperties.getLonePairsAsLine().ifPresent(value ->
                properties.set("lonePairsAsLine", new MBooleanProp(value)));

        noamAtomDisplayProperties.getPeptide().map(value -> new NoamDisplayPeptideConverter().convert(value)).ifPresent(
                value -> properties.set("peptideDisplayType", new MStringProp(value)));

        // "chargeWithCircle" is true only for DisplayCharge.CIRCLED; any other present charge
        // style writes false.
        noamAtomDisplayProperties.getCharge().ifPresent(value ->
                properties.set("chargeWithCircle", new MBooleanProp((value.equals(DisplayCharge.CIRCLED)))));
    }

    private static void setBondDisplayProperties(final MPropertyContainer properties, final BondDisplayProperties noamBondDisplayProperties) {
        noamBondDisplayProperties.getAminoAcidBondColoringEnabled().ifPresent(aaBColoringEnabled ->
                properties.set("aminoAcidBondColoringEnabled", new MBooleanProp(aaBColoringEnabled)));

        noamBondDisplayProperties.getBondLength().ifPresent(bondLength ->
                properties.set("bondLength", new MDoubleProp(bondLength)));

        noamBondDisplayProperties.getBondLengthVisible().ifPresent(bondLengthVisible ->
                properties.set("bondLengthVisible", new MBooleanProp(bondLengthVisible)));

        noamBondDisplayProperties.getBoldBondWidth().ifPresent(boldBondWidth ->
                properties.set("boldBondWidth", new MDoubleProp(boldBondWidth)));

        // Bond spacing is converted with the point-to-Angstrom converter, while hash spacing and
        // wire and stick thickness use the point-to-CC-length converter.
        noamBondDisplayProperties.getBondSpacing().ifPresent(bondSpacing ->
                properties.set("bondSpacing", new MDoubleProp(new NoamPointToAngstromConverter().convert(bondSpacing))));

        noamBondDisplayProperties.getBondHashSpacing().ifPresent(bondHashSpacing ->
                properties.set("bondHashSpacing", new MDoubleProp(new NoamPointToCcLengthConverter().convert(bondHashSpacing))));

        noamBondDisplayProperties.getWireThickness().ifPresent(wireThickness ->
                properties.set("wireThickness", new MDoubleProp(new NoamPointToCcLengthConverter().convert(wireThickness))));

        noamBondDisplayProperties.getStickThickness().ifPresent(stickThickness ->
                properties.set("stickThickness", new MDoubleProp(new NoamPointToCcLengthConverter().convert(stickThickness))));

        // Style enums are stored by their toString value in lower case, so the target values
        // follow the enum constant names.
        noamBondDisplayProperties.getCoordinateBondStyle().ifPresent(style ->
                properties.set("coordinateBondStyle", new MStringProp(style.toString().toLowerCase())));

        noamBondDisplayProperties.getCoordinateBondStyleAtMulticenter().ifPresent(styleAtMC ->
                properties.set("coordinateBondStyleAtMulticenter", new MStringProp(styleAtMC.toString().toLowerCase())));

        noamBondDisplayProperties.getAnyBond().ifPresent(anyBond ->
                properties.set("anybond", new MStringProp(anyBond.toString().toLowerCase())));

        noamBondDisplayProperties.getSketchAnyBond().ifPresent(sketchAnyBond ->
                properties.set("sketchAnyBond", new MStringProp(sketchAnyBond.toString().toLowerCase())));

        noamBondDisplayProperties.getViewAnyBond().ifPresent(viewAnyBond ->
                properties.set("viewAnyBond", new MStringProp(viewAnyBond.toString().toLowerCase())));

        noamBondDisplayProperties.getDownWedge().ifPresent(downWedge ->
                properties.set("downWedge", new MStringProp(downWedge.toString().toLowerCase())));

    }

    private static void setMoleculeDisplayProperties(final MPropertyContainer properties, final MoleculeDisplayProperties moleculeDisplayProperties) {

        moleculeDisplayProperties.getRsVisible().map(value -> new NoamRsVisibilityConverter().convert(value))
                .ifPresent(chiralitySupport -> properties.set("chiralitySupport", new MIntegerProp(chiralitySupport)));

        // The same structure-display value feeds two properties, carbon visibility and
        // implicit-hydrogen display, each through its own converter.
        moleculeDisplayProperties.getStructureDisplay().map(value -> new NoamStructureDisplayToCclCarbonVisibilityConverter().convert(value))
                .ifPresent(value -> properties.set("sketchCarbonVisibility", new MStringProp(value)));

        moleculeDisplayProperties.getStructureDisplay().map(value -> new NoamStructureDisplayToCclImplicitHConverter().convert(value))
                .ifPresent(value -> properties.set("sketchImplicitH", new MStringProp(value)));

        moleculeDisplayProperties.getChiralLabelVisible().ifPresent(value ->
                properties.set("absLabelVisible", new MBooleanProp(value)));
    }
}
