/*
 * Builds a chemical document model from a parsed CDXML tree through ANTLR listener callbacks. Each
 * element's enter callback pushes a builder onto builderStack, its attribute callbacks configure
 * builders found on that stack, and its exit callback pops the builder, gives it a reference id if
 * it has none, and hands it to the document builder, a molecule or a group. Shared state carries
 * information across elements: the group being assembled, attachment nodes, chemical properties
 * and the text box to operator map. exitCdxml adds z-ordering, group builders and chemical
 * properties. exitS then builds the document.
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.generative.grammars.CdxmlParser;
import com.beldetia.noam.generative.grammars.CdxmlParserBaseListener;
import com.beldetia.noam.importers.DocumentImporterContext;
import com.beldetia.noam.importers.ImportFlavor;
import com.beldetia.noam.importers.exceptions.UnparsableInputException;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.EnhancedStereoType;
import com.beldetia.noam.model.Reaction;
import com.beldetia.noam.model.Referenceable;
import com.beldetia.noam.model.atomquery.AtomQueries;
import com.beldetia.noam.model.atomquery.ReactionStereoType;
import com.beldetia.noam.model.display.BondDisplayProperties;
import com.beldetia.noam.model.display.RsVisibility;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.graphical.Arrow;
import com.beldetia.noam.model.graphical.ArrowEndingStyle;
import com.beldetia.noam.model.graphical.Bracket;
import com.beldetia.noam.model.graphical.Color;
import com.beldetia.noam.model.graphical.LineStyle;
import com.beldetia.noam.tools.model.builders.AbstractGraphicalBuilder;
import com.beldetia.noam.tools.model.builders.AbstractReferenceableBuilder;
import com.beldetia.noam.tools.model.builders.ArcBuilder;
import com.beldetia.noam.tools.model.builders.ArrowBuilder;
import com.beldetia.noam.tools.model.builders.AtomBuilder;
import com.beldetia.noam.tools.model.builders.BondBuilder;
import com.beldetia.noam.tools.model.builders.ConverterFactory;
import com.beldetia.noam.tools.model.builders.EllipseBuilder;
import com.beldetia.noam.tools.model.builders.ImageBuilder;
import com.beldetia.noam.tools.model.builders.MoleculeBuilder;
import com.beldetia.noam.tools.model.builders.PointBuilder;
import com.beldetia.noam.tools.model.builders.PostProcessor;
import com.beldetia.noam.tools.model.builders.ReactionBuilder;
import com.beldetia.noam.tools.model.builders.RectangleBuilder;
import com.beldetia.noam.tools.model.builders.ReferenceableBuilder;
import com.beldetia.noam.tools.model.builders.SectionBuilder;
import com.beldetia.noam.tools.model.builders.configurators.atom.AliasConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.atom.AtomQueryConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.atom.ChargeConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.atom.EnhancedStereoConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.atom.ImplicitHydrogenConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.atom.IsotopeConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.atom.RadicalCenterConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.reaction.ReactionAtomMappingConfigurator;
import com.beldetia.noam.tools.model.builders.customizers.atom.AtomColorCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.atom.AtomNumberingCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.atom.AtomNumberingLocationCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.atom.AtomStereoSettingsCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.atom.FormattedAtomLabelCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.bond.BondAlignmentCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.bond.BondColorCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.bond.BondStereoSettingsCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.bond.BondStyleCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.bond.BondThicknessCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.document.ZIndexCustomizer;
import com.beldetia.noam.tools.model.builders.graphical.configurators.LineStyleConfigurator;
import com.beldetia.noam.tools.model.builders.graphical.configurators.LineThicknessConfigurator;
import com.beldetia.noam.tools.model.builders.graphical.configurators.textbox.AutoResizeConfigurator;
import com.beldetia.noam.tools.model.builders.graphical.configurators.textbox.HorizontalAlignmentConfigurator;
import com.beldetia.noam.tools.model.builders.stack.ModelBuilderStack;
import com.beldetia.noam.tools.numbering.CentralIdGenerator;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import org.antlr.v4.runtime.tree.TerminalNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps parse state for a single document, so one instance serves one parse: fields such as
 * groupBuildingSupport, bondTypeConverter and arrowTailAlignment are set in one callback and read
 * in later ones.
 */
class CdxmlModelBuildListener extends CdxmlParserBaseListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(CdxmlModelBuildListener.class);
    /**
     * Compared case-insensitively, so both "yes" and "Yes" switch on curve closing and
     * document-level E/Z visibility.
     */
    private static final String BOOLEAN_YES = "yes";
    /**
     * Added as a line thickness whenever a "Bold" line or shape type is seen, alongside the style
     * configurator for that type.
     */
    private static final double BOLD_LINE_STYLE_THICKNESS = 2.0;
    /**
     * Every new node starts as this element, and only an Element attribute with a parsable integer
     * replaces it.
     */
    private static final int DEFAULT_CARBON_ATOMIC_NUMBER = 6;
    /**
     * Divisor that turns a CDXML corner radius into the arc width and height of a rectangle; for
     * example, a radius of 104.3515 becomes 0.1.
     */
    private static final double ROUNDEDNESS_VALUE = 1043.515;

    private final CdxmlDocumentBuilder documentBuilder;
    private final ModelBuilderStack builderStack;
    /**
     * Holds helper builders that are not model builders, such as arc parameter builders, so
     * lookups on builderStack for graphical builders never meet them.
     */
    private final ModelBuilderStack specificBuilderStack;
    private final CdxmlValueParser valueParser;
    private final CentralIdGenerator idGenerator;
    private final CdxmlBuilderContext builderContext;
    private final ConverterFactory converterFactory;
    private final ZIndexCustomizer zIndexCustomizer;
    /**
     * Tail alignment for the arrow being parsed; cleared in enterArrow, set by the ArrowheadTail
     * attribute and read only in exitArrow.
     */
    private ArrowEndingStyle.Alignment arrowTailAlignment;
    /**
     * Collects bond order and display for the current bond only; created in enterBond and set back
     * to null in exitBond, so enterOrder and enterDisplay must be reached inside a bond element.
     */
    private CdxmlBondTypeConverter bondTypeConverter;
    private final GroupBuilderManager groupBuilderManager;
    /**
     * Non-null only while a "Fragment" node and its inner fragment are being read; enterNodeType
     * creates it and exitN clears it once that group node itself closes.
     */
    private GroupBuildingSupport groupBuildingSupport;

    /**
     * Collects attachment nodes from every node read so far; at the end of each fragment they are
     * filtered by type for the multi and variable attachment managers.
     */
    private final List<AttachmentNode> attachmentNodes = new ArrayList<>();

    /**
     * Chemical property elements are appended at the end, and their attribute callbacks always
     * write to the last entry, so attributes land on the property most recently opened.
     */
    private final Deque<CdxmlChemicalProperty> chemicalProperties = new LinkedList<>();
    /**
     * Store text box id - operator mapping because magic text box objects are parsed before query objects
     * and text boxes are stored in memory but chemical property is not build yet.
     */
    private final Map<String, String> queryOperatorMap = new HashMap<>();

    /**
     * Derives the converter factory and point factory from the new builder context before the
     * value parser and document builder that depend on them are created. Display defaults are
     * copied onto the document only for the styled-with-defaults import flavor.
     */
    CdxmlModelBuildListener(ChemicalDocument document, DocumentImporterContext context) {
        builderContext = new CdxmlBuilderContext(document, context);
        converterFactory = builderContext.getConverterFactory();
        documentBuilder = new CdxmlDocumentBuilder(builderContext);
        builderStack = new ModelBuilderStack();
        specificBuilderStack = new ModelBuilderStack();
        valueParser = new CdxmlValueParser(builderContext.getPointFactory());
        zIndexCustomizer = new ZIndexCustomizer(builderContext);
        idGenerator = new CentralIdGenerator();
        groupBuilderManager = new GroupBuilderManager(documentBuilder, builderContext);
        if (context.getImportFlavor() == ImportFlavor.STYLED_DOCUMENT_WITH_DEFAULTS) {
            builderContext.getDisplayDefaults().setDefaults(document);
        }
    }

    /**
     * Runs the steps that need the whole tree read: the z-index customizer has by now collected
     * every Z attribute, the group manager receives its builders, and each chemical property can
     * resolve operators against text boxes gathered anywhere in the file.
     */
    @Override
    public void exitCdxml(CdxmlParser.CdxmlContext ctx) {
        documentBuilder.add(zIndexCustomizer);
        groupBuilderManager.setBuilders();
        chemicalProperties.forEach(
            cdxmlChemicalProperty -> cdxmlChemicalProperty.process(queryOperatorMap));
    }

    @Override
    public void enterRadical(CdxmlParser.RadicalContext ctx) {
        // The radical string is passed unchanged to the configurator, which interprets it.
        String radical = valueParser.strictParseString(ctx.value().QUOTED());
        builderStack
            .apply(AtomBuilder.class, x -> x.addConfigurator(new RadicalCenterConfigurator(builderContext, radical)));
    }

    @Override
    public void enterS(CdxmlParser.SContext ctx) {
        // ANTLR stores a recognition exception on a context whose rule failed. Turning it into
        // UnparsableInputException stops the walk before any partial model is assembled.
        LOGGER.trace("Parsing cdxml started.");
        if (null != ctx.exception) {
            throw new UnparsableInputException("No rule-execution-chain satisfies token-stream.", ctx.exception);
        }
    }

    @Override
    public void exitS(CdxmlParser.SContext ctx) {
        // Assembles the final document from everything registered with the document builder during
        // the walk.
        documentBuilder.build();
    }

    @Override
    public void enterT(CdxmlParser.TContext ctx) {
        // Each text element gets its own builder, and the auto-resize configurator is attached up
        // front so it applies however the box is later used.
        CdxmlTextBoxBuilder textBoxBuilder = new CdxmlTextBoxBuilder(builderContext);
        textBoxBuilder.addConfigurator(new AutoResizeConfigurator());
        builderStack.push(textBoxBuilder);
    }

    @Override
    public void exitT(CdxmlParser.TContext ctx) {
        // The finished text box goes to exactly one kind of destination: the group being built,
        // the enclosing object tag or node (as tag content or atom label), or the document as a
        // standalone text box.
        CdxmlTextBoxBuilder textBoxBuilder = builderStack.pop(CdxmlTextBoxBuilder.class);
        addMissingReferenceId(textBoxBuilder);

        if (groupBuildingSupport != null) {
            groupBuildingSupport.setTextBoxBuilder(textBoxBuilder);
        } else {
            // Mutable flag the lambdas below can set; it stays false only when neither an object
            // tag nor an atom builder took the text.
            AtomicBoolean textBoxUsed = new AtomicBoolean(false);
            builderStack.apply(ObjectTagBuilder.class, objectTagBuilder -> {
                objectTagBuilder.addContent(textBoxBuilder.getTextualContent());
                objectTagBuilder.setContentLocation(textBoxBuilder.getLocation());
                textBoxUsed.set(true);
            });
            // Text inside a node becomes an alias plus a formatted label built from the box's
            // sections, instead of a separate drawing object.
            builderStack.apply(AtomBuilder.class, atomBuilder -> {
                String content = textBoxBuilder.getTextualContent();
                atomBuilder.addConfigurator(new AliasConfigurator(content));
                atomBuilder.addCustomizer(new FormattedAtomLabelCustomizer(textBoxBuilder.getSections()));
                textBoxUsed.set(true);
            });
            // Only text not claimed by a tag or a node is drawn on its own.
            if (!textBoxUsed.get()) {
                documentBuilder.add(textBoxBuilder);
            }
        }
    }

    @Override
    public void enterObjectTag(CdxmlParser.ObjectTagContext ctx) {
        builderStack.push(new ObjectTagBuilder());
    }

    @Override
    public void exitObjectTag(CdxmlParser.ObjectTagContext ctx) {
        // Popped before its data is used, so the apply calls below reach the atom, bond or bracket
        // builders that enclose the tag.
        ObjectTagBuilder objectTagBuilder =
            builderStack.pop(ObjectTagBuilder.class);

        // A positioning offset means different things here: for a stereo label tag it becomes the
        // label location on both the enclosing atom and bond, otherwise it places the atom's
        // numbering.
        objectTagBuilder.getPositioningOffsetBuilder().ifPresent(positioningOffsetBuilder -> {
            if (objectTagBuilder.isStereoLabelProperty()) {
                // Built once and shared, so the atom and bond customizers receive the same point.
                Point location = positioningOffsetBuilder.build();
                builderStack.apply(AtomBuilder.class, builder -> {
                    var customizer = new AtomStereoSettingsCustomizer();
                    customizer.setLocation(location);
                    builder.addCustomizer(customizer);
                });
                builderStack.apply(BondBuilder.class, builder -> {
                    var customizer = new BondStereoSettingsCustomizer();
                    customizer.setLocation(location);
                    builder.addCustomizer(customizer);
                });
            } else {
                builderStack.apply(AtomBuilder.class, atomBuilder -> {
                    atomBuilder.addCustomizer(new AtomNumberingLocationCustomizer(positioningOffsetBuilder));
                });
            }
        });

        // Tags inside a bracket are attached in built form to that bracket.
        builderStack.apply(CdxmlBracketBuilder.class, builder ->
            builder.addObjectTag(objectTagBuilder.build()));
    }

    @Override
    public void enterObjectTagName(CdxmlParser.ObjectTagNameContext ctx) {
        // Strict parsing is used for the tag name, unlike the value, which is read with the
        // lenient parser.
        String name = valueParser.strictParseString(ctx.value().QUOTED());
        builderStack.apply(ObjectTagBuilder.class, builder -> builder.setName(name));
    }

    @Override
    public void enterObjectTagValue(CdxmlParser.ObjectTagValueContext ctx) {
        /* magic text boxes */
        builderStack.findFirst(CdxmlTextBoxBuilder.class)
            .map(AbstractReferenceableBuilder::getReferenceId)
            .ifPresent(textBoxId -> queryOperatorMap
                .put(textBoxId, valueParser.parseString(ctx.value().QUOTED())));
    }

    @Override
    public void enterNodeType(CdxmlParser.NodeTypeContext ctx) {
        // Selects how this node takes part in grouping; the type string is also stored on the atom
        // builder in every case.
        String type = valueParser.strictParseString(ctx.value().QUOTED());
        if ("Fragment".equals(type)) {
            // A "Fragment" node starts a new group: its support object and builder are registered
            // with the group manager right away, before any inner atoms are read.
            groupBuildingSupport = new GroupBuildingSupport(builderContext);
            groupBuilderManager.addGroupBuildingSupport(groupBuildingSupport);
            groupBuilderManager.addGroupBuilder(groupBuildingSupport.getBuilder());

            /* the group node is popped temporarily so that the molecule
             * builder below it can be handed to the group support
             */

            AtomBuilder groupNodeBuilder = builderStack.pop(AtomBuilder.class);
            // orElseThrow makes a Fragment node outside a molecule fail at once instead of leaving
            // the group without its molecule.
            groupBuildingSupport.setMoleculeBuilder(
                builderStack.peek(MoleculeBuilder.class).orElseThrow());
            // Restores the stack to its previous shape so later attributes of this node still
            // reach its atom builder.
            builderStack.push(groupNodeBuilder);
        } else if ("ExternalConnectionPoint".equals(type)) {
            // An external connection point is an auxiliary atom of the group currently open, so
            // this branch relies on groupBuildingSupport having been set by an enclosing Fragment
            // node.
            builderStack.apply(AtomBuilder.class,
                builder -> groupBuildingSupport.addAuxAtomBuilder(builder));
        }

        builderStack.apply(CdxmlAtomBuilder.class, atombuilder ->
            atombuilder.setAttachmentNodeType(type));
    }

    @Override
    public void enterCdxmlFragment(CdxmlParser.CdxmlFragmentContext ctx) {
        // A fragment nested in a group node does not start a new molecule: the enclosing node's
        // atom builder is marked as the group node, and inner atoms and bonds are routed through
        // the group support.
        if (groupBuildingSupport != null) {
            builderStack.apply(AtomBuilder.class,
                groupBuildingSupport::setGroupNodeBuilder);
        } else {
            builderStack.push(new MoleculeBuilder(builderContext));
        }
    }

    @Override
    public void enterSection(CdxmlParser.SectionContext ctx) {
        CdxmlSectionBuilder sectionBuilder = new CdxmlSectionBuilder(builderContext);
        // A section without text still produces a builder, with empty content, so its formatting
        // attributes have somewhere to go.
        String content = (null == ctx.TEXT()) ? "" : valueParser.strictParseString(ctx.TEXT());
        sectionBuilder.setContent(content);
        builderStack.push(sectionBuilder);
    }

    @Override
    public void exitSection(CdxmlParser.SectionContext ctx) {
        // Popped first so the enclosing text box can be reached to receive the section in document
        // order.
        SectionBuilder sectionBuilder = builderStack.pop(SectionBuilder.class);
        builderStack.apply(CdxmlTextBoxBuilder.class, textBoxBuilder ->
            textBoxBuilder.addSectionBuilder(sectionBuilder));
    }

    @Override
    public void enterCharge(CdxmlParser.ChargeContext ctx) {
        // A charge that does not parse as an integer is dropped and the atom keeps its default
        // charge.
        valueParser.parseInt(ctx.value().QUOTED()).ifPresent(
            charge -> builderStack
                .apply(AtomBuilder.class, x -> x.addConfigurator(new ChargeConfigurator(charge))));
    }

    @Override
    public void exitCdxmlFragment(CdxmlParser.CdxmlFragmentContext ctx) {
        // The molecule is finalised once its fragment closes: an id is filled in if absent, then
        // multi and variable attachments are turned into bonds, and only then is the molecule
        // handed to the document builder.
        builderStack.apply(MoleculeBuilder.class, moleculeBuilder -> {
            addMissingReferenceId(moleculeBuilder);
            handleComplexCoordinateBonds(moleculeBuilder);
            handlePositionVariationBonds(moleculeBuilder);
            documentBuilder.add(moleculeBuilder);
        });
    }

    /**
     * Passes the variable attachment nodes collected so far to a manager that adjusts the
     * molecule's bond builders for position-variation bonds.
     */
    private void handlePositionVariationBonds(MoleculeBuilder moleculeBuilder) {
        List<VariableAttachment> variableAttachments = getAttachmentNodes(VariableAttachment.class);
        new VariableAttachmentManager(moleculeBuilder, variableAttachments).handleBondBuilders();
    }

    /**
     * Same as the position-variation step, but for multi-attachment nodes, which describe complex
     * coordinate bonds.
     */
    private void handleComplexCoordinateBonds(MoleculeBuilder moleculeBuilder) {
        List<MultiAttachment> multiAttachments = getAttachmentNodes(MultiAttachment.class);
        new MultiAttachmentManager(moleculeBuilder, multiAttachments).handleBondBuilders();
    }

    /**
     * Keeps only attachments of the requested subtype, cast to it; an empty list is returned when
     * none were seen.
     */
    private <T extends AttachmentNode> List<T> getAttachmentNodes(Class<T> attachmentClass) {
        return attachmentNodes.stream()
            .filter(attachmentClass::isInstance)
            .map(attachmentClass::cast)
            .toList();
    }

    @Override
    public void enterN(CdxmlParser.NContext ctx) {
        // Every node starts as carbon with the hydrogen isotope flag on, so a node with no Element
        // attribute still yields a usable atom.
        final CdxmlAtomBuilder atomBuilder = new CdxmlAtomBuilder(builderContext);
        atomBuilder.setDTForHydrogenIsotopes(true);
        atomBuilder.setAtomicNumber(DEFAULT_CARBON_ATOMIC_NUMBER);
        builderStack.push(atomBuilder);
    }

    @Override
    public void exitN(CdxmlParser.NContext ctx) {
        // Ids are assigned before the attachment node and group bookkeeping, because both read the
        // atom's reference id.
        final CdxmlAtomBuilder atomBuilder = builderStack.pop(CdxmlAtomBuilder.class);
        addMissingReferenceId(atomBuilder);
        // Only nodes the builder recognises as attachments produce one; the node's location is
        // copied so the managers can work geometrically.
        atomBuilder.buildAttachmentNode().ifPresent(attachment -> {
            attachment.setLocation(atomBuilder.getLocation());
            attachmentNodes.add(attachment);
        });

        if (groupBuildingSupport != null) {
            // The group's own marker node closes here: its id becomes the group id and the group
            // phase ends. It is deliberately not added to any molecule.
            if (groupBuildingSupport.isGroupNodeBuilder(atomBuilder)) {
                groupBuildingSupport.updateGroupId(atomBuilder.getReferenceId());
                groupBuildingSupport = null;

                /* if this was the node that marks the group
                 * then don't add in to the models
                 */
                return;
            } else {
                // Ordinary atoms inside the group are recorded by id so the group knows its
                // members.
                groupBuildingSupport.addAtomReferenceId(atomBuilder);
            }
        }

        // Enhanced stereo type and group number can arrive as separate attributes, so they are
        // combined only now that the node is complete.
        atomBuilder.buildEnhancedStereo().ifPresent(enhancedStereo ->
            atomBuilder.addConfigurator(new EnhancedStereoConfigurator(enhancedStereo)));

        // Inside a group the atom goes to the second molecule builder on the stack rather than the
        // first, matching how exitBond routes group bonds.
        if (groupBuildingSupport != null) {
            builderStack.applySecond(MoleculeBuilder.class, moleculeBuilder -> {
                moleculeBuilder.add(atomBuilder);
            });
        } else {
            builderStack.apply(MoleculeBuilder.class, moleculeBuilder -> {
                moleculeBuilder.add(atomBuilder);
            });
        }
    }

    /**
     * Fills in an id only when the file gave none, so explicit ids always win. The id sequence is
     * chosen by builder kind: atom, bond, molecule, or a general sequence for everything else.
     */
    private <T extends Referenceable> void addMissingReferenceId(final ReferenceableBuilder<T> referenceableBuilder) {
        if (null == referenceableBuilder.getReferenceId()) {
            if (referenceableBuilder instanceof AtomBuilder) {
                referenceableBuilder.setReferenceId(idGenerator.getNextAtomId());
            } else if (referenceableBuilder instanceof BondBuilder) {
                referenceableBuilder.setReferenceId(idGenerator.getNextBondId());
            } else if (referenceableBuilder instanceof MoleculeBuilder) {
                referenceableBuilder.setReferenceId(idGenerator.getNextMoleculedId());
            } else {
                referenceableBuilder.setReferenceId(idGenerator.getNextGeneralId());
            }
        }
    }

    @Override
    public void enterId(CdxmlParser.IdContext ctx) {
        // Blank ids are ignored entirely, so they neither name a builder nor set a group id.
        final String rawRefId = valueParser.parseString(ctx.value().QUOTED());
        if (rawRefId.isBlank()) {
            return;
        }

        // While a group is open, each non-blank id seen is also offered to the group support.
        if (groupBuildingSupport != null) {
            groupBuildingSupport.setGroupId(rawRefId);
        }

        // Only the top referenceable builder is named, and only if it has no id yet, so the first
        // id seen for an element is kept.
        builderStack.peek(ReferenceableBuilder.class)
            .filter(rb -> rb.getReferenceId() == null)
            .ifPresent(rb -> rb.setReferenceId(rawRefId));

        // Font table fonts are not referenceable builders, so their id is set separately.
        builderStack.apply(FontTableFontBuilder.class, fontTableFontBuilder -> {
            fontTableFontBuilder.setId(rawRefId);
        });
    }

    @Override
    public void enterImplicitH(CdxmlParser.ImplicitHContext ctx) {
        // Non-integer values are ignored; otherwise the count goes to an implicit hydrogen
        // configurator on the atom.
        valueParser.parseInt(ctx.value().QUOTED()).ifPresent(implH -> builderStack
            .apply(AtomBuilder.class, x -> x.addConfigurator(new ImplicitHydrogenConfigurator(implH))));
    }

    @Override
    public void enterIsotope(CdxmlParser.IsotopeContext ctx) {
        // The isotope number is handed to a configurator rather than set directly, like the other
        // atom attributes.
        valueParser.parseInt(ctx.value().QUOTED()).ifPresent(isotope -> {
            builderStack.apply(AtomBuilder.class, x -> x.addConfigurator(new IsotopeConfigurator(isotope)));
        });
    }

    @Override
    public void enterP(CdxmlParser.PContext ctx) {
        // One location attribute serves both nodes and text boxes; an unparsable value leaves both
        // untouched.
        Optional<Point> pOpt = valueParser.parseLocation(ctx.value().QUOTED());
        pOpt.ifPresent(location -> {
            builderStack.apply(AtomBuilder.class, builder -> {
                builder.setLocation(location);
            });
            builderStack.apply(CdxmlTextBoxBuilder.class, builder -> {
                builder.setLocation(location);
            });
        });
    }

    @Override
    public void enterSymbol(CdxmlParser.SymbolContext ctx) {
        // Symbols become their own drawing objects on the document.
        builderStack.push(new SymbolBuilder<>(builderContext));
    }

    @Override
    public void exitSymbol(CdxmlParser.SymbolContext ctx) {
        // Symbols are named and added to the document as soon as they close, with no group or
        // molecule routing.
        SymbolBuilder symbolBuilder = builderStack.pop(SymbolBuilder.class);
        addMissingReferenceId(symbolBuilder);
        documentBuilder.add(symbolBuilder);
    }

    @Override
    public void enterSymbolType(CdxmlParser.SymbolTypeContext ctx) {
        // A blank type is skipped so the builder keeps whatever type it already has.
        String type = valueParser.parseString(ctx.value().QUOTED());
        if (!type.isBlank()) {
            builderStack.apply(SymbolBuilder.class, symbolBuilder -> symbolBuilder.setType(type));
        }
    }

    @Override
    public void enterElement(CdxmlParser.ElementContext ctx) {
        // Replaces the default carbon; for example a value of "8" gives atomic number 8, while a
        // non-numeric value leaves carbon in place.
        valueParser.parseInt(ctx.value().QUOTED())
            .ifPresent(atomicNumber -> builderStack.apply(AtomBuilder.class, x -> x.setAtomicNumber(atomicNumber)));
    }

    @Override
    public void enterAttachments(CdxmlParser.AttachmentsContext ctx) {
        // The quoted value is split into a list of ids and stored on the node's own atom builder
        // for later attachment handling.
        builderStack.apply(CdxmlAtomBuilder.class,
            builder -> builder.addAttachmentAttachments(valueParser.parseStringList(ctx.value().QUOTED())));
    }

    @Override
    public void enterEmbeddedObject(CdxmlParser.EmbeddedObjectContext ctx) {
        // Embedded objects become images; the format-specific callbacks below supply their data.
        builderStack.push(new ImageBuilder(builderContext));
    }

    @Override
    public void exitEmbeddedObject(CdxmlParser.EmbeddedObjectContext ctx) {
        // The image is added whether or not any image data was successfully encoded.
        ImageBuilder imageBuilder = builderStack.pop(ImageBuilder.class);
        addMissingReferenceId(imageBuilder);
        documentBuilder.add(imageBuilder);
    }

    @Override
    public void enterBond(CdxmlParser.BondContext ctx) {
        // A fresh converter per bond keeps order and display from a previous bond out of this one.
        builderStack.push(new BondBuilder(builderContext));
        bondTypeConverter = new CdxmlBondTypeConverter();
    }

    @Override
    public void exitBond(CdxmlParser.BondContext ctx) {
        // The bond type is computed only now, after both order and display attributes have been
        // collected.
        BondBuilder bondBuilder = builderStack.pop(BondBuilder.class);
        addMissingReferenceId(bondBuilder);
        bondBuilder.setType(bondTypeConverter.convert());
        bondTypeConverter = null;
        // Outside a group the bond joins the current molecule; inside one it goes to the second
        // molecule builder and is also recorded by the group support.
        if (groupBuildingSupport == null) {
            builderStack.apply(MoleculeBuilder.class, moleculeBuilder -> moleculeBuilder.add(bondBuilder));
        } else {
            builderStack.applySecond(MoleculeBuilder.class, moleculeBuilder -> moleculeBuilder.add(bondBuilder));
            groupBuildingSupport.addBondBuilder(bondBuilder);
        }
    }

    @Override
    public void enterB(CdxmlParser.BContext ctx) {
        // The begin-atom id is stored as given; blank values are skipped so an existing start id
        // is not cleared.
        final String startAtomRefIdSuffix = valueParser.parseString(ctx.value().QUOTED());
        if (!startAtomRefIdSuffix.isBlank()) {
            builderStack.apply(BondBuilder.class, bondBuilder ->
                bondBuilder.setStartAtomReferenceId(startAtomRefIdSuffix));
        }
    }

    @Override
    public void enterE(CdxmlParser.EContext ctx) {
        // Same handling as the begin-atom id, for the bond's end atom.
        final String endAtomRefIdSuffix = valueParser.parseString(ctx.value().QUOTED());
        if (!endAtomRefIdSuffix.isBlank()) {
            builderStack.apply(BondBuilder.class, bondBuilder ->
                bondBuilder.setEndAtomReferenceId(endAtomRefIdSuffix));
        }
    }

    @Override
    public void enterOrder(CdxmlParser.OrderContext ctx) {
        // Feeds the pending bond type; blank values leave the previous order in the converter.
        String value = valueParser.parseString(ctx.value().QUOTED());
        if (!value.isBlank()) {
            bondTypeConverter.setOrder(value);
        }
    }

    @Override
    public void enterDisplay(CdxmlParser.DisplayContext ctx) {
        // The display value is used twice: it helps decide the bond type and also drives a style
        // customizer for drawing.
        String value = valueParser.parseString(ctx.value().QUOTED());
        if (!value.isBlank()) {
            bondTypeConverter.setDisplay(value);
            builderStack.apply(BondBuilder.class, bondBuilder ->
                bondBuilder.addCustomizer(new BondStyleCustomizer(builderContext, value)));
        }
    }

    @Override
    public void enterStep(CdxmlParser.StepContext ctx) {
        // A reaction step holds reactant, product, agent and arrow lists that the following
        // attribute callbacks fill in.
        builderStack.push(new ReactionBuilder(builderContext));
    }

    @Override
    public void exitStep(CdxmlParser.StepContext ctx) {
        // Steps go straight to the document builder; arrow linkage happens later in
        // post-processors.
        ReactionBuilder builder = builderStack.pop(ReactionBuilder.class);
        documentBuilder.add(builder);
    }

    @Override
    public void enterReactants(CdxmlParser.ReactantsContext ctx) {
        // A reactants attribute without an enclosing step is treated as malformed input and stops
        // the walk.
        ReactionBuilder reactionBuilder = builderStack.peek(ReactionBuilder.class).orElseThrow(
            () -> new IllegalStateException("No reaction for reactant"));
        TerminalNode value = ctx.value().QUOTED();
        // Ids are parsed as integers and rendered back to strings, so "007" is stored as "7".
        valueParser.parseIntList(value)
            .forEach(id -> reactionBuilder.addReactant(id.toString()));
    }

    @Override
    public void enterReactionStepArrows(CdxmlParser.ReactionStepArrowsContext ctx) {
        // Each listed arrow is linked to this reaction only after the model is built, because the
        // arrow element may appear later in the file.
        ReactionBuilder reactionBuilder = builderStack.peek(ReactionBuilder.class).orElseThrow(
            () -> new IllegalStateException("No reaction for reaction arrow"));
        List<Integer> arrowIds = valueParser.parseIntList(ctx.value().QUOTED());
        arrowIds.forEach(arrowId -> {
            // The reaction id is passed as a supplier, so it is read when the post-processor runs
            // rather than now.
            PostProcessor pp =
                createReactionArrowPostProcessor(arrowId.toString(), reactionBuilder::getReferenceId);
            documentBuilder.addPostProcessor(pp);
        });
    }

    /**
     * Returns a post-processor that, given the built context, moves the arrow from the document's
     * graphical elements into the reaction's display properties. The lambda parameter shadows the
     * builderContext field.
     */
    private PostProcessor createReactionArrowPostProcessor(String arrowId, Supplier<String> referee) {
        return builderContext -> {
            final Optional<Arrow> arrowOpt = builderContext.getElementOptionally(arrowId, Arrow.class);
            // A missing arrow is logged and skipped rather than failing the import.
            if (arrowOpt.isPresent()) {
                final Reaction reaction = builderContext.getElement(referee.get(), Reaction.class);
                final Arrow arrow = arrowOpt.get();
                final ChemicalDocument document = builderContext.getDocument();
                // The arrow is removed as a standalone graphic after being attached, so it is kept
                // only as the reaction's arrow.
                document.getCustomDisplayProperties().setReactionArrow(reaction, arrow);
                document.removeGraphicalElement(arrow);
            } else {
                LOGGER.warn("No arrow instance found for reaction, ignoring it.");
            }
        };
    }

    @Override
    public void enterRectangle(CdxmlParser.RectangleContext ctx) {
        final RectangleBuilder builder = new RectangleBuilder(builderContext);
        // The color configurator is attached up front because Filled, FillType and Color callbacks
        // look it up and change it rather than adding one.
        builder.addConfigurator(new CdxmlColorConfigurator(builderContext));
        builderStack.push(builder);
    }

    @Override
    public void exitRectangle(CdxmlParser.RectangleContext ctx) {
        // Rectangles are named and added to the document directly when they close.
        final RectangleBuilder rectangleBuilder = builderStack.pop(RectangleBuilder.class);
        addMissingReferenceId(rectangleBuilder);
        documentBuilder.add(rectangleBuilder);
    }

    @Override
    public void enterRectangleType(CdxmlParser.RectangleTypeContext ctx) {
        // Shared flags are handled first; "RoundEdge" is rectangle-specific and sets both arc
        // dimensions to one fixed model value.
        List<String> types = valueParser.parseStringList(ctx.value().QUOTED());
        parseCommonTypeStrings(types);

        if (types.contains("RoundEdge")) {
            builderStack.apply(RectangleBuilder.class, builder -> {
                final double modelValue = 0.5749797559210935;
                builder.setArcHeight(modelValue);
                builder.setArcWidth(modelValue);
            });
        }
    }

    /**
     * Each flag is checked on its own, so one type list can combine them; for example "Dashed
     * Bold" adds a dashed style, a solid style and a thickness of 2.0. "Filled" only changes an
     * existing color configurator.
     */
    private void parseCommonTypeStrings(List<String> types) {
        if (types.contains("Filled")) {
            builderStack.findFirst(AbstractGraphicalBuilder.class)
                .flatMap(builder -> builder.getConfigurator(CdxmlColorConfigurator.class))
                .ifPresent(c -> ((CdxmlColorConfigurator) c).setFilled());
        }
        if (types.contains("Dashed")) {
            builderStack.apply(AbstractGraphicalBuilder.class, graphicalBuilder ->
                graphicalBuilder.addConfigurator(new LineStyleConfigurator(LineStyle.DASHED)));
        }
        if (types.contains("Bold")) {
            builderStack.apply(AbstractGraphicalBuilder.class, graphicalBuilder ->
                graphicalBuilder.addConfigurator(new LineStyleConfigurator(LineStyle.SOLID)));
            builderStack.apply(AbstractGraphicalBuilder.class, graphicalBuilder ->
                graphicalBuilder.addConfigurator(new LineThicknessConfigurator(BOLD_LINE_STYLE_THICKNESS)));
        }
    }

    @Override
    public void enterPng(CdxmlParser.PngContext ctx) {
        // Each image format callback passes the same quoted data with its own format name to the
        // shared encoder helper.
        createDataURL(ctx.value().QUOTED(), "PNG");
    }

    @Override
    public void enterJpeg(CdxmlParser.JpegContext ctx) {
        createDataURL(ctx.value().QUOTED(), "JPEG");
    }

    @Override
    public void enterGif(CdxmlParser.GifContext ctx) {
        createDataURL(ctx.value().QUOTED(), "GIF");
    }

    @Override
    public void enterTiff(CdxmlParser.TiffContext ctx) {
        createDataURL(ctx.value().QUOTED(), "TIFF");
    }

    @Override
    public void enterBmp(CdxmlParser.BmpContext ctx) {
        createDataURL(ctx.value().QUOTED(), "BMP");
    }

    /**
     * Blank data is skipped; otherwise the data is encoded with the given format name and stored
     * as base64. An encoding failure is logged and leaves the image without content instead of
     * aborting the import.
     */
    private void createDataURL(final TerminalNode node, final String format) {
        String content = valueParser.parseString(node);
        if (content.isBlank()) {
            return;
        }
        builderStack.apply(ImageBuilder.class, builder -> {
            try {
                builder.setBase64(new ImageDataEncoder().encode(content, format));
            } catch (ImageDataEncodingException e) {
                LOGGER.warn("Image encoding problem. No base64 content added to ImageBuilder", e);
            }
        });
    }

    @Override
    public void enterProducts(CdxmlParser.ProductsContext ctx) {
        // Products follow the same rules as reactants: a step must enclose them, and integer ids
        // are stored as strings.
        ReactionBuilder reactionBuilder = builderStack.peek(ReactionBuilder.class).orElseThrow(
            () -> new IllegalStateException("No reaction for product"));
        TerminalNode value = ctx.value().QUOTED();
        valueParser.parseIntList(value)
            .forEach(id -> reactionBuilder.addProduct(id.toString()));
    }

    @Override
    public void enterAgents(CdxmlParser.AgentsContext ctx) {
        // Agents are collected the same way as reactants and products.
        ReactionBuilder reactionBuilder = builderStack.peek(ReactionBuilder.class).orElseThrow(
            () -> new IllegalStateException("No reaction for agent"));
        TerminalNode value = ctx.value().QUOTED();
        valueParser.parseIntList(value)
            .forEach(id -> reactionBuilder.addAgent(id.toString()));
    }

    @Override
    public void enterAtomMap(CdxmlParser.AtomMapContext ctx) {
        // The atom map is a flat list of ids turned into strings and given to a configurator that
        // resolves them against the shared storage.
        ReactionBuilder reactionBuilder = builderStack.peek(ReactionBuilder.class).orElseThrow(
            () -> new IllegalStateException("No reaction for agent"));
        List<Integer> mappingIds = valueParser.parseIntList(ctx.value().QUOTED());
        List<String> atomPairIds = mappingIds.stream().map(Object::toString).toList();
        reactionBuilder.addConfigurator(
            new ReactionAtomMappingConfigurator(
                builderContext.getStorage(),
                atomPairIds
            )
        );
    }

    @Override
    public void enterBracket(CdxmlParser.BracketContext ctx) {
        // Brackets collect object tags while open and are added to the document when they close.
        builderStack.push(new CdxmlBracketBuilder(builderContext));
    }

    @Override
    public void exitBracket(CdxmlParser.BracketContext ctx) {
        CdxmlBracketBuilder bracketBuilder = builderStack.pop(CdxmlBracketBuilder.class);
        addMissingReferenceId(bracketBuilder);
        documentBuilder.add(bracketBuilder);
    }

    @Override
    public void enterBracketType(CdxmlParser.BracketTypeContext ctx) {
        // One bracket type string yields both a bracket type and an orientation, each through its
        // own converter; blank values change neither.
        String value = valueParser.parseString(ctx.value().QUOTED());
        if (value.isBlank()) {
            return;
        }
        Bracket.BracketType bracketType = converterFactory.getBracketTypeConverter().convert(value);
        builderStack.apply(CdxmlBracketBuilder.class, bracketBuilder -> bracketBuilder.setType(bracketType));

        Bracket.BracketOrientation orientation = converterFactory.getBracketOrientationConverter().convert(value);
        builderStack.apply(CdxmlBracketBuilder.class, bracketBuilder -> bracketBuilder.setOrientation(orientation));
    }

    @Override
    public void enterBracketUsage(CdxmlParser.BracketUsageContext ctx) {
        // Usage, repeat pattern and flip type are passed through as raw strings, even when blank.
        String value = valueParser.parseString(ctx.value().QUOTED());
        builderStack.apply(CdxmlBracketBuilder.class, builder -> builder.setBracketUsage(value));
    }

    @Override
    public void enterPolymerRepeatPattern(CdxmlParser.PolymerRepeatPatternContext ctx) {
        String value = valueParser.parseString(ctx.value().QUOTED());
        builderStack.apply(CdxmlBracketBuilder.class, builder -> builder.setPolymerRepeatPattern(value));
    }

    @Override
    public void enterPolymerFlipType(CdxmlParser.PolymerFlipTypeContext ctx) {
        String value = valueParser.parseString(ctx.value().QUOTED());
        builderStack.apply(CdxmlBracketBuilder.class, builder -> builder.setPolymerFlipType(value));
    }

    @Override
    public void enterBoundingBox(CdxmlParser.BoundingBoxContext ctx) {
        // A bounding box is used only when exactly two points parse; both corners go to the
        // graphical builder and, for arcs and similar shapes, to the points helper on the second
        // stack.
        final List<Point> points = valueParser.parsePoints(ctx.value().QUOTED());
        if (points.size() == 2) {
            builderStack.findFirst(AbstractGraphicalBuilder.class).ifPresent(builder -> {
                builder.setBounds(points.get(0), points.get(1));
            });
            specificBuilderStack.findFirst(PointsBuilder.class).ifPresent(builder -> {
                builder.setPoints(points.get(0), points.get(1));
            });
        }
    }

    @Override
    public void enterCornerRadius(CdxmlParser.CornerRadiusContext ctx) {
        // Worked example: a radius of 208.703 gives 208.703 / 1043.515 = 0.2 for both arc width
        // and height.
        valueParser.parseDouble(ctx.value().QUOTED()).ifPresent(value -> {
            builderStack.apply(RectangleBuilder.class, builder -> {
                final double modelValue = value / ROUNDEDNESS_VALUE;
                builder.setArcHeight(modelValue);
                builder.setArcWidth(modelValue);
            });
        });
    }

    @Override
    public void enterCurve(CdxmlParser.CurveContext ctx) {
        // Curves are delegated to a curve-specific builder that receives raw point strings and a
        // closed flag.
        builderStack.push(new CdxmlCurveDelegatingBuilder(builderContext));
    }

    @Override
    public void exitCurve(CdxmlParser.CurveContext ctx) {
        final CdxmlCurveDelegatingBuilder curveBuilder = builderStack.pop(CdxmlCurveDelegatingBuilder.class);
        addMissingReferenceId(curveBuilder);
        documentBuilder.add(curveBuilder);
    }

    @Override
    public void enterCurvePoints(CdxmlParser.CurvePointsContext ctx) {
        // The curve point string is stored unparsed; blank values are skipped.
        String curvePoints = valueParser.parseString(ctx.value().QUOTED());
        if (!curvePoints.isBlank()) {
            builderStack.apply(CdxmlCurveDelegatingBuilder.class, cdxmlCurveDelegatingBuilder ->
                cdxmlCurveDelegatingBuilder.setCurvePoints(curvePoints));
        }
    }

    @Override
    public void enterFillType(CdxmlParser.FillTypeContext ctx) {
        String value = valueParser.parseString(ctx.value().QUOTED());
        // Only "solid", in any case, marks the shape as filled, and only through an existing color
        // configurator.
        if (value.equalsIgnoreCase("solid")) {
            builderStack.apply(AbstractGraphicalBuilder.class, builder -> builder
                .getConfigurator(CdxmlColorConfigurator.class)
                .ifPresent(c -> ((CdxmlColorConfigurator) c).setFilled()));
        }
    }

    @Override
    public void enterClosed(CdxmlParser.ClosedContext ctx) {
        String closed = valueParser.parseString(ctx.value().QUOTED());
        // Any value other than yes leaves the curve open.
        if (closed.equalsIgnoreCase(BOOLEAN_YES)) {
            builderStack.apply(CdxmlCurveDelegatingBuilder.class, CdxmlCurveDelegatingBuilder::setClosed);
        }
    }

    @Override
    public void enterColortableColor(CdxmlParser.ColortableColorContext ctx) {
        // Color table entries are built one at a time from their R, G and B attributes.
        builderStack.push(new ColorBuilder());
    }

    @Override
    public void enterConnectionOrder(CdxmlParser.ConnectionOrderContext ctx) {
        // A connection order only means something for the group currently being built, so outside
        // a group it is ignored.
        if (groupBuildingSupport != null) {
            groupBuildingSupport.setConnectionOrder(valueParser.parseStringList(ctx.value().QUOTED()));
        }
    }

    @Override
    public void exitColortableColor(CdxmlParser.ColortableColorContext ctx) {
        // Entries that fail to build are dropped instead of being added to the color manager.
        ColorBuilder colorBuilder = builderStack.pop(ColorBuilder.class);
        colorBuilder.build().ifPresent(color -> builderContext.getColorManager().add(color));
    }

    @Override
    public void enterColorR(CdxmlParser.ColorRContext ctx) {
        // Each channel is parsed as a double and ignored if unparsable, leaving that channel unset
        // on the builder.
        valueParser.parseDouble(ctx.value().QUOTED())
            .ifPresent(value -> builderStack.apply(ColorBuilder.class, builder -> builder.setR(value)));
    }

    @Override
    public void enterColorG(CdxmlParser.ColorGContext ctx) {
        valueParser.parseDouble(ctx.value().QUOTED())
            .ifPresent(value -> builderStack.apply(ColorBuilder.class, builder -> builder.setG(value)));
    }

    @Override
    public void enterColorB(CdxmlParser.ColorBContext ctx) {
        valueParser.parseDouble(ctx.value().QUOTED())
            .ifPresent(value -> builderStack.apply(ColorBuilder.class, builder -> builder.setB(value)));
    }

    @Override
    public void enterColor(CdxmlParser.ColorContext ctx) {
        // One color attribute feeds several targets: atom and bond color customizers, the
        // graphical color configurator, a section color index and stereo label colors.
        final String colorString = valueParser.parseString(ctx.value().QUOTED());
        builderStack.apply(AtomBuilder.class, builder -> {
            // Conversion is wrapped in a supplier, so the color string is resolved when the
            // customizer uses it, not here.
            final Supplier<Color> supplier = () -> builderContext.getConverterFactory()
                .getColorConverter()
                .convert(colorString);
            builder.addCustomizer(new AtomColorCustomizer(supplier));
        });
        builderStack.apply(BondBuilder.class, builder -> {
            final Supplier<Color> supplier = () -> builderContext.getConverterFactory()
                .getColorConverter()
                .convert(colorString);
            builder.addCustomizer(new BondColorCustomizer(supplier));
        });
        builderStack.apply(AbstractGraphicalBuilder.class, builder -> builder
            .getConfigurator(CdxmlColorConfigurator.class)
            .ifPresent(c -> ((CdxmlColorConfigurator) c).setColor(colorString)));

        // The same string is also read as an integer index for text sections; a non-numeric value
        // simply skips this step.
        final Optional<Integer> optColorIndex = valueParser.parseInt(ctx.value().QUOTED());
        optColorIndex.ifPresent(colorIndex -> {
            builderStack.apply(CdxmlSectionBuilder.class, builder -> {
                builder.setColorIndex(colorIndex);
            });
        });

        // For a stereo label tag the color is converted at once and applied through stereo
        // settings customizers on the enclosing atom and bond.
        builderStack.findFirst(ObjectTagBuilder.class).ifPresent(objectTagBuilder -> {
            if (objectTagBuilder.isStereoLabelProperty()) {
                assert builderStack.peek(CdxmlTextBoxBuilder.class).isPresent();
                final Color color = builderContext.getConverterFactory().getColorConverter()
                    .convert(colorString);
                builderStack.findFirst(AtomBuilder.class).ifPresent(builder -> {
                    var customizer = new AtomStereoSettingsCustomizer();
                    customizer.setColor(color);
                    builder.addCustomizer(customizer);
                });
                builderStack.findFirst(BondBuilder.class).ifPresent(builder -> {
                    var customizer = new BondStereoSettingsCustomizer();
                    customizer.setColor(color);
                    builder.addCustomizer(customizer);
                });
            }
        });
    }

    @Override
    public void enterFonttableFont(CdxmlParser.FonttableFontContext ctx) {
        // Font table entries are built from their id and name and then added to the font manager.
        builderStack.push(new FontTableFontBuilder());
    }

    @Override
    public void exitFonttableFont(CdxmlParser.FonttableFontContext ctx) {
        FontTableFontBuilder fontBuilder = builderStack.pop(FontTableFontBuilder.class);
        // Only fonts that build successfully are registered.
        fontBuilder.build().ifPresent(f -> builderContext.getFontManager().add(f));
    }

    @Override
    public void enterFontName(CdxmlParser.FontNameContext ctx) {
        String name = valueParser.parseString(ctx.value().QUOTED());
        // Blank names are skipped so the font keeps any name already set.
        if (!name.isBlank()) {
            builderStack.apply(FontTableFontBuilder.class, builder -> builder.setName(name));
        }
    }

    @Override
    public void enterCustomLabelFont(CdxmlParser.CustomLabelFontContext ctx) {
        applyFontIndex(ctx.value().QUOTED());
    }

    @Override
    public void enterSectionFont(CdxmlParser.SectionFontContext ctx) {
        applyFontIndex(ctx.value().QUOTED());
    }

    @Override
    public void enterLabelFont(CdxmlParser.LabelFontContext ctx) {
        applyFontIndex(ctx.value().QUOTED());
    }

    /**
     * The index goes to the top font-capable builder, or becomes the document default when none is
     * open; non-integer values are ignored.
     */
    private void applyFontIndex(TerminalNode quoted) {
        valueParser.parseInt(quoted).ifPresent(size -> builderStack.peek(FontBuildable.class)
            .ifPresentOrElse(builder -> builder.setFontIndex(size), () -> documentBuilder.setFontIndex(size)));
    }

    @Override
    public void enterSectionFace(CdxmlParser.SectionFaceContext ctx) {
        applyFontFace(ctx.value().QUOTED());
    }

    @Override
    public void enterCustomLabelFace(CdxmlParser.CustomLabelFaceContext ctx) {
        applyFontFace(ctx.value().QUOTED());
    }

    @Override
    public void enterLabelFace(CdxmlParser.LabelFaceContext ctx) {
        applyFontFace(ctx.value().QUOTED());
    }

    /**
     * Same routing as the font index, for the font face.
     */
    private void applyFontFace(TerminalNode quoted) {
        valueParser.parseInt(quoted).ifPresent(face -> builderStack.peek(FontBuildable.class)
            .ifPresentOrElse(buildable -> buildable.setFontFace(face), () -> documentBuilder.setFontFace(face)));
    }

    @Override
    public void enterSectionSize(CdxmlParser.SectionSizeContext ctx) {
        applyFontSize(ctx.value().QUOTED());
    }

    @Override
    public void enterCustomLabelSize(CdxmlParser.CustomLabelSizeContext ctx) {
        applyFontSize(ctx.value().QUOTED());
    }

    @Override
    public void enterLabelSize(CdxmlParser.LabelSizeContext ctx) {
        applyFontSize(ctx.value().QUOTED());
    }

    /**
     * Same routing again, for the font size.
     */
    private void applyFontSize(TerminalNode quoted) {
        valueParser.parseInt(quoted).ifPresent(size -> builderStack.peek(FontBuildable.class)
            .ifPresentOrElse(buildable -> buildable.setFontSize(size), () -> documentBuilder.setFontSize(size)));
    }

    @Override
    public void enterJustification(CdxmlParser.JustificationContext ctx) {
        // Blank justification values are skipped; others become a horizontal alignment
        // configurator on the text box.
        String alignment = valueParser.parseString(ctx.value().QUOTED());

        if (!alignment.isBlank()) {
            builderStack.apply(CdxmlTextBoxBuilder.class, builder ->
                builder.addConfigurator(new HorizontalAlignmentConfigurator(builderContext, alignment)));
        }
    }

    @Override
    public void enterLine(CdxmlParser.LineContext ctx) {
        // Lines are built as path builders and added to the document when they close.
        builderStack.push(new CdxmlLineAsPathBuilder(builderContext));
    }

    @Override
    public void exitLine(CdxmlParser.LineContext ctx) {
        final CdxmlLineAsPathBuilder lineBuilder = builderStack.pop(CdxmlLineAsPathBuilder.class);
        addMissingReferenceId(lineBuilder);
        documentBuilder.add(lineBuilder);
    }

    @Override
    public void enterLineType(CdxmlParser.LineTypeContext ctx) {
        // The style string is passed to the configurator for interpretation; "Bold" also gets the
        // fixed bold thickness, matching the shape type flags.
        final String lineStyle = valueParser.parseString(ctx.value().QUOTED());
        if (lineStyle.isBlank()) {
            return;
        }
        builderStack.apply(AbstractGraphicalBuilder.class, cdxmlPathBuilder ->
            cdxmlPathBuilder.addConfigurator(new LineStyleConfigurator(builderContext, lineStyle)));

        if (lineStyle.equals("Bold")) {
            builderStack.apply(AbstractGraphicalBuilder.class, cdxmlPathBuilder ->
                cdxmlPathBuilder.addConfigurator(new LineThicknessConfigurator(BOLD_LINE_STYLE_THICKNESS)));
        }
    }

    @Override
    public void enterLineWidth(CdxmlParser.LineWidthContext ctx) {
        // One width value sets both graphical line thickness and bond thickness, whichever
        // builders are present.
        valueParser.parseDouble(ctx.value().QUOTED()).ifPresent(width -> {
            builderStack.apply(AbstractGraphicalBuilder.class, graphicalBuilder ->
                graphicalBuilder.addConfigurator(new LineThicknessConfigurator(width)));
            builderStack.apply(BondBuilder.class, bondBuilder ->
                bondBuilder.addCustomizer(new BondThicknessCustomizer(width)));
        });
    }

    @Override
    public void enterEllipse(CdxmlParser.EllipseContext ctx) {
        // A CDXML-specific ellipse builder is pushed because the 3D point callbacks below look for
        // that exact type.
        builderStack.push(new CdxmlEllipseBuilder(builderContext));
    }

    @Override
    public void exitEllipse(CdxmlParser.EllipseContext ctx) {
        // Popped as the general ellipse type, then named and added to the document.
        EllipseBuilder ellipseBuilder = builderStack.pop(EllipseBuilder.class);
        addMissingReferenceId(ellipseBuilder);
        documentBuilder.add(ellipseBuilder);
    }

    @Override
    public void enterOvalType(CdxmlParser.OvalTypeContext ctx) {
        // Oval types share the Filled, Dashed and Bold handling with rectangles.
        List<String> ovalTypes = valueParser.parseStringList(ctx.value().QUOTED());
        parseCommonTypeStrings(ovalTypes);
    }

    @Override
    public void enterCenter3D(CdxmlParser.Center3DContext ctx) {
        // 3D center and axis ends are applied only when a CDXML ellipse builder is found.
        valueParser.parseLocation3D(ctx.value().QUOTED())
            .ifPresent(center -> builderStack.findFirst(CdxmlEllipseBuilder.class)
                .ifPresent(builder -> builder.setCenter3D(center)));
    }

    @Override
    public void enterMajorAxisEnd3D(CdxmlParser.MajorAxisEnd3DContext ctx) {
        valueParser.parseLocation3D(ctx.value().QUOTED())
            .ifPresent(point -> builderStack.findFirst(CdxmlEllipseBuilder.class)
                .ifPresent(builder -> builder.setMajorAxisEnd3D(point)));
    }

    @Override
    public void enterMinorAxisEnd3D(CdxmlParser.MinorAxisEnd3DContext ctx) {
        valueParser.parseLocation3D(ctx.value().QUOTED())
            .ifPresent(point -> builderStack.findFirst(CdxmlEllipseBuilder.class)
                .ifPresent(builder -> builder.setMinorAxisEnd3D(point)));
    }

    @Override
    public void enterArc(CdxmlParser.ArcContext ctx) {
        // An arc needs two builders: the model builder on the main stack and a parameter builder
        // on the second stack that gathers angle and bounds.
        final ArcBuilder builder = new ArcBuilder(builderContext);
        builder.addConfigurator(new CdxmlColorConfigurator(builderContext));
        builderStack.push(builder);
        specificBuilderStack.push(new CdxmlArcParamBuilder());
    }

    @Override
    public void exitArc(CdxmlParser.ArcContext ctx) {
        // Parameters are popped and applied while the arc builder is still on the stack, so the
        // apply below can reach it; if they do not build, the arc keeps whatever bounds it has.
        CdxmlArcParamBuilder arcParamBuilder = specificBuilderStack.pop(CdxmlArcParamBuilder.class);
        arcParamBuilder.build().ifPresent(arcParam ->
            builderStack.apply(ArcBuilder.class, arcBuilder -> {
                arcBuilder.setStart(getPointBuilder(arcParam.start()));
                arcBuilder.setEnd(getPointBuilder(arcParam.end()));
                arcBuilder.setCircularArcAngle(arcParam.angle());
            })
        );

        // Popped only after its start, end and angle have been set.
        final ArcBuilder arcBuilder = builderStack.pop(ArcBuilder.class);
        addMissingReferenceId(arcBuilder);
        documentBuilder.add(arcBuilder);
    }

    /**
     * Copies all three coordinates of a parsed point into a fresh point builder.
     */
    private PointBuilder getPointBuilder(Point point) {
        PointBuilder startBuilder = new PointBuilder(builderContext);
        startBuilder.setX(point.getX());
        startBuilder.setY(point.getY());
        startBuilder.setZ(point.getZ());
        return startBuilder;
    }

    @Override
    public void enterArrow(CdxmlParser.ArrowContext ctx) {
        // Cleared so a tail alignment from an earlier arrow cannot carry over.
        arrowTailAlignment = null;
        final ArrowBuilder builder = new ArrowBuilder(builderContext);
        // The color configurator is added here for the same reason as for rectangles: later
        // callbacks change it rather than creating one.
        builder.addConfigurator(new CdxmlColorConfigurator(builderContext));
        builderStack.push(builder);
    }

    @Override
    public void enterHead3D(CdxmlParser.Head3DContext ctx) {
        // Head and tail locations are stored only if parseLocation accepts the value.
        valueParser.parseLocation(ctx.value().QUOTED())
            .ifPresent(headLocation -> builderStack.apply(
                ArrowBuilder.class, arrowBuilder -> arrowBuilder.setHeadLocation(headLocation))
            );
    }

    @Override
    public void enterTail3D(CdxmlParser.Tail3DContext ctx) {
        valueParser.parseLocation(ctx.value().QUOTED())
            .ifPresent(tailLocation -> builderStack.apply(
                ArrowBuilder.class, arrowBuilder -> arrowBuilder.setTailLocation(tailLocation))
            );
    }

    @Override
    public void enterNoGo(CdxmlParser.NoGoContext ctx) {
        String value = valueParser.parseString(ctx.value().QUOTED());
        // Only the "Cross" value changes the style, to crossed.
        if (value.equals("Cross")) {
            builderStack.apply(ArrowBuilder.class, arrowBuilder ->
                arrowBuilder.addConfigurator(new LineStyleConfigurator(LineStyle.CROSSED)));
        }
    }

    @Override
    public void enterAngularSize(CdxmlParser.AngularSizeContext ctx) {
        // The same angle is stored as given for arcs and with its sign flipped for arrows; for
        // example 90 becomes -90 on an arrow.
        valueParser.parseDouble(ctx.value().QUOTED()).ifPresent(angularSize -> {
            specificBuilderStack.findFirst(CdxmlArcParamBuilder.class)
                .ifPresent(builder -> builder.setAngularSize(angularSize));
            builderStack.apply(
                ArrowBuilder.class, arrowBuilder -> arrowBuilder.setCircularArcAngle(-angularSize)
            );
        });
    }

    @Override
    public void enterHeadSize(CdxmlParser.HeadSizeContext ctx) {
        // Worked example: a head size of 250 gives a head length of 2.5.
        valueParser.parseDouble(ctx.value().QUOTED()).ifPresent(
            headSize -> builderStack.apply(
                ArrowBuilder.class, arrowBuilder -> arrowBuilder.setHeadLength(headSize / 100.0))
        );
    }

    @Override
    public void enterHeadWidth(CdxmlParser.HeadWidthContext ctx) {
        // Worked example: a head width of 250 gives a model head width of 5.0.
        valueParser.parseDouble(ctx.value().QUOTED()).ifPresent(
            headWidth -> builderStack.apply(
                ArrowBuilder.class, arrowBuilder -> arrowBuilder.setHeadWidth(headWidth / 50.0))
        );
    }

    @Override
    public void enterArrowheadHead(CdxmlParser.ArrowheadHeadContext ctx) {
        // Blank head values leave the arrow's head alignment unchanged.
        String value = valueParser.parseString(ctx.value().QUOTED());
        if (!value.isBlank()) {
            ArrowEndingStyle.Alignment headAlignment =
                converterFactory.getArrowEndingAlignmentConverter()
                    .convert(value);
            builderStack.apply(ArrowBuilder.class, arrowBuilder -> arrowBuilder.setHeadAlignment(headAlignment));
        }
    }

    @Override
    public void enterArrowheadTail(CdxmlParser.ArrowheadTailContext ctx) {
        // The tail alignment is only remembered here; it is applied in exitArrow after the head
        // style is final.
        String value = valueParser.parseString(ctx.value().QUOTED());
        if (!value.isBlank()) {
            arrowTailAlignment =
                converterFactory.getArrowEndingAlignmentConverter()
                    .convert(value);
        }
    }

    @Override
    public void enterArrowShaftSpacing(CdxmlParser.ArrowShaftSpacingContext ctx) {
        // Shaft spacing marks a double arrow but never downgrades an asymmetric one. If the
        // equilibrium ratio comes first the arrow stays asymmetric; if it comes after, it
        // overrides DOUBLE.
        final ArrowBuilder arrowBuilder = builderStack.peek(ArrowBuilder.class).orElseThrow();
        if (arrowBuilder.getType() != Arrow.ArrowType.ASYMMETRIC_DOUBLE) {
            arrowBuilder.setType(Arrow.ArrowType.DOUBLE);
        }
    }

    @Override
    public void enterArrowEquilibriumRatio(CdxmlParser.ArrowEquilibriumRatioContext ctx) {
        // Always sets the asymmetric double type, whatever type was set before.
        builderStack.apply(ArrowBuilder.class, arrowBuilder -> arrowBuilder.setType(Arrow.ArrowType.ASYMMETRIC_DOUBLE));
    }

    @Override
    public void enterArrowheadType(CdxmlParser.ArrowheadTypeContext ctx) {
        String value = valueParser.parseString(ctx.value().QUOTED());
        // Only "Angle" changes the head, to an open ending.
        if (value.equals("Angle")) {
            builderStack.apply(ArrowBuilder.class, arrowBuilder -> arrowBuilder.setHeadType(ArrowEndingStyle.Type.OPEN));
        }
    }

    @Override
    public void exitArrow(CdxmlParser.ArrowContext ctx) {
        // The head style is copied to the tail first and only the alignment is then replaced, so
        // the tail matches the head in every other respect.
        if (null != arrowTailAlignment) {
            builderStack.apply(ArrowBuilder.class, arrowBuilder -> {
                arrowBuilder.copyHeadStyleToTail();
                arrowBuilder.setTailAlignment(arrowTailAlignment);
            });
        }
        // Popped after the tail is configured, then named and added to the document.
        final ArrowBuilder arrowBuilder = builderStack.pop(ArrowBuilder.class);
        addMissingReferenceId(arrowBuilder);
        documentBuilder.add(arrowBuilder);
    }

    @Override
    public void enterRxnStereo(CdxmlParser.RxnStereoContext ctx) {
        // Only "Retention" is applied, as a reaction stereo query on the atom.
        String value = valueParser.parseString(ctx.value().QUOTED());
        if (value.equals("Retention")) {
            builderStack.apply(
                AtomBuilder.class,
                atomBuilder -> {
                    final AtomQueries queries = new AtomQueries();
                    queries.setReactionStereoType(ReactionStereoType.RETENTION);
                    atomBuilder.addConfigurator(new AtomQueryConfigurator(queries));
                }
            );
        }
    }

    @Override
    public void enterEnhancedStereoType(CdxmlParser.EnhancedStereoTypeContext ctx) {
        // The type is stored on the node's builder and combined with the group number in exitN.
        final String value = valueParser.parseString(ctx.value().QUOTED());
        if (!value.isBlank()) {
            final EnhancedStereoType type =
                converterFactory.getEnhancedStereoTypeConverter().convert(value);
            builderStack.apply(CdxmlAtomBuilder.class, atomBuilder -> {
                atomBuilder.setEnhancedStereoType(type);
            });
        }
    }

    @Override
    public void enterEnhancedStereoGroupNum(CdxmlParser.EnhancedStereoGroupNumContext ctx) {
        // Non-integer group numbers are ignored, so no enhanced stereo group is set.
        valueParser.parseInt(ctx.value().QUOTED())
            .ifPresent(groupNum -> builderStack.apply(CdxmlAtomBuilder.class, builder -> {
                builder.setEnhancedStereoGroupId(groupNum);
            }));
    }

    @Override
    public void enterAtomNumber(CdxmlParser.AtomNumberContext ctx) {
        // The value is used as a numbering label even if blank.
        final String value = valueParser.parseString(ctx.value().QUOTED());
        builderStack.apply(AtomBuilder.class, atomBuilder -> {
            final AtomNumberingCustomizer atomNumbering = new AtomNumberingCustomizer();
            atomNumbering.setLabel(value);
            atomBuilder.addCustomizer(atomNumbering);
        });
    }

    @Override
    public void enterPositioningOffset(CdxmlParser.PositioningOffsetContext ctx) {
        // Only X and Y are kept; the offset waits on the object tag until exitObjectTag decides
        // whether it is a stereo label or numbering position.
        valueParser.parseLocation(ctx.value().QUOTED()).ifPresent(location -> {
            final PointBuilder positioningOffsetBuilder = new PointBuilder(builderContext);
            positioningOffsetBuilder.setX(location.getX());
            positioningOffsetBuilder.setY(location.getY());
            builderStack.apply(ObjectTagBuilder.class,
                builder -> builder.setPositioningOffsetBuilder(positioningOffsetBuilder));
        });
    }

    /**
     * These bond display attributes set document-wide bond properties, not the current bond.
     */
    @Override
    public void enterBoldWidth(CdxmlParser.BoldWidthContext ctx) {
        valueParser.parseDouble(ctx.value().QUOTED())
            .ifPresent(value -> getBondDisplayProperties().setBoldBondWidth(value));
    }

    @Override
    public void enterHashSpacing(CdxmlParser.HashSpacingContext ctx) {
        valueParser.parseDouble(ctx.value().QUOTED())
            .ifPresent(value -> getBondDisplayProperties().setBondHashSpacing(value));
    }

    @Override
    public void enterBondLength(CdxmlParser.BondLengthContext ctx) {
        valueParser.parseDouble(ctx.value().QUOTED())
            .ifPresent(value -> getBondDisplayProperties().setBondLength(value));
    }

    @Override
    public void enterBondOrdering(CdxmlParser.BondOrderingContext ctx) {
        // A bond ordering applies only to the group being built, and an empty list is ignored.
        final List<String> crossingBondIds = valueParser.parseStringList(ctx.value().QUOTED());
        if (!crossingBondIds.isEmpty() && groupBuildingSupport != null) {
            groupBuildingSupport.setBondOrdering(crossingBondIds);
        }
    }

    @Override
    public void enterBondSpacingAbs(CdxmlParser.BondSpacingAbsContext ctx) {
        valueParser.parseDouble(ctx.value().QUOTED())
            .ifPresent(value -> getBondDisplayProperties().setBondSpacing(value));
    }

    @Override
    public void enterMarginWidth(CdxmlParser.MarginWidthContext ctx) {
        valueParser.parseDouble(ctx.value().QUOTED())
            .ifPresent(value -> getBondDisplayProperties().setMargin(value));
    }

    private BondDisplayProperties getBondDisplayProperties() {
        return builderContext.getDocument().getDisplayProperties().getBondDisplayProperties();
    }

    @Override
    public void enterDoublePosition(CdxmlParser.DoublePositionContext ctx) {
        // The raw value is interpreted by the alignment customizer.
        String value = valueParser.parseString(ctx.value().QUOTED());
        builderStack.apply(
            BondBuilder.class,
            bondBuilder -> bondBuilder.addCustomizer(new BondAlignmentCustomizer(builderContext, value))
        );
    }

    @Override
    public void enterShowBondStereo(CdxmlParser.ShowBondStereoContext ctx) {
        // Inside a bond this attribute is ignored; only outside one does it set document-wide E/Z
        // visibility.
        if (builderStack.peek(BondBuilder.class).isEmpty()) {
            String value = valueParser.parseString(ctx.value().QUOTED());
            boolean ezVisible = value.equalsIgnoreCase(BOOLEAN_YES);
            builderContext.getDocument().getDisplayProperties().getMoleculeDisplayProperties()
                .setEzVisible(ezVisible);
        }
    }

    @Override
    public void enterShowAtomStereo(CdxmlParser.ShowAtomStereoContext ctx) {
        // Converted and applied at document level wherever it appears.
        String value = valueParser.parseString(ctx.value().QUOTED());
        RsVisibility rsVisible = converterFactory.getRsVisibilityConverter().convert(value);
        builderContext.getDocument().getDisplayProperties().getMoleculeDisplayProperties()
            .setRsVisible(rsVisible);
    }

    @Override
    public void enterBgColor(CdxmlParser.BgColorContext ctx) {
        // The background color is kept as a color table index on the document builder.
        final Optional<Integer> value = valueParser.parseInt(ctx.value().QUOTED());
        value.ifPresent(documentBuilder::setColorIndex);
    }

    @Override
    public void enterZ(CdxmlParser.ZContext ctx) {
        // Records the index against the top builder's id as it stands now, so an id filled later
        // by addMissingReferenceId or a later Id attribute is not seen.
        final Optional<Integer> value = valueParser.parseInt(ctx.value().QUOTED());
        value.ifPresent(index -> builderStack.peek(ReferenceableBuilder.class).ifPresent(
            referenceableBuilder -> zIndexCustomizer.add(index.intValue(), referenceableBuilder.getReferenceId())));
    }

    @Override
    public void enterBracketedGroup(CdxmlParser.BracketedGroupContext ctx) {
        // Bracketed groups collect atom ids and bracket attachments, and add all bonds between
        // their atoms.
        final CdxmlGroupBuilder builder = new CdxmlGroupBuilder(builderContext);
        builder.toggleAddAllBondsBetweenAtoms();
        /*
         * Building: atom, atom, bond, atom, atom, bond, bond, bond, bracket
         */
        builderStack.push(builder);
    }

    @Override
    public void enterBracketedObjectIds(CdxmlParser.BracketedObjectIdsContext ctx) {
        /*
         * Building: atom, atom, bond, atom, atom, bond, bond, bond, bracket
         */
        final List<String> ids = valueParser.parseStringList(ctx.value().QUOTED());
        // Each listed id is added as an atom reference, as a string and without checking it.
        builderStack.apply(CdxmlGroupBuilder.class, builder -> ids.forEach(builder::addAtomReferenceId));
    }

    @Override
    public void enterBracketAttachment(CdxmlParser.BracketAttachmentContext ctx) {
        // A storage object collects the bracket id and crossing bond ids until the attachment
        // closes.
        builderStack.push(new BracketAttachmentStorage());
    }

    @Override
    public void enterGraphicId(CdxmlParser.GraphicIdContext ctx) {
        // Ids are taken only when the storage is on top of the stack, so a stray GraphicID
        // attribute elsewhere has no effect here.
        valueParser.parseInt(ctx.value().QUOTED())
            .ifPresent(id -> builderStack.peek(BracketAttachmentStorage.class)
                .ifPresent(builder -> builder.setBracketId(id.toString())));
    }

    @Override
    public void enterBondId(CdxmlParser.BondIdContext ctx) {
        // Each bond id crossing the bracket is added as a string; non-integer values are skipped.
        valueParser.parseInt(ctx.value().QUOTED())
            .ifPresent(id -> builderStack.peek(BracketAttachmentStorage.class)
                .ifPresent(builder -> builder.addCrossingBondId(id.toString())));
    }

    @Override
    public void exitBracketAttachment(CdxmlParser.BracketAttachmentContext ctx) {
        // Popped before the apply so the enclosing group builder can be reached.
        final BracketAttachmentStorage attachmentStorage = builderStack.pop(BracketAttachmentStorage.class);
        /*
         * Building: atom, atom, bond, atom, atom, bond, bond, bond, bracket
         */
        builderStack.apply(CdxmlGroupBuilder.class, builder -> {
            builder.addBracketAttachmentStorage(attachmentStorage);
        });
    }

    @Override
    public void exitBracketedGroup(CdxmlParser.BracketedGroupContext ctx) {
        // The group is handed to the manager instead of the document builder; exitCdxml later
        // calls setBuilders once every group is known.
        final CdxmlGroupBuilder groupBuilder = builderStack.pop(CdxmlGroupBuilder.class);
        groupBuilderManager.addGroupBuilder(groupBuilder);
        /*
         * Building: atom, atom, bond, atom, atom, bond, bond, bond, bracket
         */
    }

    @Override
    public void enterChemicalproperty(CdxmlParser.ChemicalpropertyContext ctx) {
        // Each chemical property is created with access to the document builder and processed only
        // in exitCdxml.
        chemicalProperties.addLast(new CdxmlChemicalProperty(documentBuilder, builderContext));
    }

    @Override
    public void enterChemicalPropertyDisplayId(CdxmlParser.ChemicalPropertyDisplayIdContext ctx) {
        // Strict parsing is used for the display id, name and type.
        chemicalProperties.getLast().setDisplayId(valueParser.strictParseString(ctx.value().QUOTED()));
    }

    @Override
    public void enterChemicalPropertyName(CdxmlParser.ChemicalPropertyNameContext ctx) {
        chemicalProperties.getLast().setName(valueParser.strictParseString(ctx.value().QUOTED()));
    }

    @Override
    public void enterChemicalPropertyType(CdxmlParser.ChemicalPropertyTypeContext ctx) {
        chemicalProperties.getLast().setType(valueParser.strictParseString(ctx.value().QUOTED()));
    }

    @Override
    public void enterChemicalPropertyBasisObjects(CdxmlParser.ChemicalPropertyBasisObjectsContext ctx) {
        // Basis object ids are kept as strings for processing at the end of the document.
        List<String> refIdList = valueParser.parseStringList(ctx.value().QUOTED());
        chemicalProperties.getLast().setBasisObjectIds(refIdList);
    }

}
