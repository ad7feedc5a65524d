/*
 * Builds a ChemicalDocument from an ANTLR parse tree of MRV XML by reacting to the walker's enter
 * and exit callbacks. Enter callbacks push a builder for each molecule, group, atom batch, bond,
 * R-group, reaction or graphic onto builderStack. Attribute callbacks configure whichever builder
 * the stack resolves, and exit callbacks pop it and hand it to an enclosing builder or to
 * documentBuilder. Several fields carry state across callbacks: the id prefix, the atom and bond
 * style sets, the attachment-point and repeating-unit data, and the group label customizer.
 * Because of this, set definitions and ids must be read before the elements that use them. exitS
 * builds the document last and then adjusts repeating units.
 */
package com.beldetia.noam.importers.beldetia.mrv;

import com.beldetia.noam.generative.grammars.MrvParser;
import com.beldetia.noam.generative.grammars.MrvParserBaseListener;
import com.beldetia.noam.generative.grammars.MrvShortTeXLexer;
import com.beldetia.noam.generative.grammars.MrvShortTeXParser;
import com.beldetia.noam.generative.grammars.MrvTextBoxLexer;
import com.beldetia.noam.generative.grammars.MrvTextBoxParser;
import com.beldetia.noam.importers.DocumentImporterContext;
import com.beldetia.noam.importers.ImportFlavor;
import com.beldetia.noam.importers.beldetia.query.QueryImporterFactory;
import com.beldetia.noam.importers.exceptions.UnparsableInputException;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.AtomList;
import com.beldetia.noam.model.AtomNature;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.BondType;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.RadicalCenter;
import com.beldetia.noam.model.ReactionComponent;
import com.beldetia.noam.model.atomquery.AtomQueries;
import com.beldetia.noam.model.display.BondStyle;
import com.beldetia.noam.model.elements.ElementEnum;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.graphical.Arrow;
import com.beldetia.noam.model.graphical.ArrowEndingStyle;
import com.beldetia.noam.model.graphical.Bracket;
import com.beldetia.noam.model.graphical.Color;
import com.beldetia.noam.model.graphical.LineStyle;
import com.beldetia.noam.model.groups.RepeatingGroup;
import com.beldetia.noam.model.groups.RepeatingUnit;
import com.beldetia.noam.model.text.FormattedText;
import com.beldetia.noam.model.utility.IdGenerator;
import com.beldetia.noam.tools.model.builders.AbstractGraphicalBuilder;
import com.beldetia.noam.tools.model.builders.ArcBuilder;
import com.beldetia.noam.tools.model.builders.ArrowBuilder;
import com.beldetia.noam.tools.model.builders.AtomBuilder;
import com.beldetia.noam.tools.model.builders.AttachedDataBuilder;
import com.beldetia.noam.tools.model.builders.BondBuilder;
import com.beldetia.noam.tools.model.builders.BondLikeBuilder;
import com.beldetia.noam.tools.model.builders.BracketBuilder;
import com.beldetia.noam.tools.model.builders.ComplexCoordinateBondBuilder;
import com.beldetia.noam.tools.model.builders.ConverterFactory;
import com.beldetia.noam.tools.model.builders.DocumentBuilder;
import com.beldetia.noam.tools.model.builders.EllipseBuilder;
import com.beldetia.noam.tools.model.builders.GroupBracketCustomizer;
import com.beldetia.noam.tools.model.builders.GroupBuilder;
import com.beldetia.noam.tools.model.builders.MarkushBuilder;
import com.beldetia.noam.tools.model.builders.MoleculeBuilder;
import com.beldetia.noam.tools.model.builders.PathBuilder;
import com.beldetia.noam.tools.model.builders.PlusSignBuilder;
import com.beldetia.noam.tools.model.builders.PointBuilder;
import com.beldetia.noam.tools.model.builders.PositionVariationBondBuilder;
import com.beldetia.noam.tools.model.builders.RDefinitionBuilder;
import com.beldetia.noam.tools.model.builders.RLogicBuilder;
import com.beldetia.noam.tools.model.builders.ReactionArrowCustomizer;
import com.beldetia.noam.tools.model.builders.ReactionBuilder;
import com.beldetia.noam.tools.model.builders.RectangleBuilder;
import com.beldetia.noam.tools.model.builders.ReferenceableBuilder;
import com.beldetia.noam.tools.model.builders.TextBoxBuilder;
import com.beldetia.noam.tools.model.builders.behavior.HavingArc;
import com.beldetia.noam.tools.model.builders.configurators.bond.ReactingCenterTypeConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.bond.StereoCareConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.bond.TopologyConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.group.abbreviation.AttachmentPointConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.group.abbreviation.GroupLocationConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.group.general.MdlConventionGeneralConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.group.repeatingunit.HeadBondConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.group.repeatingunit.PolymerizationConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.group.repeatingunit.RepetitionPatternConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.group.repeatingunit.TailBondConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.molecule.ChiralityInterpretationConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.molecule.MoleculeNameConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.molecule.MoleculeNatureConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.molecule.RGroupLigandOrderConfigurator;
import com.beldetia.noam.tools.model.builders.converters.RepetitionPatternConverter;
import com.beldetia.noam.tools.model.builders.customizers.atom.AtomColorCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.atom.AtomFontCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.atom.ChargeLocationCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.atom.FormattedAtomLabelCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.bond.BondAlignmentCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.bond.BondColorCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.bond.BondEndLocationCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.bond.BondStartLocationCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.bond.BondStyleCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.bond.BondThicknessCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.group.ChargeCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.group.ContractGroupCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.group.GroupLabelCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.molecule.MoleculeLocationCustomizer;
import com.beldetia.noam.tools.model.builders.graphical.configurators.FillColorConfigurator;
import com.beldetia.noam.tools.model.builders.graphical.configurators.LineColorConfigurator;
import com.beldetia.noam.tools.model.builders.graphical.configurators.LineStyleConfigurator;
import com.beldetia.noam.tools.model.builders.graphical.configurators.LineThicknessConfigurator;
import com.beldetia.noam.tools.model.builders.graphical.configurators.textbox.AutoResizeConfigurator;
import com.beldetia.noam.tools.model.builders.graphical.configurators.textbox.HorizontalAlignmentConfigurator;
import com.beldetia.noam.tools.model.builders.graphical.configurators.textbox.TextColorConfigurator;
import com.beldetia.noam.tools.model.builders.graphical.configurators.textbox.VerticalAlignmentConfigurator;
import com.beldetia.noam.tools.model.builders.stack.ModelBuilderStack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Its fields keep their values between elements unless a callback below clears them; for example,
 * idPrefix, correspondence and bondList are only ever overwritten, never reset.
 */
class MrvModelBuildListener extends MrvParserBaseListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(MrvModelBuildListener.class);

    /**
     * MRV saves 2D coordinate details in Angstrom. This value, together with the default scale, gives the conversion ratio, based on a standard Carbon-Carbon bond length.
     */
    private static final double CC_LENGTH = 1.54;
    /**
     * Used alone by getPtFrom and exitThickness; only the bond-set thickness also divides by
     * CC_LENGTH, so a set value of 0.2 becomes 28*0.2/1.54 ≈ 3.64.
     */
    private static final double MRV_DEFAULT_SCALE = 28;
    /**
     * exitScalar checks these extra-property keys: when the last key appended to the current
     * builder equals one of them, the scalar value becomes a customizer instead of a stored extra
     * property.
     */
    private static final String DOUBLE_BOND_ALIGNMENT_PROPERTY_NAME = "graphicalMarvinProperty::BondAlignment";
    private static final String FORMATTED_LABEL_PROPERTY_NAME = "graphicalMarvinProperty::FormattedLabel";
    private static final String FORMATTED_LEFT_LABEL_PROPERTY_NAME = "graphicalMarvinProperty::FormattedLeftLabel";
    private static final String FORMATTED_RIGHT_LABEL_PROPERTY_NAME = "graphicalMarvinProperty::FormattedRightLabel";

    /**
     * One context shared by every builder created here, so they all see the same storage,
     * converters and display defaults.
     */
    private final MrvBuilderContext builderContext;
    private final ConverterFactory converterFactory;
    /**
     * Holds the builders of the elements currently open: enter callbacks push, and exit callbacks
     * pop by type, so every push needs a matching pop of the same builder class or later pops find
     * the wrong builder.
     */
    private final ModelBuilderStack builderStack = new ModelBuilderStack();
    /**
     * Collects finished top-level builders (molecules, reactions, Markush structures, graphics);
     * exitS builds the document from it.
     */
    private final DocumentBuilder documentBuilder;
    /**
     * Receives MProp name/value pairs that appear while no builder is open, applying them to the
     * document itself.
     */
    private final MPropApplier documentPropertyApplier;
    private final MrvValueParser valueParser = new MrvValueParser();
    private String title;
    /**
     * Repeating-unit data read by exitCorrespondence and exitBondList; maintainRepetition reads
     * both when a repeating-unit group closes.
     */
    private String correspondence;
    /**
     * Set by setUpArrowBuilder for the retrosynthetic setting so that the next exitTailFlags does
     * not copy the head style to the tail; exitTailFlags clears it again.
     */
    private boolean noTail = false;
    private String bondList;
    /**
     * Supplies ids for brackets that sit inside a group element but carry no id of their own.
     */
    private final IdGenerator bracketIdGenerator = new IdGenerator("o");

    /**
     * True from enterProperty or enterScalar until the matching exit. While it is set, exitId
     * leaves reference ids alone and enterTitle treats the title as an extra-property key instead
     * of a name.
     */
    private boolean propertyOrScalar = false;

    /**
     * The attachment point being read. It is created in enterAttachmentpointTag and filled by
     * exitAttachmentAtom, exitAttachmentOrder and exitAttachmentBond, which all require that the
     * tag was entered first.
     */
    private AttachmentPointConfigurator attachmentPointConfigurator;
    /**
     * Maps an atom id to the group id from its sgroupRef attribute; exitMolecule uses it to add
     * atoms to a group that does not list them itself.
     */
    private final Map<String, String> atomToSgroupRefs = new HashMap<>();
    /**
     * The attachment points of the R-group member being read, as its atoms' attributes give them
     * ("1", "2" or "both"), by atom id; they become attachment point atoms unless the member has
     * such atoms written.
     */
    private final Map<String, String> attachmentPointsOfAtoms = new LinkedHashMap<>();
    /**
     * Set when exitRAttachmentOrder turns a '*' atom into an attachment point atom; exitMolecule
     * then skips creating such atoms from attachmentPointsOfAtoms, and resets the flag.
     */
    private boolean attachmentPointAtomsRead;
    /**
     * Maps a removed superatom id to the group id it stood for. rewireAbbreviations fills it, and
     * addDataBuilder reads it to retarget data that pointed at the superatom.
     */
    private final Map<String, String> superatomGroups = new HashMap<>();
    /**
     * These four maps key atom or bond styles by set index and are filled by enterStringSet. The
     * SetSeq callbacks only look them up, so set definitions must be read before the atoms and
     * bonds that use them.
     */
    private final Map<Integer, Color> atomSetColors = new HashMap<>();
    private final Map<Integer, String> atomSetFonts = new HashMap<>();
    private final Map<Integer, Color> bondSetColors = new HashMap<>();
    private final Map<Integer, Double> bondSetThicknesses = new HashMap<>();
    /**
     * Maps a group id to the prefixed id of its central atom, from exitCenter;
     * handlePosVarAndComplexCoordinateBond reads it when the multicenter group closes.
     */
    private final Map<String, String> multicenterCentralAtoms = new HashMap<>();

    /**
     * Prepended to ids read from the input so that ids from different molecules do not collide.
     * Molecule id 'm1' sets it to 'm1_', and atom 'a3' then becomes 'm1_a3'; it keeps that value
     * after the molecule closes.
     */
    private String idPrefix = "";
    /**
     * Gathers label names and formatted labels for the group being read. exitMolecule hands it to
     * the group and replaces it with a fresh one so label data does not carry over to the next
     * group.
     */
    private GroupLabelCustomizer groupLabelCustomizer = new GroupLabelCustomizer();

    /**
     * Creates the shared context first, because the converter factory, document builder and
     * property applier all take it. Display defaults are written into the document only for the
     * STYLED_DOCUMENT_WITH_DEFAULTS flavor.
     */
    MrvModelBuildListener(ChemicalDocument document, DocumentImporterContext context) {
        this.builderContext = new MrvBuilderContext(document, context);
        this.converterFactory = builderContext.getConverterFactory();
        this.documentBuilder = new DocumentBuilder(builderContext);
        this.documentPropertyApplier = new MPropApplier(document, builderContext);
        if (context.getImportFlavor() == ImportFlavor.STYLED_DOCUMENT_WITH_DEFAULTS) {
            builderContext.getDisplayDefaults().setDefaults(document);
        }
    }

    /**
     * Parses the whole value body as one number; non-numeric text raises NumberFormatException,
     * which is not caught here.
     */
    private double getDoubleFrom(MrvParser.ValueContext val) {
        return Double.parseDouble(val.valueBody().getText());
    }

    /**
     * Splits the value with MrvValueParser and parses each piece, keeping input order so that
     * entry i belongs to atom i of the batch.
     */
    private List<Double> getDoubleListFrom(MrvParser.ValueContext val) {
        return valueParser.parseStringList(val)
            .stream()
            .map(Double::parseDouble)
            .toList();
    }

    /**
     * Array form for the BatchAtomBuilder setters, which take one entry per atom.
     */
    private Double[] getDoubleArrayFrom(MrvParser.ValueContext val) {
        return getDoubleListFrom(val).toArray(new Double[0]);
    }

    /**
     * Parses the whole value body as one integer; non-numeric text raises NumberFormatException.
     */
    private int getIntFrom(MrvParser.ValueContext val) {
        return Integer.parseInt(val.valueBody().getText());
    }

    /**
     * Same splitting as getDoubleListFrom, with each piece parsed by Integer.valueOf.
     */
    private List<Integer> getIntListFrom(MrvParser.ValueContext val) {
        return valueParser.parseStringList(val)
            .stream()
            .map(Integer::valueOf)
            .toList();
    }

    private Integer[] getIntArrayFrom(MrvParser.ValueContext val) {
        return getIntListFrom(val).toArray(new Integer[0]);
    }

    /**
     * Scales a length and rounds it to one decimal. For 0.5: 28*0.5*10 = 140, rounded to 140,
     * divided by 10 gives 14.0. For 0.123: 34.44 rounds to 34, giving 3.4.
     */
    private double getPtFrom(MrvParser.ValueContext val) {
        return Math.round(MRV_DEFAULT_SCALE * getDoubleFrom(val) * 10) / 10.0;
    }

    /**
     * Adds idPrefix to a single reference so it matches the prefixed ids written by exitId and
     * exitAtomId.
     */
    private String getRefIdFrom(MrvParser.ValueContext val) {
        return idPrefix + valueParser.strictParseString(val);
    }

    /**
     * Prefixes each entry of the parsed array in place; with prefix 'm1_', entries ['a1','a2']
     * become ['m1_a1','m1_a2'].
     */
    private String[] getRefIdArrayFrom(MrvParser.ValueContext val) {
        String[] ids = valueParser.parseStringArray(val);
        for (int i = 0; i < ids.length; i++) {
            ids[i] = idPrefix + ids[i];
        }
        return ids;
    }

    /**
     * List form of the same prefixing, used for ligand orders.
     */
    private List<String> getRefIdListFrom(MrvParser.ValueContext val) {
        return valueParser.parseStringList(val).stream().map(x -> idPrefix + x).toList();
    }

    /**
     * Rejects the whole input as soon as the root rule reports a recognition error, before any
     * builder is created.
     */
    @Override
    public void enterS(MrvParser.SContext ctx) {
        if (null != ctx.exception) {
            throw new UnparsableInputException("No rule-execution-chain satisfies token-stream.", ctx.exception);
        }
    }

    /**
     * Marks the start of a scalar so that ids and titles inside it are read as property data;
     * exitScalar clears the flag.
     */
    @Override
    public void enterScalar(MrvParser.ScalarContext ctx) {
        this.propertyOrScalar = true;
    }

    /**
     * Builds the document once the root rule ends. It then sets the flipped state of each
     * repeating unit, since that check needs finished atoms with locations and resolved head and
     * tail bonds.
     */
    @Override
    public void exitS(MrvParser.SContext ctx) {
        ChemicalDocument document = this.documentBuilder.build();
        for (Molecule mol : document.getMolecules()) {
            mol.getAllGroups().filter(x -> x instanceof RepeatingUnit).forEach(x -> this.fixFlipForRepeatingUnits((RepeatingUnit) x));
        }
    }

    /**
     * Stores thicknesses in display units: entry '3:0.2' maps set 3 to 28*0.2/1.54 ≈ 3.64.
     */
    @Override
    public void enterBondSetLineThickness(MrvParser.BondSetLineThicknessContext ctx) {
        enterStringSet(ctx.value(), set -> bondSetThicknesses.put(
                Integer.valueOf(set[0]), MRV_DEFAULT_SCALE * Double.parseDouble(set[1]) / CC_LENGTH));
    }

    @Override
    public void enterBondSetRGB(MrvParser.BondSetRGBContext ctx) {
        // The set value is passed to Color as it stands.
        enterStringSet(ctx.value(), set -> bondSetColors.put(Integer.valueOf(set[0]), new Color(set[1])));
    }

    @Override
    public void enterAtomSetFont(MrvParser.AtomSetFontContext ctx) {
        enterStringSet(ctx.value(), set -> atomSetFonts.put(Integer.valueOf(set[0]), set[1]));
    }

    @Override
    public void enterAtomSetRGB(MrvParser.AtomSetRGBContext ctx) {
        enterStringSet(ctx.value(), set -> atomSetColors.put(Integer.valueOf(set[0]), new Color(set[1])));
    }

    /**
     * Splits the value at commas, then each entry at ':' into set index and value, and skips
     * entries whose value is 'N' or 'D'. For '0:N,1:0.2', only ['1','0.2'] reaches the consumer.
     */
    private void enterStringSet(MrvParser.ValueContext val, Consumer<String[]> consumer) {
        valueParser.parseStringList(val, ",").forEach(x -> {
            String[] set = x.split(":");
            if (!set[1].equals("N") && !set[1].equals("D")) {
                consumer.accept(set);
            }
        });
    }

    @Override
    public void exitMProp(MrvParser.MPropContext ctx) {
        // Reads only the first name and the first value attribute of the MProp element.
        String name = ctx.name(0).value().valueBody().getText();
        String value = ctx.valueAttribute(0).value().valueBody().getText();

        // With no builder open, the pair describes the document; otherwise it is stored as an
        // extra property on the builder the stack resolves.
        if (builderStack.isEmpty()) {
            documentPropertyApplier.apply(name, value);
        } else {
            builderStack.apply(ReferenceableBuilder.class, x -> x.addExtraProperty(name, value));
        }
    }

    @Override
    public void enterNoStructure(MrvParser.NoStructureContext ctx) {
        // A no-structure placeholder gets its own MoleculeBuilder plus a PointBuilder that
        // collects its coordinates through the x2/y2 style callbacks.
        MoleculeBuilder builder = new MoleculeBuilder(builderContext);
        ChiralityInterpretationConfigurator configurator = ChiralityInterpretationConfigurator.createUnknown();
        builder.addConfigurator(configurator);
        this.builderStack.push(builder);
        this.builderStack.push(new PointBuilder(this.builderContext));

    }

    @Override
    public void exitNoStructure(MrvParser.NoStructureContext ctx) {
        // The point builder is popped only if it is still there, and its location becomes a
        // molecule location customizer.
        if (this.builderStack.peek(PointBuilder.class).isPresent()) {
            PointBuilder location = this.builderStack.pop(PointBuilder.class);
            this.builderStack.apply(MoleculeBuilder.class, x -> x.addCustomizer(new MoleculeLocationCustomizer(location)));
        }
        MoleculeBuilder noStructureBuilder = this.builderStack.pop(MoleculeBuilder.class);
        // If a molecule with the same reference id was already added, the placeholder's
        // customizers are merged into it and that molecule is marked no-structure; otherwise the
        // placeholder itself is added. The id comes from exitMolRef or exitId.
        Optional<MoleculeBuilder> moleculeBuilderOpt = this.documentBuilder.findMoleculeBuilder(noStructureBuilder.getReferenceId());
        if (moleculeBuilderOpt.isPresent()) {
            MoleculeBuilder moleculeBuilder = moleculeBuilderOpt.get();
            noStructureBuilder.getCustomizers().forEach(moleculeBuilder::addCustomizer);
            moleculeBuilder.addConfigurator(MoleculeNatureConfigurator.createNoStructure());
        } else {
            noStructureBuilder.addConfigurator(MoleculeNatureConfigurator.createNoStructure());
            this.documentBuilder.add(noStructureBuilder);
        }
    }

    @Override
    public void exitProperty(MrvParser.PropertyContext ctx) {
        this.propertyOrScalar = false;
    }

    @Override
    public void exitMolId(MrvParser.MolIdContext ctx) {
        String molId = ctx.value().valueBody().getText();
        // The id becomes both the reference id and the prefix only when a MoleculeBuilder is
        // found, so group or data elements do not change the prefix.
        if (this.builderStack.peek(MoleculeBuilder.class).isPresent()) {
            idPrefix = molId + "_";
        }
        this.builderStack.peek(MoleculeBuilder.class)
            .ifPresent(x -> x.setReferenceId(molId));
    }

    @Override
    public void exitMolRef(MrvParser.MolRefContext ctx) {
        // Uses findFirst, so it reaches the molecule even when other builders sit above it; this
        // id is not prefixed.
        this.builderStack.findFirst(MoleculeBuilder.class).ifPresent(x -> x.setReferenceId(valueParser.strictParseString(ctx.value())));
    }

    @Override
    public void enterMoleculeOpen(MrvParser.MoleculeOpenContext ctx) {
        // Chooses the builder by scanning the opening tag text. DataSgroup is tested first because
        // it also contains role=", then any other role makes a group, and no role makes a molecule
        // whose chirality interpretation starts as unknown.
        if (ctx.getText().contains("role=\"DataSgroup\"")) {
            this.builderStack.push(new AttachedDataBuilder(builderContext));
        } else if (ctx.getText().contains("role=\"")) {
            GroupBuilder builder = new GroupBuilder(builderContext);
            // Groups read here also take the bonds between their atoms, as the toggle on the
            // builder sets.
            builder.toggleAddAllBondsBetweenAtoms();
            this.builderStack.push(builder);
        } else {
            MoleculeBuilder builder = new MoleculeBuilder(builderContext);
            builder.addConfigurator(ChiralityInterpretationConfigurator.createUnknown());
            this.builderStack.push(builder);
        }
    }

    @Override
    public void exitMolecule(MrvParser.MoleculeContext ctx) {
        // Closes one of three element kinds: a group, attached data or a molecule, tested in that
        // order.
        if (this.builderStack.peek(GroupBuilder.class).isPresent()) {
            GroupBuilder groupBuilder = this.builderStack.pop(GroupBuilder.class);
            // Adds atoms that name this group through sgroupRef but are not yet listed, so
            // membership declared on either side ends up in the group without duplicates.
            this.atomToSgroupRefs.entrySet()
                .stream()
                .filter(entry -> entry.getValue().equals(groupBuilder.getReferenceId()))
                .forEach(entry -> {
                    String atomId = entry.getKey();
                    if (!groupBuilder.getAtomReferenceIds().contains(atomId)) {
                        groupBuilder.addAtomReferenceId(atomId);
                    }
                });
            // Hands the collected label data to this group and starts a fresh customizer for the
            // next one.
            groupBuilder.addCustomizer(groupLabelCustomizer);
            groupLabelCustomizer = new GroupLabelCustomizer();
            // Adds the group to its molecule before rewiring, because rewireAbbreviations edits
            // that molecule's atom and bond builders.
            Optional<MoleculeBuilder> moleculeBuilderOpt = this.builderStack.peek(MoleculeBuilder.class);
            if (moleculeBuilderOpt.isPresent()) {
                MoleculeBuilder moleculeBuilder = moleculeBuilderOpt.get();
                moleculeBuilder.add(groupBuilder);
                this.rewireAbbreviations(groupBuilder, moleculeBuilder);
            }
            // Also nests the group in any GroupBuilder still on the stack.
            this.builderStack.apply(GroupBuilder.class, x -> x.addChild(groupBuilder));
            // A multicenter group is turned into a position-variation or coordinate bond, and the
            // method returns early, so repetition data is never applied to it.
            if (groupBuilder.getType() == MulticenterSgroup.class) {
                this.handlePosVarAndComplexCoordinateBond(groupBuilder);
                return;
            }
            if (groupBuilder.getType() == RepeatingUnit.class) {
                this.maintainRepetition(groupBuilder);
            }
        } else if (this.builderStack.peek(AttachedDataBuilder.class).isPresent()) {
            this.addDataBuilder();
        } else {
            // Molecule case: inside an R definition, when no '*' atoms were read, attachment point
            // atoms are created from the recorded rAttachmentPoint values. The per-member state is
            // then cleared for the next member.
            MoleculeBuilder moleculeBuilder = this.builderStack.pop(MoleculeBuilder.class);
            if (!attachmentPointAtomsRead && this.builderStack.findFirst(RDefinitionBuilder.class).isPresent()) {
                attachmentPointsOfAtoms.forEach((atomId, points) -> addAttachmentPointAtoms(moleculeBuilder, atomId, points));
            }
            attachmentPointsOfAtoms.clear();
            attachmentPointAtomsRead = false;
            this.documentBuilder.add(moleculeBuilder);
            // Registers the molecule id with whichever R definition, reaction and Markush builders
            // are open; in a Markush structure it becomes the scaffold.
            this.builderStack.apply(RDefinitionBuilder.class, mb -> mb.addAlternativeId(moleculeBuilder.getReferenceId()));
            this.builderStack.apply(ReactionBuilder.class, rb -> rb.addComponent(moleculeBuilder.getReferenceId()));
            this.builderStack.apply(MarkushBuilder.class, mb -> mb.setScaffoldId(moleculeBuilder.getReferenceId()));
        }
    }

    /**
     * For 'both', orders 1 and 2 are created; for '1' or '2', just that order; for anything else,
     * nothing. With atom 'a4' and 'both', it adds atoms 'a4_ap1' and 'a4_ap2' and single bonds
     * 'a4_apb1' and 'a4_apb2' from a4 to each.
     */
    private void addAttachmentPointAtoms(MoleculeBuilder moleculeBuilder, String atomId, String points) {
        for (int order = 1; order <= 2; order++) {
            if (points.equals("both") || points.equals(String.valueOf(order))) {
                BatchAtomBuilder ap = new BatchAtomBuilder(builderContext);
                ap.setReferenceId(atomId + "_ap" + order);
                ap.setSymbol(ElementEnum.RGROUP_ATTACHMENTPOINT.getSymbol());
                ap.setRGroupAttachmentOrder(order);
                // The new atom is added to the molecule through the batch builder's addAll, the
                // same path used for atoms read from the input.
                ap.addAll(moleculeBuilder);
                BondBuilder bond = new BondBuilder(builderContext);
                bond.setReferenceId(atomId + "_apb" + order);
                bond.setStartAtomReferenceId(atomId);
                bond.setEndAtomReferenceId(atomId + "_ap" + order);
                bond.setType(BondType.SINGLE);
                moleculeBuilder.add(bond);
            }
        }
    }

    /**
     * Data that pointed at a removed superatom is retargeted to the group that superatom stood
     * for, using superatomGroups; the builder then goes to the document.
     */
    private void addDataBuilder() {
        AttachedDataBuilder dataBuilder = this.builderStack.pop(AttachedDataBuilder.class);
        List<String> removedTargets = dataBuilder.removeTarget(this.superatomGroups.keySet());
        removedTargets.forEach(x -> dataBuilder.addTarget(this.superatomGroups.get(x)));
        this.documentBuilder.add(dataBuilder);
    }

    /**
     * Needs both correspondence and bondList to be non-blank.
     */
    private void maintainRepetition(GroupBuilder groupBuilder) {
        if (this.correspondence == null || this.bondList == null ||
            this.correspondence.isBlank() || this.bondList.isBlank()) {
            return;
        }
        // For list 'b1 b2 b3 b4' with prefix 'm1_', the head is [m1_b1, m1_b2]. Correspondence
        // 'b1' gives tail [m1_b3, m1_b4]; any other correspondence gives [m1_b4, m1_b3]. A list
        // with fewer than four ids throws ArrayIndexOutOfBoundsException.
        String[] crossingBonds = this.bondList.split(" ");
        List<String> headBonds = new ArrayList<>();
        headBonds.add(idPrefix + crossingBonds[0]);
        headBonds.add(idPrefix + crossingBonds[1]);
        List<String> tailBonds = new ArrayList<>();
        if (this.bondList.startsWith(this.correspondence)) {
            tailBonds.add(idPrefix + crossingBonds[2]);
            tailBonds.add(idPrefix + crossingBonds[3]);
        } else {
            tailBonds.add(idPrefix + crossingBonds[3]);
            tailBonds.add(idPrefix + crossingBonds[2]);
        }
        groupBuilder.addRepeatingGroupConfigurator(new HeadBondConfigurator(this.builderContext.getStorage(), headBonds));
        groupBuilder.addRepeatingGroupConfigurator(new TailBondConfigurator(this.builderContext.getStorage(), tailBonds));
    }

    private void rewireAbbreviations(GroupBuilder groupBuilder, MoleculeBuilder moleculeBuilder) {
        // removing superatom atoms pointing to the group
        List<AtomBuilder> superatoms = moleculeBuilder.removeAtomBuilderIf(x -> x.getElement().equals(ElementEnum.RGROUP_ATOM) &&
                x.getGroupReference() != null &&
                x.getGroupReference().equals(groupBuilder.getReferenceId()));

        // No superatom means the group is drawn expanded, so it is marked as not contracted and
        // needs no bond rewiring.
        if (superatoms.isEmpty()) {
            groupBuilder.addCustomizer(new ContractGroupCustomizer(false));
            return;
        }
        // Attachment points read from the group's attachment point tags; each tells which group
        // atom a crossing bond should connect to.
        List<AttachmentPointConfigurator> apConfigurators = groupBuilder.getAbbreviationConfigurators()
            .stream()
            .filter(AttachmentPointConfigurator.class::isInstance)
            .map(AttachmentPointConfigurator.class::cast)
            .toList();
        // The group is marked contracted and placed where the first superatom was.
        groupBuilder.addCustomizer(new ContractGroupCustomizer(true));
        groupBuilder.addAbbreviationConfigurator(new GroupLocationConfigurator(superatoms.get(0).getLocation()));

        superatoms.forEach(superatomBuilder -> {
            // Remembers which group the superatom stood for, drops it from the group's atoms, and
            // takes its bonds out of the molecule so they can be reattached.
            this.superatomGroups.put(superatomBuilder.getReferenceId(), superatomBuilder.getGroupReference());
            groupBuilder.removeAtomReferenceId(superatomBuilder.getReferenceId());
            List<BondBuilder> bondBuilders = moleculeBuilder.removeBondBuilderFor(superatomBuilder);
            bondBuilders.forEach(bondBuilder -> {
                // Each bond first goes to the attachment point that names it as its crossing bond;
                // failing that, it goes to the first attachment point without a crossing bond.
                Function<AttachmentPointConfigurator, Boolean> crossingBondExists = configurator -> configurator.getCrossingBondReferenceId() != null &&
                        configurator.getCrossingBondReferenceId().equals(bondBuilder.getReferenceId());
                if (!this.configureCrossingBond(apConfigurators, moleculeBuilder, bondBuilder, superatomBuilder, crossingBondExists)) {
                    Function<AttachmentPointConfigurator, Boolean> crossingBondMissing = configurator -> configurator.getCrossingBondReferenceId() == null;
                    this.configureCrossingBond(apConfigurators, moleculeBuilder, bondBuilder, superatomBuilder, crossingBondMissing);
                }
            });
        });
    }

    /**
     * Hands the bond to the first configurator that passes the premise, redirects the superatom
     * end to that configurator's atom, and adds the bond back to the molecule. It returns false
     * when nothing matches, and the bond is then not added back.
     */
    private boolean configureCrossingBond(List<AttachmentPointConfigurator> apConfigurators,
                                          MoleculeBuilder moleculeBuilder,
                                          BondBuilder bondBuilder,
                                          AtomBuilder superatomBuilder,
                                          Function<AttachmentPointConfigurator, Boolean> existencePremise) {
        return apConfigurators.stream()
            .filter(existencePremise::apply)
            .findFirst()
            .map(configurator -> {
                updateCrossingBond(configurator, bondBuilder, superatomBuilder);
                moleculeBuilder.add(bondBuilder);
                return true;
            })
            .orElse(false);
    }

    /**
     * Redirects whichever end was the superatom: with attachment atom a2, bond s1–a5 becomes
     * a2–a5, and bond a5–s1 becomes a5–a2.
     */
    private void updateCrossingBond(AttachmentPointConfigurator ap, BondBuilder b, AtomBuilder a) {
        String atomRefId = ap.getAtomReferenceId();
        if (b.getStartAtomReferenceId().equals(a.getReferenceId())) {
            b.setStartAtomReferenceId(atomRefId);
        } else {
            b.setEndAtomReferenceId(atomRefId);
        }
    }

    @Override
    public void enterRole(MrvParser.RoleContext ctx) {
        // A DataSgroup role is skipped here, since enterMoleculeOpen already made an
        // AttachedDataBuilder for it.
        String roleString = valueParser.strictParseString(ctx.value());
        if (!roleString.equals("DataSgroup")) {
            this.builderStack.apply(GroupBuilder.class, builder -> builder.setType(roleString));
            // The polymerization and MDL-convention configurators are added only when their
            // converters map the role to a value.
            new MrvPolymerizationConverter()
                .convert(roleString)
                .ifPresent(p -> this.builderStack.apply(GroupBuilder.class,
                    builder -> builder.addCopolymerConfigurator(new PolymerizationConfigurator(p))));
            new MrvMdlConventionConverter()
                .convertGeneral(roleString)
                .ifPresent(gc -> this.builderStack.apply(GroupBuilder.class,
                    builder -> builder.addGeneralGroupConfigurator(new MdlConventionGeneralConfigurator(gc))));
        }
    }

    @Override
    public void enterFieldName(MrvParser.FieldNameContext ctx) {
        String name = valueParser.strictParseString(ctx.value());
        this.builderStack.apply(AttachedDataBuilder.class, builder -> builder.setName(name));
    }

    @Override
    public void enterFieldData(MrvParser.FieldDataContext ctx) {
        String value = valueParser.strictParseString(ctx.value());
        this.builderStack.apply(AttachedDataBuilder.class, builder -> builder.setValue(value));
    }

    @Override
    public void enterContext(MrvParser.ContextContext ctx) {
        // Any context value containing 'Bond' makes the data attach to bonds only.
        String value = valueParser.strictParseString(ctx.value());
        if (value.contains("Bond")) {
            this.builderStack.apply(AttachedDataBuilder.class, AttachedDataBuilder::toggleAddBondsOnly);
        }
    }

    @Override
    public void exitAbsStereo(MrvParser.AbsStereoContext ctx) {
        String value = valueParser.strictParseString(ctx.value());
        // Replaces the unknown chirality interpretation given at molecule creation with the value
        // read here.
        this.builderStack.peek(MoleculeBuilder.class).ifPresent(builder -> builder.addConfigurator(new ChiralityInterpretationConfigurator(builderContext, value)));
    }

    @Override
    public void enterConnect(MrvParser.ConnectContext ctx) {
        this.builderStack.peek(GroupBuilder.class).ifPresent(
            groupBuilder -> {
                Class<? extends Group> groupClass = groupBuilder.getType();
                // Only repeating-group types take a connection pattern; other group types ignore
                // it.
                if (RepeatingGroup.class.isAssignableFrom(groupClass)) {
                    String patternStr = valueParser.strictParseString(ctx.value());
                    RepetitionPatternConverter converter = this.builderContext
                        .getConverterFactory()
                        .getRepetitionPatternConverter();
                    RepetitionPatternConfigurator configurator = new RepetitionPatternConfigurator(converter, patternStr);
                    groupBuilder.addRepeatingGroupConfigurator(configurator);
                }
            }
        );
    }

    @Override
    public void enterAtomRefs(MrvParser.AtomRefsContext ctx) {
        // Atom ids are prefixed and go both to a group and to attached data, whichever builders
        // are open.
        List<String> refs = List.of(this.getRefIdArrayFrom(ctx.value()));
        this.builderStack.apply(GroupBuilder.class, x -> refs.forEach(x::addAtomReferenceId));
        this.builderStack.apply(AttachedDataBuilder.class, builder -> refs.forEach(builder::addTarget));
    }

    @Override
    public void enterTitle(MrvParser.TitleContext ctx) {
        // Kept in a field so the lambdas below can read it.
        this.title = ctx.value().valueBody().getText();
        // A group uses the title as both its name and its repetition label.
        this.builderStack.apply(GroupBuilder.class, x -> {
            x.setName(title);
            x.setRepetitionLabel(title);
        });
        // Inside a property or scalar, the title names the property and waits for its value in
        // exitScalar; otherwise it names the molecule.
        if (this.propertyOrScalar) {
            this.builderStack.apply(ReferenceableBuilder.class, x -> x.appendExtraPropertyKey(title));
        } else {
            this.builderStack.peek(MoleculeBuilder.class).ifPresent(x -> x.addConfigurator(new MoleculeNameConfigurator(title)));
        }
    }

    @Override
    public void enterAtom(MrvParser.AtomContext ctx) {
        // Each single atom element gets its own batch builder, which holds one atom.
        this.builderStack.push(new BatchAtomBuilder(builderContext));
    }


    @Override
    public void enterAtomArrayAttribute(MrvParser.AtomArrayAttributeContext ctx) {
        // An atomArray element fires this callback once per attribute; the check keeps a single
        // batch builder for the whole array.
        if (this.builderStack.peek(BatchAtomBuilder.class).isEmpty()) {
            this.builderStack.push(new BatchAtomBuilder(builderContext));
        }
    }

    @Override
    public void exitId(MrvParser.IdContext ctx) {
        // Inside a property or scalar, an id attribute is not an object id, so it is skipped.
        if (!this.propertyOrScalar) {
            this.builderStack.apply(ReferenceableBuilder.class, x -> x.setReferenceId(idPrefix + ctx.value().valueBody().getText()));
        }
    }

    @Override
    public void exitGraphicalId(MrvParser.GraphicalIdContext ctx) {
        // Graphical ids are used as written, without idPrefix.
        this.builderStack.apply(ReferenceableBuilder.class, x -> x.setReferenceId(ctx.value().valueBody().getText()));
    }

    @Override
    public void exitAtomId(MrvParser.AtomIdContext ctx) {
        // Space-separated ids give the batch its atoms; every other per-atom array is matched to
        // them by position.
        String[] ids = this.getRefIdArrayFrom(ctx.value());
        this.builderStack.apply(BatchAtomBuilder.class, x -> x.setReferenceId(ids));
    }

    @Override
    public void exitElementType(MrvParser.ElementTypeContext ctx) {
        String[] symbols = valueParser.parseStringArray(ctx.value());
        this.builderStack.apply(BatchAtomBuilder.class, x -> x.setSymbol(symbols));
    }

    @Override
    public void exitX2(MrvParser.X2Context ctx) {
        // The batch takes one coordinate per atom, while a point builder, such as the no-structure
        // location, parses the whole value text as one number.
        Double[] xCoords = this.getDoubleArrayFrom(ctx.value());
        this.builderStack.apply(BatchAtomBuilder.class, x -> x.setX(xCoords));
        this.builderStack.apply(PointBuilder.class, x -> x.setX(Double.parseDouble(ctx.value().getText())));
    }

    @Override
    public void exitX3(MrvParser.X3Context ctx) {
        Double[] xCoords = this.getDoubleArrayFrom(ctx.value());
        this.builderStack.apply(BatchAtomBuilder.class, x -> x.setX(xCoords));
        this.builderStack.apply(PointBuilder.class, x -> x.setX(Double.parseDouble(ctx.value().getText())));
    }

    @Override
    public void exitY2(MrvParser.Y2Context ctx) {
        Double[] yCoords = this.getDoubleArrayFrom(ctx.value());
        this.builderStack.apply(BatchAtomBuilder.class, x -> x.setY(yCoords));
        this.builderStack.apply(PointBuilder.class, x -> x.setY(Double.parseDouble(ctx.value().getText())));
    }

    @Override
    public void exitY3(MrvParser.Y3Context ctx) {
        Double[] yCoords = this.getDoubleArrayFrom(ctx.value());
        this.builderStack.apply(BatchAtomBuilder.class, x -> x.setY(yCoords));
        this.builderStack.apply(PointBuilder.class, x -> x.setY(Double.parseDouble(ctx.value().getText())));
    }

    @Override
    public void exitZ3(MrvParser.Z3Context ctx) {
        Double[] zCoords = this.getDoubleArrayFrom(ctx.value());
        this.builderStack.apply(BatchAtomBuilder.class, x -> x.setZ(zCoords));
        this.builderStack.apply(PointBuilder.class, x -> x.setZ(Double.parseDouble(ctx.value().getText())));
    }

    /**
     * One formal charge per atom, matched by position.
     */
    @Override
    public void exitFormalCharge(MrvParser.FormalChargeContext ctx) {
        this.builderStack.apply(BatchAtomBuilder.class, x -> x.setCharge(this.getIntArrayFrom(ctx.value())));
    }

    @Override
    public void exitRadical(MrvParser.RadicalContext ctx) {
        String[] radicalValues = valueParser.parseStringArray(ctx.value());
        // Values the converter rejects are logged and left out, so the array can be shorter than
        // the number of atoms.
        RadicalCenter[] radicalsToSet = Arrays.stream(radicalValues)
            .map(this::convertRadical)
            .flatMap(Optional::stream)
            .toList()
            .toArray(new RadicalCenter[0]);
        this.builderStack.apply(BatchAtomBuilder.class, x -> x.setRadical(radicalsToSet));
    }

    /**
     * Any exception from the converter is turned into an empty result after a warning.
     */
    private Optional<RadicalCenter> convertRadical(String radical) {
        try {
            return Optional.of(converterFactory.getRadicalCenterConverter().convert(radical));
        } catch (Exception ex) {
            LOGGER.warn("Invalid radical center value {}", radical);
            return Optional.empty();
        }
    }

    @Override
    public void exitIsotope(MrvParser.IsotopeContext ctx) {
        this.builderStack.apply(BatchAtomBuilder.class, x -> x.setIsotope(this.getIntArrayFrom(ctx.value())));
    }

    @Override
    public void exitIsSpecIsotopeSymbol(MrvParser.IsSpecIsotopeSymbolContext ctx) {
        // Turns the batch's isotope labels to the spec form; no value is read.
        this.builderStack.apply(BatchAtomBuilder.class, BatchAtomBuilder::switchToSpecIsotopeLabels);
    }

    @Override
    public void exitMrvAlias(MrvParser.MrvAliasContext ctx) {
        // Aliases and extra labels are per-atom string arrays, matched by position.
        this.builderStack.apply(BatchAtomBuilder.class, x -> x.setAlias(valueParser.parseStringArray(ctx.value())));
    }

    @Override
    public void exitMrvExtraLabel(MrvParser.MrvExtraLabelContext ctx) {
        this.builderStack.apply(BatchAtomBuilder.class, x -> x.setExtraLabel(valueParser.parseStringArray(ctx.value())));
    }

    @Override
    public void exitMrvQueryProps(MrvParser.MrvQueryPropsContext ctx) {
        // Each query string is parsed as a standalone query document, and its first atom supplies
        // that position's results, so all three arrays follow the batch's atom order.
        QueryImporterFactory queryImporter = new QueryImporterFactory();
        String[] queries = valueParser.parseStringArray(ctx.value());
        AtomQueries[] queriesToSet = new AtomQueries[queries.length];
        String[] atomLabelsToSet = new String[queries.length];
        AtomList[] atomListsToSet = new AtomList[queries.length];

        for (int i = 0; i < queries.length; i++) {
            ChemicalDocument querySetup = queryImporter
                .getImporter()
                .parse(queries[i]);
            Atom queryAtom = querySetup.getMolecules().get(0).getAtoms().iterator().next();
            AtomNature queryAtomNature = queryAtom.getElement().getAtomNature();
            // The symbol is kept only for QUERY or LIST atoms and is null otherwise.
            atomLabelsToSet[i] = (queryAtomNature == AtomNature.QUERY || queryAtomNature == AtomNature.LIST)
                ? queryAtom.getSymbol()
                : null;
            queriesToSet[i] = queryAtom.getQueries();
            atomListsToSet[i] = queryAtom.getAtomList().orElse(null);
        }
        this.builderStack.apply(BatchAtomBuilder.class, x -> x.setQueries(queriesToSet));
        this.builderStack.apply(BatchAtomBuilder.class, x -> x.setSymbol(atomLabelsToSet));
        this.builderStack.apply(BatchAtomBuilder.class, x -> x.setAtomList(atomListsToSet));
    }

    @Override
    public void exitSgroupRef(MrvParser.SgroupRefContext ctx) {
        // Pairs the batch's atom ids with the group refs by position; it throws
        // NoSuchElementException when no batch builder is found.
        List<String> atomRefs = this.builderStack
            .peek(BatchAtomBuilder.class)
            .orElseThrow()
            .getRefIdList();
        List<String> sgroupRefs = Arrays.asList(this.getRefIdArrayFrom(ctx.value()));
        this.builderStack.apply(BatchAtomBuilder.class, x -> x.setGroupRef(this.getRefIdArrayFrom(ctx.value())));
        for (int i = 0; i < sgroupRefs.size(); i++) {
            this.atomToSgroupRefs.put(atomRefs.get(i), sgroupRefs.get(i));
        }
    }

    @Override
    public void exitHydrogenCount(MrvParser.HydrogenCountContext ctx) {
        this.builderStack.apply(BatchAtomBuilder.class, x -> x.setImplicitHydrogenCount(this.getIntArrayFrom(ctx.value())));
    }

    @Override
    public void exitChargeAngle(MrvParser.ChargeAngleContext ctx) {
        // One angle for the atom, turned into a relative point by AngleToPointConverter and
        // applied as a charge location customizer.
        Point location = AngleToPointConverter.toPoint(getDoubleFrom(ctx.value()));
        this.builderStack.apply(BatchAtomBuilder.class, x -> x.addCustomizer(new ChargeLocationCustomizer(location)));
    }

    @Override
    public void exitCharge(MrvParser.ChargeContext ctx) {
        // This charge belongs to a group, not to an atom.
        this.builderStack.apply(GroupBuilder.class, builder -> builder.addCustomizer(new ChargeCustomizer(builderContext, valueParser.strictParseString(ctx.value()))));
    }

    @Override
    public void exitMrvValence(MrvParser.MrvValenceContext ctx) {
        this.builderStack.apply(BatchAtomBuilder.class, builder -> builder.setValence(valueParser.parseStringArray(ctx.value())));
    }

    @Override
    public void exitMrvStereoGroup(MrvParser.MrvStereoGroupContext ctx) {
        this.builderStack.apply(BatchAtomBuilder.class, builder -> builder.setEnhancedStereo(valueParser.parseStringArray(ctx.value())));
    }

    @Override
    public void exitMrvMap(MrvParser.MrvMapContext ctx) {
        this.builderStack.apply(BatchAtomBuilder.class, builder -> builder.setMapping(this.getIntArrayFrom(ctx.value())));
    }

    @Override
    public void exitReactionStereo(MrvParser.ReactionStereoContext ctx) {
        String[] values = valueParser.parseStringArray(ctx.value());
        // Each atom gets a fresh AtomQueries holding only its reaction stereo type, and these are
        // set on the batch as its queries.
        AtomQueries[] queriesToSet = new AtomQueries[values.length];
        for (int i = 0; i < values.length; i++) {
            AtomQueries queries = new AtomQueries();
            queries.setReactionStereoType(this.converterFactory
                .getReactionStereoTypeConverter()
                .convert(values[i]));
            queriesToSet[i] = queries;
        }
        this.builderStack.apply(BatchAtomBuilder.class, x -> x.setQueries(queriesToSet));
    }

    @Override
    public void exitMrvPseudo(MrvParser.MrvPseudoContext ctx) {
        List<String> pseudoLabels = valueParser.parseStringList(ctx.value());
        this.builderStack.apply(BatchAtomBuilder.class, x -> x.setPseudoLabels(pseudoLabels.toArray(new String[0])));
    }

    @Override
    public void exitRgroupRef(MrvParser.RgroupRefContext ctx) {
        // Prefixes each number with 'R', so '1' and '3' become 'R1' and 'R3', matching the names
        // set by exitRgroupId.
        String[] refs = valueParser.parseStringArray(ctx.value());
        for (int i = 0; i < refs.length; i++) {
            refs[i] = "R" + refs[i];
        }
        this.builderStack.apply(BatchAtomBuilder.class, x -> x.setRGroupRef(refs));
    }

    @Override
    public void exitLigandOrder(MrvParser.LigandOrderContext ctx) {
        // The molecule is needed to resolve neighbours; it throws NoSuchElementException when no
        // MoleculeBuilder is on the stack.
        Optional<MoleculeBuilder> moleculeBuilder = builderStack.findFirst(MoleculeBuilder.class);
        builderStack.apply(BatchAtomBuilder.class, x -> x.setNeighborsInLigandOrder(moleculeBuilder.orElseThrow(), getRefIdListFrom(ctx.value())));
    }

    @Override
    public void exitAtom(MrvParser.AtomContext ctx) {
        // For a single atom element, the rAttachmentPoint value is recorded under the atom's id
        // before exitAtom pops the builder.
        ctx.atomAttribute().stream().filter(x -> x.rAttachmentPoint() != null).findFirst()
            .ifPresent(x -> this.builderStack.peek(BatchAtomBuilder.class).ifPresent(b -> attachmentPointsOfAtoms
                .put(b.getReferenceId(), valueParser.strictParseString(x.rAttachmentPoint().value()))));
        this.exitAtom();
    }

    @Override
    public void exitAtomArray(MrvParser.AtomArrayContext ctx) {
        this.exitAtom();
    }

    /**
     * Shared by single atoms and atom arrays; it returns quietly when no batch builder is on the
     * stack.
     */
    private void exitAtom() {
        if (this.builderStack.peek(BatchAtomBuilder.class).isEmpty()) {
            return;
        }
        BatchAtomBuilder batchAtomBuilder = this.builderStack.pop(BatchAtomBuilder.class);
        Optional<MoleculeBuilder> moleculeBuilderOpt = this.builderStack.peek(MoleculeBuilder.class);
        // Atoms go to the molecule found on the stack, if any.
        moleculeBuilderOpt.ifPresent(batchAtomBuilder::addAll);
        // Inside a group, the group builder is popped to reach the molecule beneath it, the atoms
        // are added to both, and the group is pushed back so its own exit still finds it.
        if (this.builderStack.peek(GroupBuilder.class).isPresent()) {
            GroupBuilder groupBuilder = this.builderStack.pop(GroupBuilder.class);
            this.builderStack.findFirst(MoleculeBuilder.class).ifPresent(batchAtomBuilder::addAll);
            batchAtomBuilder.addAll(groupBuilder);
            this.builderStack.push(groupBuilder);
        }
    }

    @Override
    public void enterBond(MrvParser.BondContext ctx) {
        // The bond builder stays on the stack until exitBond so attribute callbacks configure it.
        this.builderStack.push(new BondBuilder(builderContext));
    }

    @Override
    public void exitBondAtomRefs2(MrvParser.BondAtomRefs2Context ctx) {
        // The first id is the start atom and the second the end atom, both prefixed.
        String[] refs = this.getRefIdArrayFrom(ctx.value());
        this.builderStack.apply(BondBuilder.class, x -> x.setStartAtomReferenceId(refs[0]));
        this.builderStack.apply(BondBuilder.class, x -> x.setEndAtomReferenceId(refs[1]));
    }

    @Override
    public void exitConventionValue(MrvParser.ConventionValueContext ctx) {
        this.builderStack.apply(BondBuilder.class, builder -> {
            String value = valueParser.strictParseString(ctx.value());
            // Values other than the four listed leave the bond unchanged.
            switch (value) {
                case "CTUnspec" -> builder.setType(BondType.CIS_TRANS_OR_UNSPECIFIED);
                case "CARE" -> builder.addConfigurator(new StereoCareConfigurator(true));
                case "4" -> builder.setType(BondType.UP_OR_DOWN);
                case "3" -> builder.setType(BondType.CIS_OR_TRANS);
                default -> { }
            }
        });
    }

    @Override
    public void exitConvention(MrvParser.ConventionContext ctx) {
        this.builderStack.peek(BondBuilder.class).ifPresent(builder -> {
            String value = valueParser.strictParseString(ctx.value());
            // Only 'cxn:coord' has an effect, making the bond coordinate.
            switch (value) {
                case "cxn:coord" -> builder.setType(BondType.COORDINATE);
                default -> { }
            }
        });
    }

    @Override
    public void exitTopology(MrvParser.TopologyContext ctx) {
        this.builderStack.apply(BondBuilder.class, x -> x.addConfigurator(new TopologyConfigurator(builderContext, valueParser.strictParseString(ctx.value()))));
    }

    @Override
    public void exitBondStereo(MrvParser.BondStereoContext ctx) {
        // Any exception while converting the stereo text is swallowed, leaving the bond type
        // unchanged.
        try {
            this.builderStack.apply(BondBuilder.class, builder -> {
                BondType bondType = converterFactory.getBondTypeConverter().convert(ctx.TEXT().getText());
                builder.setType(bondType);
            });
        } catch (Exception ignored) {

        }
    }

    @Override
    public void exitBondBold(MrvParser.BondBoldContext ctx) {
        // Applies to any BondLikeBuilder on the stack, not only plain bonds.
        this.builderStack.apply(BondLikeBuilder.class, builder -> builder.addCustomizer(new BondStyleCustomizer(BondStyle.BOLD)));
    }

    @Override
    public void exitBondHashed(MrvParser.BondHashedContext ctx) {
        this.builderStack.apply(BondLikeBuilder.class, bui -> bui.addCustomizer(new BondStyleCustomizer(BondStyle.HASHED)));
    }

    @Override
    public void enterMrvBondSetSeq(MrvParser.MrvBondSetSeqContext ctx) {
        // Applies the styles of the numbered set. The color is read through a supplier, so it is
        // looked up in bondSetColors when the customizer runs.
        Optional<BondLikeBuilder> bondBuilder = this.builderStack.peek(BondLikeBuilder.class);
        if (bondBuilder.isPresent()) {
            int id = getIntFrom(ctx.value());
            if (bondSetColors.containsKey(id)) {
                bondBuilder.get().addCustomizer(new BondColorCustomizer(() -> bondSetColors.get(id)));
            }
            if (bondSetThicknesses.containsKey(id)) {
                bondBuilder.get().addCustomizer(new BondThicknessCustomizer(bondSetThicknesses.get(id)));
            }
        }
    }

    @Override
    public void exitMrvAtomSetSeq(MrvParser.MrvAtomSetSeqContext ctx) {
        // Set numbers are matched to the batch's space-separated atom ids by position: with ids
        // 'm1_a1 m1_a2' and sets '0 1', atom m1_a2 gets set 1's color and font.
        Optional<BatchAtomBuilder> atomBuilder = this.builderStack.peek(BatchAtomBuilder.class);
        if (atomBuilder.isEmpty()) {
            return;
        }
        String[] atomRefs = atomBuilder.get().getReferenceId().split(" ");
        String[] setSeqs = valueParser.parseStringArray(ctx.value());

        for (int i = 0; i < setSeqs.length; i++) {
            Integer id = Integer.valueOf(setSeqs[i]);
            if (atomSetColors.containsKey(id)) {
                atomBuilder.get().addCustomizer(atomRefs[i], new AtomColorCustomizer(() -> atomSetColors.get(id)));
            }
            if (atomSetFonts.containsKey(id)) {
                atomBuilder.get().addCustomizer(atomRefs[i], new AtomFontCustomizer(atomSetFonts.get(id)));
            }
        }
    }

    @Override
    public void exitBondOrder(MrvParser.BondOrderContext ctx) {
        this.builderStack.apply(BondBuilder.class, builder -> {
            // The order value goes through the same bond type converter used for query types and
            // stereo text.
            BondType bondType = converterFactory.getBondTypeConverter().convert(ctx.value().valueBody().getText());
            builder.setType(bondType);
        });
    }

    @Override
    public void exitReactingCenter(MrvParser.ReactingCenterContext ctx) {
        this.builderStack.apply(BondBuilder.class, builder -> {
            String valueToSet = valueParser.strictParseString(ctx.value());
            builder.addConfigurator(new ReactingCenterTypeConfigurator(builderContext, valueToSet));
        });
    }

    @Override
    public void exitQueryType(MrvParser.QueryTypeContext ctx) {
        this.builderStack.apply(BondBuilder.class, builder -> {
            BondType bondType = converterFactory.getBondTypeConverter().convert(ctx.value().valueBody().getText());
            builder.setType(bondType);
        });
    }

    @Override
    public void exitScalar(MrvParser.ScalarContext ctx) {
        // Scalars outside any builder are ignored, but then propertyOrScalar stays set until
        // exitProperty.
        if (this.builderStack.isEmpty()) {
            return;
        }
        // A scalar with no text counts as the empty string.
        final String value = ctx.TEXT() != null ? ctx.TEXT().getText() : "";
        this.builderStack.peek(ReferenceableBuilder.class).ifPresent(builder -> {
            // The special keys are cleared by appending a null key, and their values become
            // customizers. Alignment goes to the bond; the main formatted label goes to the atom
            // batch and the group label; left and right labels go only to the group label.
            if (builder.getLastExtraPropertyKey().equals(DOUBLE_BOND_ALIGNMENT_PROPERTY_NAME)) {
                builder.appendExtraPropertyKey(null);
                this.builderStack.apply(BondLikeBuilder.class, x -> x.addCustomizer(new BondAlignmentCustomizer(this.builderContext, value)));
            } else if (builder.getLastExtraPropertyKey().equals(FORMATTED_LABEL_PROPERTY_NAME)) {
                builder.appendExtraPropertyKey(null);
                List<FormattedText> formatted = this.handleFormattedTexts(value);
                this.builderStack.apply(BatchAtomBuilder.class, x -> x.addCustomizer(new FormattedAtomLabelCustomizer(formatted)));
                this.groupLabelCustomizer.setFormattedLabel(formatted);
            } else if (builder.getLastExtraPropertyKey().equals(FORMATTED_LEFT_LABEL_PROPERTY_NAME)) {
                builder.appendExtraPropertyKey(null);
                List<FormattedText> formatted = this.handleFormattedTexts(value);
                this.groupLabelCustomizer.setFormattedLeftLabel(formatted);
            } else if (builder.getLastExtraPropertyKey().equals(FORMATTED_RIGHT_LABEL_PROPERTY_NAME)) {
                builder.appendExtraPropertyKey(null);
                List<FormattedText> formatted = this.handleFormattedTexts(value);
                this.groupLabelCustomizer.setFormattedRightLabel(formatted);
            } else {
                // Any other key gets this value as its stored extra property.
                builder.appendExtraPropertyValue(value);
            }
        });
        // The flag is cleared so that later ids and titles are read as object data again.
        this.propertyOrScalar = false;
    }

    /**
     * Parses the label with the separate ShortTeX grammar through a fresh lexer, parser and
     * walker, and returns the listener's formatted pieces.
     */
    private List<FormattedText> handleFormattedTexts(String shortTeXText) {
        MrvShortTeXBuildListener listener = new MrvShortTeXBuildListener();
        MrvShortTeXLexer lexer = new MrvShortTeXLexer(CharStreams.fromString(shortTeXText));
        new ParseTreeWalker().walk(listener, new MrvShortTeXParser(new CommonTokenStream(lexer)).s());
        return listener.getContents();
    }

    @Override
    public void exitLeftName(MrvParser.LeftNameContext ctx) {
        // Left and right names go to the current group label customizer, which exitMolecule hands
        // to the group.
        groupLabelCustomizer.setLeftName(valueParser.strictParseString(ctx.value()));
    }

    @Override
    public void exitRightName(MrvParser.RightNameContext ctx) {
        groupLabelCustomizer.setRightName(valueParser.strictParseString(ctx.value()));
    }

    @Override
    public void enterSgroupAtom(MrvParser.SgroupAtomContext ctx) {
        // The atom builder takes the group's id and sits above the group, so attribute callbacks
        // inside this element target it rather than the group or molecule.
        AtomBuilder builder = new AtomBuilder(builderContext);
        this.builderStack.apply(GroupBuilder.class, x -> builder.setReferenceId(x.getReferenceId()));
        this.builderStack.push(builder);
    }

    @Override
    public void exitSgroupAtom(MrvParser.SgroupAtomContext ctx) {
        // Popped on exit and not added to any other builder.
        this.builderStack.pop(AtomBuilder.class);
    }

    @Override
    public void exitBond(MrvParser.BondContext ctx) {
        BondBuilder bondBuilder = this.builderStack.pop(BondBuilder.class);
        // The bond goes to the molecule. Inside a group, the group is popped to reach the molecule
        // beneath, the bond id is also recorded in the group, and the group is pushed back.
        this.builderStack.apply(MoleculeBuilder.class, x -> x.add(bondBuilder));
        if (this.builderStack.peek(GroupBuilder.class).isPresent()) {
            GroupBuilder groupBuilder = this.builderStack.pop(GroupBuilder.class);
            this.builderStack.apply(MoleculeBuilder.class, x -> x.add(bondBuilder));
            groupBuilder.addBondReferenceId(bondBuilder.getReferenceId());
            this.builderStack.push(groupBuilder);
        }
    }

    @Override
    public void enterQueryOp(MrvParser.QueryOpContext ctx) {
        String value = valueParser.strictParseString(ctx.value());
        // A blank operator is ignored.
        if (!value.isBlank()) {
            this.builderStack.apply(AttachedDataBuilder.class, builder -> builder.setQueryOp(value));
        }
    }

    @Override
    public void enterAttachmentpointTag(MrvParser.AttachmentpointTagContext ctx) {
        // Starts a new attachment point for the child attribute callbacks to fill; it replaces the
        // previous one.
        this.attachmentPointConfigurator = new AttachmentPointConfigurator(builderContext);
    }

    @Override
    public void exitAttachmentpointTag(MrvParser.AttachmentpointTagContext ctx) {
        // The filled attachment point is given to the open group as an abbreviation configurator;
        // rewireAbbreviations later routes crossing bonds through it.
        this.builderStack
            .peek(GroupBuilder.class)
            .ifPresent(groupBuilder -> groupBuilder.addAbbreviationConfigurator(this.attachmentPointConfigurator));
    }

    @Override
    public void exitAttachmentAtom(MrvParser.AttachmentAtomContext ctx) {
        // The attachment atom and crossing bond ids are prefixed so they match atom and bond ids.
        this.attachmentPointConfigurator.setAtomReferenceId(this.getRefIdFrom(ctx.value()));
    }

    @Override
    public void exitAttachmentOrder(MrvParser.AttachmentOrderContext ctx) {
        this.attachmentPointConfigurator.setOrder(getIntFrom(ctx.value()));
    }

    @Override
    public void exitAttachmentBond(MrvParser.AttachmentBondContext ctx) {
        String bondId = getRefIdFrom(ctx.value());
        this.attachmentPointConfigurator.setCrossingBondReferenceId(bondId);
    }

    @Override
    public void exitCorrespondence(MrvParser.CorrespondenceContext ctx) {
        // Only a non-blank value overwrites the stored correspondence, while bondList below is
        // always overwritten.
        final String value = valueParser.parseString(ctx.value());
        if (!value.isBlank()) {
            this.correspondence = value;
        }
    }

    @Override
    public void exitBondList(MrvParser.BondListContext ctx) {
        this.bondList = valueParser.parseString(ctx.value());
    }

    @Override
    public void exitCenter(MrvParser.CenterContext ctx) {
        // Records the prefixed central atom under the group's id for
        // handlePosVarAndComplexCoordinateBond.
        Optional<GroupBuilder> groupBuilder = this.builderStack.peek(GroupBuilder.class);
        groupBuilder.ifPresent(builder -> this.multicenterCentralAtoms.put(builder.getReferenceId(), this.getRefIdFrom(ctx.value())));
    }

    /**
     * Runs only when head and tail hold four bonds together.
     */
    private void fixFlipForRepeatingUnits(RepeatingUnit ru) {
        List<Bond> head = ru.getHead();
        List<Bond> tail = ru.getTail();
        if (head.size() + tail.size() == 4) {
            // For each crossing bond, the end outside the unit is taken: the start, unless the
            // start belongs to the unit.
            List<Atom> atomList = ru.getAtoms().toList();
            Atom relevantAtom1 = head.get(0).getStart();
            if (atomList.contains(relevantAtom1)) {
                relevantAtom1 = head.get(0).getEnd();
            }
            Atom relevantAtom2 = head.get(1).getStart();
            if (atomList.contains(relevantAtom2)) {
                relevantAtom2 = head.get(1).getEnd();
            }
            Atom relevantAtom3 = tail.get(0).getStart();
            if (atomList.contains(relevantAtom3)) {
                relevantAtom3 = tail.get(0).getEnd();
            }
            Atom relevantAtom4 = tail.get(1).getStart();
            if (atomList.contains(relevantAtom4)) {
                relevantAtom4 = tail.get(1).getEnd();
            }

            // The unit is flipped when the outer head atoms and the outer tail atoms are ordered
            // in y opposite to each other. Example: head atoms at y 1.0 and 2.0 (1 ≤ 2) with tail
            // atom 4 at 0.5 and atom 3 at 3.0 (4 ≤ 3) gives flipped. Each location must be
            // present, or orElseThrow throws.
            if (relevantAtom1.getLocation().orElseThrow().getY() <= relevantAtom2.getLocation().orElseThrow().getY() &&
                relevantAtom4.getLocation().orElseThrow().getY() <= relevantAtom3.getLocation().orElseThrow().getY()) {
                ru.setFlipped(true);
            }
            if (relevantAtom1.getLocation().orElseThrow().getY() >= relevantAtom2.getLocation().orElseThrow().getY() &&
                relevantAtom4.getLocation().orElseThrow().getY() >= relevantAtom3.getLocation().orElseThrow().getY()) {
                ru.setFlipped(true);
            }
        }
    }

    /**
     * Does nothing unless a molecule is on the stack.
     */
    private void handlePosVarAndComplexCoordinateBond(GroupBuilder groupBuilder) {
        Optional<MoleculeBuilder> moleculeBuilderOpt = this.builderStack.peek(MoleculeBuilder.class);
        if (moleculeBuilderOpt.isEmpty()) {
            return;
        }
        MoleculeBuilder moleculeBuilder = moleculeBuilderOpt.get();
        String centralAtomRefId = this.multicenterCentralAtoms.get(groupBuilder.getReferenceId());
        // Removes the central atom with its bonds and gets the removed builders back. The central
        // atom is also taken out of any R-group ligand orders so they do not name a deleted atom.
        List<ReferenceableBuilder<?>> removedBuilders = moleculeBuilder.removeAtomAndBondBuilders(centralAtomRefId);
        // remove the central atom from ligand orderings, if defined
        moleculeBuilder.getConfigurators()
            .stream()
            .filter(RGroupLigandOrderConfigurator.class::isInstance)
            .map(RGroupLigandOrderConfigurator.class::cast)
            .forEach(configurator -> configurator.removeNeighbour(centralAtomRefId));

        // The first plain bond removed is the bond to replace; the removed atom's location, or
        // null, anchors the new bond's multi-atom end.
        Optional<BondBuilder> builderToRemoveOpt = removedBuilders.stream()
            .filter(BondBuilder.class::isInstance)
            .map(BondBuilder.class::cast)
            .findFirst();
        Point atomLocation = removedBuilders.stream()
            .filter(AtomBuilder.class::isInstance)
            .map(AtomBuilder.class::cast)
            .findFirst()
            .map(AtomBuilder::getLocation)
            .orElse(null);

        if (builderToRemoveOpt.isPresent()) {
            BondBuilder builderToRemove = builderToRemoveOpt.get();
            // A coordinate bond becomes a complex coordinate bond over all the group's atoms.
            if (builderToRemove.getType() == BondType.COORDINATE) {
                ComplexCoordinateBondBuilder ccBuilder = new ComplexCoordinateBondBuilder(builderToRemove, groupBuilder.getAtomReferenceIds(), atomLocation);
                moleculeBuilder.add(ccBuilder);
            } else {
                // Otherwise a position-variation bond is made whose multi-atom side is whichever
                // end the central atom was on.
                boolean multipleStart = builderToRemove.getStartAtomReferenceId().equals(centralAtomRefId);
                List<String> multiEndPoint = groupBuilder.getAtomReferenceIds();
                PositionVariationBondBuilder pvBuilder = createPositionVariationBondBuilder(builderToRemove, multiEndPoint, multipleStart, atomLocation);
                moleculeBuilder.add(pvBuilder);
            }

        } else {
            // With no plain bond removed, an existing position-variation bond on the central atom
            // is rebuilt with the group's atoms in its place.
            removedBuilders.stream()
                .filter(PositionVariationBondBuilder.class::isInstance)
                .map(PositionVariationBondBuilder.class::cast)
                .findFirst()
                .ifPresent(toRemove -> {
                    PositionVariationBondBuilder pvBuilder1 = createPositionVariationBondBuilder(toRemove, groupBuilder.getAtomReferenceIds(), centralAtomRefId, atomLocation);
                    moleculeBuilder.add(pvBuilder1);
                });
        }
    }

    /**
     * If the central atom was the start, the start becomes the multi-atom list, the end stays the
     * original end atom, and the location customizer anchors the start; otherwise the roles swap.
     * A null location gives no customizer.
     */
    private PositionVariationBondBuilder createPositionVariationBondBuilder(BondBuilder builderToRemove, List<String> multiEndPoint, boolean multipleStart, Point atomLocation) {
        if (multipleStart) {
            return new PositionVariationBondBuilder(builderToRemove, multiEndPoint,
                List.of(builderToRemove.getEndAtomReferenceId()),
                atomLocation == null ? null : new BondStartLocationCustomizer(atomLocation));
        } else {
            return new PositionVariationBondBuilder(builderToRemove,
                List.of(builderToRemove.getStartAtomReferenceId()),
                multiEndPoint,
                atomLocation == null ? null : new BondEndLocationCustomizer(atomLocation));
        }
    }

    /**
     * Replaces the side of an existing position-variation bond that contains the central atom with
     * otherEndPoint, keeping the other side as it was.
     */
    private PositionVariationBondBuilder createPositionVariationBondBuilder(PositionVariationBondBuilder builderToRemove, List<String> otherEndPoint, String centralAtomRefId, Point atomLocation) {
        if (builderToRemove.getStartAtomReferenceIds().contains(centralAtomRefId)) {
            return new PositionVariationBondBuilder(builderToRemove, otherEndPoint,
                builderToRemove.getEndAtomReferenceIds(),
                atomLocation == null ? null : new BondStartLocationCustomizer(atomLocation));
        } else if (builderToRemove.getEndAtomReferenceIds().contains(centralAtomRefId)) {
            return new PositionVariationBondBuilder(builderToRemove,
                builderToRemove.getStartAtomReferenceIds(),
                otherEndPoint,
                atomLocation == null ? null : new BondEndLocationCustomizer(atomLocation));
        }
        // Reached only when neither side contains the central atom.
        throw new IllegalStateException("central atom can be found neither among start, nor end atoms");
    }

    @Override
    public void enterMChemicalStruct(MrvParser.MChemicalStructContext ctx) {
        // A Markush builder with the fixed id 'rg1' is opened only when the structure text shows
        // an Rgroup element or an rgroupRef attribute.
        if (ctx.getText().contains("<Rgroup") || ctx.getText().contains("rgroupRef=")) {
            MarkushBuilder builder = new MarkushBuilder(builderContext);
            builder.setReferenceId("rg1");
            this.builderStack.push(builder);
        }
    }

    @Override
    public void exitMChemicalStruct(MrvParser.MChemicalStructContext ctx) {
        // The Markush builder, now holding its scaffold, definitions and logic, goes to the
        // document when the structure closes.
        if (this.builderStack.peek(MarkushBuilder.class).isPresent()) {
            this.documentBuilder.add(this.builderStack.pop(MarkushBuilder.class));
        }
    }

    @Override
    public void enterRgroup(MrvParser.RgroupContext ctx) {
        // Member molecules read inside this element register their ids with this definition in
        // exitMolecule.
        this.builderStack.push(new RDefinitionBuilder(builderContext));
    }

    @Override
    public void exitRgroupId(MrvParser.RgroupIdContext ctx) {
        // The name is 'R' plus the id, e.g. '2' gives 'R2', matching the atom references from
        // exitRgroupRef.
        this.builderStack.apply(RDefinitionBuilder.class, builder -> builder.setName("R" + valueParser.strictParseString(ctx.value())));
    }

    @Override
    public void exitRAttachmentOrder(MrvParser.RAttachmentOrderContext ctx) {
        Optional<BatchAtomBuilder> atomBuilderOpt = this.builderStack.peek(BatchAtomBuilder.class);
        if (atomBuilderOpt.isEmpty()) {
            return;
        }
        BatchAtomBuilder atomBuilder = atomBuilderOpt.get();
        // '*' symbols become attachment point atoms and set attachmentPointAtomsRead, so
        // exitMolecule does not create them a second time.
        String[] symbols = atomBuilder.getSymbol().toArray(new String[0]);
        for (int i = 0; i < symbols.length; i++) {
            if (symbols[i].equals("*")) {
                symbols[i] = ElementEnum.RGROUP_ATTACHMENTPOINT.getSymbol();
                attachmentPointAtomsRead = true;
            }
        }
        atomBuilder.setSymbol(symbols);
        // Orders are per atom, matched to the batch by position.
        atomBuilder.setRGroupAttachmentOrder(this.getIntArrayFrom(ctx.value()));
    }

    /**
     * This method deals with setting up logic for atoms connected to rgroup definitions. (Markush logic)
     * Case: then
     */
    @Override
    public void exitThenR(MrvParser.ThenRContext ctx) {
        // Then, restH and range share one logic builder, created on demand by whichever of them is
        // read first.
        if (this.builderStack.peek(RLogicBuilder.class).isEmpty()) {
            this.builderStack.push(new RLogicBuilder(builderContext));
        }
        String then = "R" + valueParser.strictParseString(ctx.value());
        this.builderStack.apply(RLogicBuilder.class, builder -> builder.setThen(then));
    }

    @Override
    public void exitRestH(MrvParser.RestHContext ctx) {
        if (this.builderStack.peek(RLogicBuilder.class).isEmpty()) {
            this.builderStack.push(new RLogicBuilder(builderContext));
        }
        this.builderStack.apply(RLogicBuilder.class, builder -> {
            String restH = valueParser.strictParseString(ctx.value());
            // Only 'on' sets restH; any other value leaves the builder's default.
            if (restH.equals("on")) {
                builder.setRestH(true);
            }
        });
    }

    @Override
    public void exitRlogicRange(MrvParser.RlogicRangeContext ctx) {
        if (this.builderStack.peek(RLogicBuilder.class).isEmpty()) {
            this.builderStack.push(new RLogicBuilder(builderContext));
        }
        this.builderStack.apply(RLogicBuilder.class, builder -> {
            String range = valueParser.strictParseString(ctx.value());
            // The range text is passed on unparsed.
            builder.setOccurenceCount(range);
        });
    }

    @Override
    public void exitRgroupOpen(MrvParser.RgroupOpenContext ctx) {
        // When logic was read in the opening tag, the logic builder and the definition under it
        // are popped. The logic is targeted at the definition and added to the Markush structure,
        // and the definition is pushed back for its members.
        if (this.builderStack.peek(RLogicBuilder.class).isPresent()) {
            RLogicBuilder rLogicBuilder = this.builderStack.pop(RLogicBuilder.class);
            RDefinitionBuilder rdBuilder = this.builderStack.pop(RDefinitionBuilder.class);
            rLogicBuilder.setTarget(rdBuilder);
            this.builderStack.apply(MarkushBuilder.class, markushBuilder -> markushBuilder.add(rLogicBuilder));
            this.builderStack.push(rdBuilder);
        }
    }

    @Override
    public void exitRgroup(MrvParser.RgroupContext ctx) {
        // The finished definition goes to the Markush structure, if one is open.
        RDefinitionBuilder rdBuilder = this.builderStack.pop(RDefinitionBuilder.class);
        this.builderStack.apply(MarkushBuilder.class, markushBuilder -> markushBuilder.add(rdBuilder));
    }

    @Override
    public void enterReaction(MrvParser.ReactionContext ctx) {
        // Every reaction gets the fixed id 'r1'; its arrow id is built from it.
        ReactionBuilder reactionBuilder = new ReactionBuilder(builderContext);
        reactionBuilder.setReferenceId("r1");
        this.builderStack.push(reactionBuilder);
    }

    @Override
    public void enterReactants(MrvParser.ReactantsContext ctx) {
        // The current role tells the reaction builder where components added from exitMolecule
        // belong.
        this.builderStack.apply(ReactionBuilder.class, x -> x.setCurrentRole(ReactionComponent.REACTANT));
    }

    @Override
    public void enterAgents(MrvParser.AgentsContext ctx) {
        this.builderStack.apply(ReactionBuilder.class, x -> x.setCurrentRole(ReactionComponent.AGENT));
    }

    @Override
    public void enterProducts(MrvParser.ProductsContext ctx) {
        this.builderStack.apply(ReactionBuilder.class, x -> x.setCurrentRole(ReactionComponent.PRODUCT));
    }

    @Override
    public void enterProperty(MrvParser.PropertyContext ctx) {
        // Marks the start of a property so ids and titles inside it are read as property data;
        // exitProperty clears the flag.
        this.propertyOrScalar = true;
    }

    @Override
    public void exitReaction(MrvParser.ReactionContext ctx) {
        // A reaction inside a Markush structure goes to it; otherwise it goes to the document.
        ReactionBuilder reactionBuilder = this.builderStack.pop(ReactionBuilder.class);
        if (this.builderStack.peek(MarkushBuilder.class).isPresent()) {
            this.builderStack.apply(MarkushBuilder.class, builder -> builder.add(reactionBuilder));
        } else {
            this.documentBuilder.add(reactionBuilder);
        }
    }

    @Override
    public void enterMPolyLine(MrvParser.MPolyLineContext ctx) {
        // A polyline with any arcAngle attribute becomes an arc; otherwise it becomes a path.
        if (ctx.mPolyLineAttribute().stream().anyMatch(x -> x.arcAngle() != null)) {
            this.builderStack.push(new ArcBuilder(builderContext));
        } else {
            this.builderStack.push(new PathBuilder(builderContext));
        }
    }

    @Override
    public void enterMArrow(MrvParser.MArrowContext ctx) {
        this.builderStack.push(new ArrowBuilder(builderContext));
    }

    @Override
    public void exitMArrow(MrvParser.MArrowContext ctx) {
        ArrowBuilder arrowBuilder = this.builderStack.pop(ArrowBuilder.class);
        this.documentBuilder.add(arrowBuilder);
    }

    @Override
    public void exitMPolyLine(MrvParser.MPolyLineContext ctx) {
        // Pops whichever of the two builders enterMPolyLine pushed.
        Optional<ArcBuilder> arcBuilder = this.builderStack.peek(ArcBuilder.class);
        if (arcBuilder.isPresent()) {
            ArcBuilder arc = this.builderStack.pop(ArcBuilder.class);
            this.documentBuilder.add(arc);
        } else {
            PathBuilder line = this.builderStack.pop(PathBuilder.class);
            this.documentBuilder.add(line);
        }
    }

    @Override
    public void enterMRectangle(MrvParser.MRectangleContext ctx) {
        this.builderStack.push(new RectangleBuilder(builderContext));
    }

    @Override
    public void exitMRectangle(MrvParser.MRectangleContext ctx) {
        RectangleBuilder builder = this.builderStack.pop(RectangleBuilder.class);
        this.documentBuilder.add(builder);
    }

    @Override
    public void enterMRoundedRectangle(MrvParser.MRoundedRectangleContext ctx) {
        // Rounded rectangles use the same builder as plain ones, with arc width and height set by
        // the callbacks below.
        RectangleBuilder builder = new RectangleBuilder(builderContext);
        this.builderStack.push(builder);
    }

    @Override
    public void exitArcWidth(MrvParser.ArcWidthContext ctx) {
        // The arc sizes are taken as written, without scaling.
        this.builderStack.apply(RectangleBuilder.class, builder -> builder.setArcWidth(Double.parseDouble(ctx.value().valueBody().getText())));
    }

    @Override
    public void exitArcHeight(MrvParser.ArcHeightContext ctx) {
        this.builderStack.apply(RectangleBuilder.class, builder -> builder.setArcHeight(Double.parseDouble(ctx.value().valueBody().getText())));
    }

    @Override
    public void exitMRoundedRectangle(MrvParser.MRoundedRectangleContext ctx) {
        RectangleBuilder builder = this.builderStack.pop(RectangleBuilder.class);
        this.documentBuilder.add(builder);
    }

    @Override
    public void enterMEllipse(MrvParser.MEllipseContext ctx) {
        this.builderStack.push(new EllipseBuilder(builderContext));
    }

    @Override
    public void exitMEllipse(MrvParser.MEllipseContext ctx) {
        EllipseBuilder builder = this.builderStack.pop(EllipseBuilder.class);
        this.documentBuilder.add(builder);
    }

    @Override
    public void enterMBracket(MrvParser.MBracketContext ctx) {
        BracketBuilder builder = new BracketBuilder(builderContext);
        this.builderStack.push(builder);
    }

    @Override
    public void exitMBracketOrientation(MrvParser.MBracketOrientationContext ctx) {
        this.builderStack.apply(BracketBuilder.class, builder -> {
            String orientation = valueParser.strictParseString(ctx.value());
            // The orientation text is mapped by the converter factory's bracket orientation
            // converter.
            builder.setOrientation(converterFactory.getBracketOrientationConverter().convert(orientation));
        });
    }

    @Override
    public void exitMBracket(MrvParser.MBracketContext ctx) {
        BracketBuilder bracketBuilder = this.builderStack.pop(BracketBuilder.class);
        Optional<GroupBuilder> groupBuilderOpt = this.builderStack.peek(GroupBuilder.class);
        // A bracket inside a group with no id gets a generated one and becomes a bracket
        // customizer of that group; any other bracket goes to the document as is.
        if (bracketBuilder.getReferenceId() == null && groupBuilderOpt.isPresent()) {
            bracketBuilder.setReferenceId(bracketIdGenerator.generateNextId());
        }
        if (groupBuilderOpt.isPresent()) {
            groupBuilderOpt.get().addCustomizer(new GroupBracketCustomizer(bracketBuilder));
        } else {
            this.documentBuilder.add(bracketBuilder);
        }
    }

    @Override
    public void enterReactionArrow(MrvParser.ReactionArrowContext ctx) {
        // The reaction arrow is built like a free arrow but ends up attached to the reaction in
        // exitReactionArrow.
        this.builderStack.push(new ArrowBuilder(builderContext));
    }

    @Override
    public void enterReactionArrowType(MrvParser.ReactionArrowTypeContext ctx) {
        // Strips 'type=' and the quotes from the raw attribute text, so type="RESONANCE" gives
        // RESONANCE.
        String flagOrType = ctx.getText().replace("type=", "").replace("\"", "");
        this.setUpArrowBuilder(flagOrType);
    }

    @Override
    public void enterReactionArrowX1(MrvParser.ReactionArrowX1Context ctx) {
        this.builderStack.apply(ArrowBuilder.class, builder -> {
            // Point 1 is the tail and point 2 the head; coordinates are used as written.
            double x = Double.parseDouble(ctx.value().valueBody().getText());
            builder.setTailLocationX(x);
        });
    }

    @Override
    public void enterReactionArrowY1(MrvParser.ReactionArrowY1Context ctx) {
        this.builderStack.apply(ArrowBuilder.class, builder -> {
            double y = Double.parseDouble(ctx.value().valueBody().getText());
            builder.setTailLocationY(y);
        });
    }

    @Override
    public void enterReactionArrowX2(MrvParser.ReactionArrowX2Context ctx) {
        this.builderStack.apply(ArrowBuilder.class, builder -> {
            double x = Double.parseDouble(ctx.value().valueBody().getText());
            builder.setHeadLocationX(x);
        });
    }

    @Override
    public void enterReactionArrowY2(MrvParser.ReactionArrowY2Context ctx) {
        this.builderStack.apply(ArrowBuilder.class, builder -> {
            double y = Double.parseDouble(ctx.value().valueBody().getText());
            builder.setHeadLocationY(y);
        });
    }

    @Override
    public void exitReactionArrow(MrvParser.ReactionArrowContext ctx) {
        // The reaction under the arrow is popped to attach the arrow, named with the reaction id
        // plus '_arrow' (e.g. 'r1_arrow'), then pushed back for the rest of the reaction.
        ArrowBuilder arrowBuilder = this.builderStack.pop(ArrowBuilder.class);
        ReactionBuilder reactionBuilder = this.builderStack.pop(ReactionBuilder.class);
        arrowBuilder.setReferenceId(reactionBuilder.getReferenceId() + "_arrow");
        reactionBuilder.addCustomizer(new ReactionArrowCustomizer(arrowBuilder));
        this.builderStack.push(reactionBuilder);
    }

    @Override
    public void enterMTextBox(MrvParser.MTextBoxContext ctx) {
        this.builderStack.push(new TextBoxBuilder(builderContext));
    }

    @Override
    public void exitMTextBox(MrvParser.MTextBoxContext ctx) {
        TextBoxBuilder textBoxBuilder = this.builderStack.pop(TextBoxBuilder.class);
        this.documentBuilder.add(textBoxBuilder);
    }

    @Override
    public void enterMReactionSign(MrvParser.MReactionSignContext ctx) {
        this.builderStack.push(new PlusSignBuilder(builderContext));
    }

    @Override
    public void exitMReactionSign(MrvParser.MReactionSignContext ctx) {
        PlusSignBuilder sign = this.builderStack.pop(PlusSignBuilder.class);
        this.documentBuilder.add(sign);
    }

    @Override
    public void enterMPoint(MrvParser.MPointContext ctx) {
        // Points collect coordinates from exitX, exitY and exitZ and are added to the enclosing
        // graphic on exit.
        this.builderStack.push(new PointBuilder(builderContext));
    }

    @Override
    public void exitMPoint(MrvParser.MPointContext ctx) {
        PointBuilder pointBuilder = this.builderStack.pop(PointBuilder.class);
        // The graphic the stack resolves receives the point in reading order.
        this.builderStack.apply(AbstractGraphicalBuilder.class, builder -> builder.addPoint(pointBuilder));
    }

    @Override
    public void exitX(MrvParser.XContext ctx) {
        this.builderStack.apply(PointBuilder.class, builder -> {
            double x = Double.parseDouble(ctx.value().valueBody().getText());
            builder.setX(x);
        });
    }

    @Override
    public void exitY(MrvParser.YContext ctx) {
        this.builderStack.apply(PointBuilder.class, builder -> {
            double y = Double.parseDouble(ctx.value().valueBody().getText());
            builder.setY(y);
        });
    }

    @Override
    public void exitZ(MrvParser.ZContext ctx) {
        this.builderStack.apply(PointBuilder.class, builder -> {
            double z = Double.parseDouble(ctx.value().valueBody().getText());
            builder.setZ(z);
        });
    }

    @Override
    public void exitLineColor(MrvParser.LineColorContext ctx) {
        // The color text is passed to Color as it stands.
        Color color = new Color(ctx.value().valueBody().getText());
        this.builderStack.apply(AbstractGraphicalBuilder.class, builder -> builder.addConfigurator(new LineColorConfigurator(color)));
    }

    @Override
    public void exitThickness(MrvParser.ThicknessContext ctx) {
        this.builderStack.apply(AbstractGraphicalBuilder.class, builder -> {
            double thickness = Double.parseDouble(ctx.value().valueBody().getText());
            // Thickness is scaled by the default scale only: 0.1 gives 2.8.
            builder.addConfigurator(new LineThicknessConfigurator(MRV_DEFAULT_SCALE * thickness));
        });
    }

    @Override
    public void exitBackground(MrvParser.BackgroundContext ctx) {
        this.builderStack.apply(AbstractGraphicalBuilder.class, builder -> {
            Color color = new Color(ctx.value().valueBody().getText());
            builder.addConfigurator(new FillColorConfigurator(color));
        });
    }

    @Override
    public void exitMBracketType(MrvParser.MBracketTypeContext ctx) {
        this.builderStack.apply(BracketBuilder.class, builder -> {
            // The bracket type text is mapped by the converter factory's bracket type converter.
            String value = ctx.type().value().valueBody().getText();
            Bracket.BracketType bracketType = converterFactory.getBracketTypeConverter().convert(value);
            builder.setType(bracketType);
        });
    }

    @Override
    public void exitHeadLength(MrvParser.HeadLengthContext ctx) {
        // Head and tail sizes go through getPtFrom, so 0.5 becomes 14.0.
        this.builderStack.apply(ArrowBuilder.class, builder -> builder.setHeadLength(getPtFrom(ctx.value())));
    }

    @Override
    public void exitHeadWidth(MrvParser.HeadWidthContext ctx) {
        this.builderStack.apply(ArrowBuilder.class, builder -> builder.setHeadWidth(getPtFrom(ctx.value())));
    }

    @Override
    public void exitHeadFlags(MrvParser.HeadFlagsContext ctx) {
        // Head flags and the reaction arrow type share setUpArrowBuilder.
        String flagOrType = valueParser.strictParseString(ctx.value());
        this.setUpArrowBuilder(flagOrType);
    }

    /**
     * Uses findFirst, so it reaches an arrow below other builders; it throws
     * NoSuchElementException when no arrow is open. Unlisted values leave a SINGLE arrow with the
     * builder's default ends.
     */
    private void setUpArrowBuilder(String flagOrType) {
        ArrowBuilder arrowBuilder = this.builderStack.findFirst(ArrowBuilder.class).orElseThrow();
        Arrow.ArrowType arrowType = Arrow.ArrowType.SINGLE;
        LineStyle lineStyle = null;
        switch (flagOrType) {
            case "16", "EQUILIBRIUM" -> {
                arrowType = Arrow.ArrowType.DOUBLE;
                arrowBuilder.setHeadAlignment(ArrowEndingStyle.Alignment.LEFT);
                arrowBuilder.setHeadType(ArrowEndingStyle.Type.OPEN);
                arrowBuilder.setTailAlignment(ArrowEndingStyle.Alignment.LEFT);
                arrowBuilder.setTailType(ArrowEndingStyle.Type.OPEN);
            }
            case "64" -> {
                lineStyle = LineStyle.CROSSED;
                arrowBuilder.setHeadType(ArrowEndingStyle.Type.BLOCK);
            }
            case "RESONANCE" -> {
                arrowBuilder.setHeadType(ArrowEndingStyle.Type.BLOCK);
                arrowBuilder.setTailType(ArrowEndingStyle.Type.BLOCK);
            }
            case "32" -> {
                lineStyle = LineStyle.DASHED;
                arrowBuilder.setHeadType(ArrowEndingStyle.Type.BLOCK);
            }
            // The retrosynthetic setting sets noTail so the following tail flags do not copy this
            // head style to the tail.
            case "8", "RETROSYNTHETIC" -> {
                noTail = true;
                arrowType = Arrow.ArrowType.DOUBLE;
                arrowBuilder.setHeadAlignment(ArrowEndingStyle.Alignment.BOTH);
                arrowBuilder.setHeadType(ArrowEndingStyle.Type.OPEN);
            }
            default -> { }
        }
        arrowBuilder.setType(arrowType);
        // A line style is added only for the flags that set one.
        if (lineStyle != null) {
            arrowBuilder.addConfigurator(new LineStyleConfigurator(lineStyle));
        }
    }

    @Override
    public void exitTailLength(MrvParser.TailLengthContext ctx) {
        this.builderStack.apply(ArrowBuilder.class, builder -> builder.setTailLength(getPtFrom(ctx.value())));
    }

    @Override
    public void exitTailWidth(MrvParser.TailWidthContext ctx) {
        this.builderStack.apply(ArrowBuilder.class, builder -> builder.setTailWidth(getPtFrom(ctx.value())));
    }

    @Override
    public void exitTailFlags(MrvParser.TailFlagsContext ctx) {
        // Tail flag '1' copies the head style to the tail unless noTail was set; noTail is cleared
        // either way, so it affects only one arrow.
        String tailFlag = valueParser.strictParseString(ctx.value());
        if (tailFlag.equals("1") && !noTail) {
            this.builderStack.apply(ArrowBuilder.class, ArrowBuilder::copyHeadStyleToTail);
        }
        noTail = false;
    }

    @Override
    public void exitArcAngle(MrvParser.ArcAngleContext ctx) {
        // Applies to any builder supporting arcs, such as the ArcBuilder pushed for arc polylines;
        // the angle is used as written.
        this.builderStack.apply(HavingArc.class, builder -> builder.setCircularArcAngle(getDoubleFrom(ctx.value())));
    }

    @Override
    public void exitFieldContent(MrvParser.FieldContentContext ctx) {
        // Each field content element is parsed with the separate text-box grammar and becomes one
        // new paragraph of sections in the text box.
        this.builderStack.apply(TextBoxBuilder.class, builder -> {
            MrvTextBoxBuildListener listener = new MrvTextBoxBuildListener();
            MrvTextBoxLexer lexer = new MrvTextBoxLexer(CharStreams.fromString(ctx.getText()));
            new ParseTreeWalker().walk(listener, new MrvTextBoxParser(new CommonTokenStream(lexer)).s());
            builder.startNewParagraph();
            listener.getContents().forEach(builder::addSection);
            builder.endCurrentParagraph();
        });
    }

    @Override
    public void exitDefaultFontColor(MrvParser.DefaultFontColorContext ctx) {
        this.builderStack.apply(TextBoxBuilder.class, builder -> {
            // The font color is read with strictParseString before being turned into a Color.
            Color color = new Color(valueParser.strictParseString(ctx.value()));
            builder.addConfigurator(new TextColorConfigurator(color));
        });
    }

    @Override
    public void enterHalign(MrvParser.HalignContext ctx) {
        this.builderStack.apply(TextBoxBuilder.class, builder -> {
            String value = valueParser.strictParseString(ctx.value());
            builder.addConfigurator(new HorizontalAlignmentConfigurator(builderContext, value));
        });
    }

    @Override
    public void enterValign(MrvParser.ValignContext ctx) {
        this.builderStack.apply(TextBoxBuilder.class, builder -> {
            String value = valueParser.strictParseString(ctx.value());
            builder.addConfigurator(new VerticalAlignmentConfigurator(builderContext, value));
        });
    }

    @Override
    public void enterAutoSize(MrvParser.AutoSizeContext ctx) {
        this.builderStack.apply(TextBoxBuilder.class, builder -> {
            // Only the exact text 'true' enables auto resizing.
            if (ctx.value().valueBody().getText().equals("true")) {
                builder.addConfigurator(new AutoResizeConfigurator());
            }
        });
    }

    @Override
    public void enterUnits(MrvParser.UnitsContext ctx) {
        this.builderStack.apply(AttachedDataBuilder.class, builder -> builder.setUnit(valueParser.strictParseString(ctx.value())));
    }

    @Override
    public void enterUnknownBlock(MrvParser.UnknownBlockContext ctx) {
        // Unrecognized blocks and attributes are only logged; parsing continues and no builder is
        // changed.
        LOGGER.warn("Unknown block was found and ignored: \n {}", ctx.getText());
    }

    @Override
    public void enterUnknownAttribute(MrvParser.UnknownAttributeContext ctx) {
        LOGGER.warn("Unknown attribute was found and ignored: \n {}", ctx.getText());
    }

}
