/*
 * Builds a ChemicalDocument from a CXON parse tree as the tree walker calls enter and exit for
 * each grammar rule. Entering a structural rule such as a molecule, atom, bond, group, reaction or
 * shape pushes a builder onto a ModelBuilderStack. Property rules inside it hand their values to
 * whichever builder of the right type the stack offers. Exiting pops the builder and passes it to
 * its parent, to a composite, or to the DocumentBuilder, which builds everything once the document
 * rule exits. Document-wide display settings are written straight onto the document, and
 * per-object style overrides go to the CustomizationManager between its begin and end calls.
 * Several mutable fields carry partial values between sibling callbacks, so the code relies on the
 * walker's depth-first order.
 */
package com.beldetia.noam.importers.beldetia.cxon;

import static com.beldetia.noam.importers.TerminalNodeUtils.parseBool;
import static com.beldetia.noam.importers.TerminalNodeUtils.parseColor;
import static com.beldetia.noam.importers.TerminalNodeUtils.parseDouble;
import static com.beldetia.noam.importers.TerminalNodeUtils.parseInt;

import com.beldetia.noam.generative.grammars.CxonParser;
import com.beldetia.noam.generative.grammars.CxonParserBaseListener;
import com.beldetia.noam.importers.DocumentImporterContext;
import com.beldetia.noam.importers.ImportFlavor;
import com.beldetia.noam.importers.exceptions.UnparsableInputException;
import com.beldetia.noam.model.AtomList;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.EnhancedStereo;
import com.beldetia.noam.model.EnhancedStereoType;
import com.beldetia.noam.model.ReactionComponent;
import com.beldetia.noam.model.atomquery.AtomListType;
import com.beldetia.noam.model.atomquery.AtomQueries;
import com.beldetia.noam.model.display.AtomDisplayProperties;
import com.beldetia.noam.model.display.AtomNumbering;
import com.beldetia.noam.model.display.AtomNumberingAlgorithm;
import com.beldetia.noam.model.display.AtomNumberingVisibility;
import com.beldetia.noam.model.display.BondDisplayProperties;
import com.beldetia.noam.model.display.BondStyle;
import com.beldetia.noam.model.display.DisplayCharge;
import com.beldetia.noam.model.display.DisplayPeptide;
import com.beldetia.noam.model.display.DownWedge;
import com.beldetia.noam.model.display.LabelPlacement;
import com.beldetia.noam.model.display.MoleculeDisplayProperties;
import com.beldetia.noam.model.display.NoamFont;
import com.beldetia.noam.model.display.PositionVariationHighlight;
import com.beldetia.noam.model.elements.Element;
import com.beldetia.noam.model.geom.ArcParams;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.graphical.Arrow;
import com.beldetia.noam.model.graphical.Bracket;
import com.beldetia.noam.model.graphical.Color;
import com.beldetia.noam.model.graphical.ColorStop;
import com.beldetia.noam.model.graphical.PlainGraphicalElement;
import com.beldetia.noam.model.homology.HomologyName;
import com.beldetia.noam.model.internal.DefaultAtomNumbering;
import com.beldetia.noam.model.text.FormattedText;
import com.beldetia.noam.tools.model.builders.AbstractGraphicalBuilder;
import com.beldetia.noam.tools.model.builders.AbstractReferenceableBuilder;
import com.beldetia.noam.tools.model.builders.ArcBuilder;
import com.beldetia.noam.tools.model.builders.ArcParamsBuilder;
import com.beldetia.noam.tools.model.builders.ArrowBuilder;
import com.beldetia.noam.tools.model.builders.ArrowEndBuilder;
import com.beldetia.noam.tools.model.builders.AtomBuilder;
import com.beldetia.noam.tools.model.builders.AttachedDataBuilder;
import com.beldetia.noam.tools.model.builders.BondBuilder;
import com.beldetia.noam.tools.model.builders.BondLikeBuilder;
import com.beldetia.noam.tools.model.builders.BoundsBuilder;
import com.beldetia.noam.tools.model.builders.BracketBuilder;
import com.beldetia.noam.tools.model.builders.BuilderContext;
import com.beldetia.noam.tools.model.builders.CalculationBoxBuilder;
import com.beldetia.noam.tools.model.builders.ComplexCoordinateBondBuilder;
import com.beldetia.noam.tools.model.builders.CompositeBuilder;
import com.beldetia.noam.tools.model.builders.ConverterFactory;
import com.beldetia.noam.tools.model.builders.CustomizationManager;
import com.beldetia.noam.tools.model.builders.DocumentBuilder;
import com.beldetia.noam.tools.model.builders.ElectronBuilder;
import com.beldetia.noam.tools.model.builders.ElectronFlowBuilder;
import com.beldetia.noam.tools.model.builders.EllipseBuilder;
import com.beldetia.noam.tools.model.builders.GroupBracketCustomizer;
import com.beldetia.noam.tools.model.builders.GroupBuilder;
import com.beldetia.noam.tools.model.builders.ImageBuilder;
import com.beldetia.noam.tools.model.builders.MarkushBuilder;
import com.beldetia.noam.tools.model.builders.MoleculeBuilder;
import com.beldetia.noam.tools.model.builders.PathBuilder;
import com.beldetia.noam.tools.model.builders.PlusSignBuilder;
import com.beldetia.noam.tools.model.builders.PointBuilder;
import com.beldetia.noam.tools.model.builders.PolygonBuilder;
import com.beldetia.noam.tools.model.builders.PositionVariationBondBuilder;
import com.beldetia.noam.tools.model.builders.RDefinitionBuilder;
import com.beldetia.noam.tools.model.builders.ReactionArrowCustomizer;
import com.beldetia.noam.tools.model.builders.ReactionBuilder;
import com.beldetia.noam.tools.model.builders.RectangleBuilder;
import com.beldetia.noam.tools.model.builders.SvgPathBuilder;
import com.beldetia.noam.tools.model.builders.TextBoxBuilder;
import com.beldetia.noam.tools.model.builders.behavior.HavingArc;
import com.beldetia.noam.tools.model.builders.configurators.Configurator;
import com.beldetia.noam.tools.model.builders.configurators.atom.AliasConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.atom.AtomListConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.atom.AtomQueryConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.atom.ChargeConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.atom.EnhancedStereoConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.atom.HomologyConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.atom.ImplicitHydrogenConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.atom.IsotopeConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.atom.MappingConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.atom.RGroupAttachmentOrderConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.atom.RGroupReferenceConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.atom.RadicalCenterConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.atom.ValenceConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.bond.ReactingCenterTypeConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.bond.TopologyConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.group.abbreviation.AttachmentPointConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.group.abbreviation.GroupLocationConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.group.general.MdlConventionGeneralConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.group.multiple.MultiplicityConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.group.repeatingunit.FlippedConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.group.repeatingunit.HeadBondConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.group.repeatingunit.MdlConventionRUConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.group.repeatingunit.PolymerizationConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.group.repeatingunit.RepetitionPatternConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.group.repeatingunit.TailBondConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.molecule.ChiralityInterpretationConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.molecule.MoleculeNameConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.molecule.MoleculeNatureConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.molecule.RGroupLigandOrderConfigurator;
import com.beldetia.noam.tools.model.builders.converters.MdlConventionConverter;
import com.beldetia.noam.tools.model.builders.converters.RepetitionPatternConverter;
import com.beldetia.noam.tools.model.builders.converters.StructureDisplayConverter;
import com.beldetia.noam.tools.model.builders.customizers.atom.AtomColorCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.atom.AtomFontCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.atom.AtomNumberingCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.atom.AtomStereoSettingsCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.atom.ChargeColorCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.atom.ChargeLocationCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.atom.FormattedAtomLabelCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.atom.MapColorCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.atom.MapLocationCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.bond.BondAlignmentCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.bond.BondColorCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.bond.BondEndLocationCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.bond.BondHighlightColorCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.bond.BondStartLocationCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.bond.BondStereoSettingsCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.bond.BondStyleCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.document.ZIndexCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.group.AbbreviationAtomNumberingCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.group.ChargeCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.group.ContractGroupCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.group.GroupLabelCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.group.labelplacement.AbstractLabelPlacementCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.group.labelplacement.GeneralLabelPlacementCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.group.labelplacement.RepetitionPatternPlacementCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.group.labelplacement.RepetitionValuePlacementCustomizer;
import com.beldetia.noam.tools.model.builders.customizers.molecule.MoleculeLocationCustomizer;
import com.beldetia.noam.tools.model.builders.graphical.configurators.DropShadowConfigurator;
import com.beldetia.noam.tools.model.builders.graphical.configurators.FillColorConfigurator;
import com.beldetia.noam.tools.model.builders.graphical.configurators.LineColorConfigurator;
import com.beldetia.noam.tools.model.builders.graphical.configurators.LineStyleConfigurator;
import com.beldetia.noam.tools.model.builders.graphical.configurators.LineThicknessConfigurator;
import com.beldetia.noam.tools.model.builders.graphical.configurators.RadialGradientFillConfigurator;
import com.beldetia.noam.tools.model.builders.graphical.configurators.composite.VariableBackgroundConfigurator;
import com.beldetia.noam.tools.model.builders.graphical.configurators.composite.VariableBorderConfigurator;
import com.beldetia.noam.tools.model.builders.graphical.configurators.image.CropConfigurator;
import com.beldetia.noam.tools.model.builders.graphical.configurators.path.SmoothenedConfigurator;
import com.beldetia.noam.tools.model.builders.graphical.configurators.textbox.AutoResizeConfigurator;
import com.beldetia.noam.tools.model.builders.graphical.configurators.textbox.DefaultFontConfigurator;
import com.beldetia.noam.tools.model.builders.graphical.configurators.textbox.HorizontalAlignmentConfigurator;
import com.beldetia.noam.tools.model.builders.graphical.configurators.textbox.TextColorConfigurator;
import com.beldetia.noam.tools.model.builders.graphical.configurators.textbox.VerticalAlignmentConfigurator;
import com.beldetia.noam.tools.model.builders.stack.ModelBuilderStack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Visitor-like class to walk through the parse tree and collect information.
 */
class CxonModelBuildListener extends CxonParserBaseListener {

	private static final Logger LOGGER = LoggerFactory.getLogger(CxonModelBuildListener.class);

	/**
	 * Receives the comment and the document-wide display settings directly; structural objects
	 * reach it only through documentBuilder.
	 */
	private final ChemicalDocument document;
	/**
	 * Collects top-level builders as their rules exit and builds them all in exitDocument.
	 */
	private final DocumentBuilder documentBuilder;

	private final CxonValueParser valueParser;

	/**
	 * Mirrors the nesting of the parse tree. Every push in an enter callback has a pop of the same
	 * type in the matching exit callback. The one exception is a location point pushed onto an
	 * otherwise empty stack: exitLocationObject leaves it there for a customization exit to pop.
	 */
	private final ModelBuilderStack builderStack;

	/**
	 * Shared by every builder and configurator created here; it wraps both the document and the
	 * importer context.
	 */
	private final BuilderContext builderContext;
	private final ConverterFactory converterFactory;

	// variables for concrete builders
	private AtomQueries atomQueries = new AtomQueries();
	/**
	 * The text run being assembled. enterText replaces it and copies over the formatting that was
	 * already set, and exitSection hands it on to labels, text boxes and calculation boxes.
	 */
	private FormattedText currentSection = new FormattedText("");
	/**
	 * Receives finished sections while a chiral, non-chiral or formatted label is open.
	 * exitFormattedLabel sets it to null, and exitSection then stops appending to it.
	 */
	private List<FormattedText> currentLabel = new ArrayList<>();
	/**
	 * Filled by the font family, size and style callbacks. enterFontObject replaces it, so a font
	 * handed on earlier is not changed by later font entries.
	 */
	private NoamFont currentFont = new NoamFont();
	/**
	 * Created in enterAttachmentPoint, filled with atom id and order, then handed to the group
	 * builder in exitAttachmentPoint.
	 */
	private AttachmentPointConfigurator apConfigurator;

	/**
	 * Decides where font and color go: into currentSection when true, and otherwise to text-box
	 * defaults or customizations.
	 */
	private boolean inParagraphs = false;

	/**
	 * Registry keyed by reference id of the molecules, atoms, bonds, position-variation and
	 * coordinate bonds, groups and reactions popped off the stack.
	 */
	private final BuildersStore buildersStore = new BuildersStore();
	/**
	 * Non-null only between enterCustomizedGroup and exitCustomizedGroup. Formatted label
	 * callbacks write to it while it is set.
	 */
	private GroupLabelCustomizer labelCustomizer;

	/**
	 * Set to ABSOLUTE in enterEnhanced. A recognised type string may replace it while keeping its
	 * grouping id, and exitEnhanced attaches it to the current atom.
	 */
	private EnhancedStereo enhancedStereo;

	/**
	 * Created in enterRadialGradientFill. Center and color-stop callbacks fill it before
	 * exitRadialGradientFill adds it to the graphical builder.
	 */
	private RadialGradientFillConfigurator radialGradientConfigurator;
	/**
	 * Starts each color stop as white at 0.0. enterStop and enterColor each replace it with a new
	 * ColorStop that keeps the other component. For example, a stop of 0.5 followed by a color C
	 * yields ColorStop(C, 0.5).
	 */
	private ColorStop colorStop = new ColorStop(Color.WHITE, 0.0);
	/**
	 * Created in enterDropShadow and filled by the offset callbacks. exitDropShadow adds it to the
	 * graphical builder.
	 */
	private DropShadowConfigurator dropShadowConfigurator;
	/**
	 * Created in enterAtomNumbering and stored on the document only if an algorithm or visibility
	 * was set.
	 */
	private AtomNumbering atomNumbering;
	/**
	 * Tracks which object kind, if any, is being customized. It also holds the customizers that
	 * the customization callbacks register.
	 */
	private final CustomizationManager customizationManager;

	/**
	 * Creates the helper objects from a single CxonBuilderContext, so converters, the
	 * customization manager and the document builder all share the same context.
	 */
	CxonModelBuildListener(final ChemicalDocument document, final DocumentImporterContext context) {
		this.document = document;
		this.builderContext = new CxonBuilderContext(document, context);
		this.converterFactory = builderContext.getConverterFactory();
		this.documentBuilder = new DocumentBuilder(builderContext);
		this.customizationManager = builderContext.getCustomizationManager();
		this.builderStack = new ModelBuilderStack();
		this.valueParser = new CxonValueParser();

		// With the styled-with-defaults flavor, the document receives display defaults here,
		// before any parse callback runs.
		if (context.getImportFlavor() == ImportFlavor.STYLED_DOCUMENT_WITH_DEFAULTS) {
			builderContext.getDisplayDefaults().setDefaults(this.document);
		}
	}

	/**
	 * Runs at the root rule. The parser leaves a recognition exception on the root context when no
	 * rule chain fits the tokens; that case is turned into an UnparsableInputException, so no
	 * partial model is built from it.
	 */
	@Override
	public void enterS(final CxonParser.SContext ctx) {
		LOGGER.trace("Parsing cxon started.");
		if (null != ctx.exception) {
			throw new UnparsableInputException("No rule-execution-chain satisfies token-stream.", ctx.exception);
		}
	}

	@Override
	public void enterComment(CxonParser.CommentContext ctx) {
		// A blank comment leaves any comment already on the document untouched.
		final String comment = valueParser.parseText(ctx.STRING_CONTENT());
		if (!comment.isBlank()) {
			document.setComment(comment);
		}
	}

	/**
	 * Sets the connection count on the current atom query. Negative numbers are logged and
	 * dropped, and a missing number does nothing.
	 */
	@Override
	public void enterAtomQueryConnections(CxonParser.AtomQueryConnectionsContext ctx) {
		parseInt(ctx.NUMBER_CONTENT()).ifPresent(
			v -> {
				if (v >= 0) {
					atomQueries.setConnections(v);
				} else {
					LOGGER.warn("Atom query connections value must be >= 0: {}", v);
				}
			});
	}

	/**
	 * The parsed double is narrowed to float for the multiple-group configurator. For example, 3.0
	 * becomes 3.0f.
	 */
	@Override
	public void enterMultiplicity(final CxonParser.MultiplicityContext ctx) {
		parseDouble(ctx.NUMBER_CONTENT())
			.ifPresent(value -> builderStack.apply(GroupBuilder.class,
				x -> x.addMultipleGroupConfigurator(new MultiplicityConfigurator(value.floatValue()))));
	}

	/**
	 * A blank id stops the import with an exception. With no builder on the stack, the id names
	 * the object being customized. Otherwise it becomes the reference id of the enclosing
	 * referenceable builder, which later lets other elements point at it.
	 */
	@Override
	public void enterId(final CxonParser.IdContext ctx) {
		final String value = valueParser.parseString(ctx.STRING_CONTENT());

		if (value.isBlank()) {
			throw new IllegalStateException("Missing id: correct processing is not possible.");
		} else {
			if (builderStack.isEmpty()) {
				customizationManager.setId(value);
			} else {
				builderStack.apply(AbstractReferenceableBuilder.class, builder -> builder.setReferenceId(value));
			}
		}

	}

	@Override
	public void enterMolecule(final CxonParser.MoleculeContext ctx) {
		builderStack.push(new MoleculeBuilder(builderContext));
	}

	@Override
	public void enterAttachedDataElement(final CxonParser.AttachedDataElementContext ctx) {
		builderStack.push(new AttachedDataBuilder(builderContext));
	}

	/**
	 * Attached data always goes to the document level, whatever object it targets; its targets are
	 * kept as reference ids.
	 */
	@Override
	public void exitAttachedDataElement(final CxonParser.AttachedDataElementContext ctx) {
		final AttachedDataBuilder builder = builderStack.pop(AttachedDataBuilder.class);
		documentBuilder.add(builder);
	}

	@Override
	public void enterUnit(final CxonParser.UnitContext ctx) {
		builderStack.apply(AttachedDataBuilder.class,
				builder -> valueParser.parseStringOptionally(ctx.STRING_CONTENT()).ifPresent(builder::setUnit));
	}

	/**
	 * One value token serves several owners. During an atom or group customization it becomes the
	 * numbering label; it also becomes the attached-data value, the group repetition label and the
	 * SVG path data, for whichever of these builders the stack offers.
	 */
	@Override
	public void enterValue(final CxonParser.ValueContext ctx) {
		final String value = valueParser.strictParseString(ctx.STRING_CONTENT());

		if (customizationManager.isAtom()) {
			customizationManager.apply(AtomNumberingCustomizer.class, c -> c.setLabel(value));
		} else if (customizationManager.isGroup()) {
			customizationManager.apply(AbbreviationAtomNumberingCustomizer.class, c -> c.setLabel(value));
		}

		builderStack.apply(AttachedDataBuilder.class, builder -> builder.setValue(value));
		builderStack.apply(GroupBuilder.class, builder -> builder.setRepetitionLabel(value));
		builderStack.apply(SvgPathBuilder.class, builder -> builder.setValue(value));
	}

	/**
	 * Each id in the list is offered to both attached-data and calculation-box builders, in input
	 * order.
	 */
	@Override
	public void enterTargetList(final CxonParser.TargetListContext ctx) {
		ctx.STRING_CONTENT().stream().map(valueParser::strictParseString).forEach(refId -> {
			builderStack.apply(AttachedDataBuilder.class,
					builder -> builder.addTarget(refId)
			);
			builderStack.apply(CalculationBoxBuilder.class,
					builder -> builder.addTarget(refId)
			);
		});
	}

	/**
	 * Sets the id of the object an electron flow points to. It only has an effect while an
	 * electron-flow builder is on the stack.
	 */
	@Override
	public void enterTarget(final CxonParser.TargetContext ctx) {
		builderStack.apply(ElectronFlowBuilder.class, builder -> {
			String refId = valueParser.strictParseString(ctx.STRING_CONTENT());
			builder.setTargetReferenceId(refId);
		});
	}

	@Override
	public void enterQueryOperator(final CxonParser.QueryOperatorContext ctx) {
		builderStack.apply(AttachedDataBuilder.class,
				builder -> valueParser.parseStringOptionally(ctx.STRING_CONTENT()).ifPresent(builder::setQueryOp));
	}

	/**
	 * The whole model is built here, only after every other callback has finished, so all builders
	 * and customizers are registered before any of them is built.
	 */
	@Override
	public void exitDocument(final CxonParser.DocumentContext ctx) {
		documentBuilder.build();
	}

	/**
	 * A molecule is registered under its reference id and always added to the document. Its id is
	 * then also given to an enclosing reaction as a component, to a Markush structure as its
	 * scaffold, or to an R-definition as an alternative, depending on which builder the stack
	 * offers.
	 */
	@Override
	public void exitMolecule(final CxonParser.MoleculeContext ctx) {
		final MoleculeBuilder moleculeBuilder = builderStack.pop(MoleculeBuilder.class);
		final String refId = moleculeBuilder.getReferenceId();
		buildersStore.add(refId, moleculeBuilder);
		documentBuilder.add(moleculeBuilder);

		builderStack.apply(ReactionBuilder.class, rb -> rb.addComponent(refId));
		builderStack.apply(MarkushBuilder.class, mb -> mb.setScaffoldId(refId));
		builderStack.apply(RDefinitionBuilder.class, mb -> mb.addAlternativeId(refId));
	}

	@Override
	public void enterElectron(final CxonParser.ElectronContext ctx) {
		builderStack.push(new ElectronBuilder(builderContext));
	}

	/**
	 * Electrons are added at the document level and linked to their host atom by reference id, not
	 * nested in the molecule.
	 */
	@Override
	public void exitElectron(final CxonParser.ElectronContext ctx) {
		final ElectronBuilder electron = builderStack.pop(ElectronBuilder.class);
		documentBuilder.add(electron);
	}

	/**
	 * Records the atom the electron belongs to, by reference id.
	 */
	@Override
	public void enterHostAtom(final CxonParser.HostAtomContext ctx) {
		builderStack.apply(ElectronBuilder.class, builder -> {
			String refId = valueParser.strictParseString(ctx.STRING_CONTENT());
			builder.setHostReferenceId(refId);
		});
	}

	@Override
	public void enterElectronFlow(final CxonParser.ElectronFlowContext ctx) {
		builderStack.push(new ElectronFlowBuilder(builderContext));
	}

	/**
	 * Electron flows, like electrons, go to the document and refer to their source and target by
	 * id.
	 */
	@Override
	public void exitElectronFlow(final CxonParser.ElectronFlowContext ctx) {
		final ElectronFlowBuilder electronFlow = builderStack.pop(ElectronFlowBuilder.class);
		documentBuilder.add(electronFlow);
	}

	@Override
	public void enterSource(final CxonParser.SourceContext ctx) {
		builderStack.apply(ElectronFlowBuilder.class, builder -> {
			String refId = valueParser.strictParseString(ctx.STRING_CONTENT());
			builder.setSourceReferenceId(refId);
		});
	}

	@Override
	public void enterReaction(final CxonParser.ReactionContext ctx) {
		builderStack.push(new ReactionBuilder(builderContext));
	}

	/**
	 * The popped reaction is registered by id. It is nested in an enclosing Markush structure if
	 * there is one, and otherwise added to the document.
	 */
	@Override
	public void exitReaction(final CxonParser.ReactionContext ctx) {
		final ReactionBuilder builder = builderStack.pop(ReactionBuilder.class);
		buildersStore.add(builder.getReferenceId(), builder);

		final Optional<MarkushBuilder> markushBuilder = builderStack.peek(MarkushBuilder.class);
		if (markushBuilder.isPresent()) {
			markushBuilder.get().add(builder);
		} else {
			documentBuilder.add(builder);
		}
	}

	@Override
	public void enterMarkushStructure(final CxonParser.MarkushStructureContext ctx) {
		builderStack.push(new MarkushBuilder(builderContext));
	}

	@Override
	public void exitMarkushStructure(final CxonParser.MarkushStructureContext ctx) {
		documentBuilder.add(builderStack.pop(MarkushBuilder.class));
	}

	@Override
	public void enterRDefinition(final CxonParser.RDefinitionContext ctx) {
		builderStack.push(new RDefinitionBuilder(builderContext));
	}

	/**
	 * An R-definition is added only to an enclosing Markush structure; it never reaches the
	 * document directly.
	 */
	@Override
	public void exitRDefinition(final CxonParser.RDefinitionContext ctx) {
		final RDefinitionBuilder rdBuilder = builderStack.pop(RDefinitionBuilder.class);
		builderStack.apply(MarkushBuilder.class, builder -> builder.add(rdBuilder));
	}

	/**
	 * Sets the role under which the reaction builder files the molecules that follow, until agents
	 * or products switch it.
	 */
	@Override
	public void enterReactants(final CxonParser.ReactantsContext ctx) {
		builderStack.apply(ReactionBuilder.class, builder -> builder.setCurrentRole(ReactionComponent.REACTANT));
	}

	/**
	 * Writes the same chiral-label visibility flag as enterChiralLabelVisible, so whichever
	 * appears later in the input wins.
	 */
	@Override
	public void enterAbsoluteLabelVisible(CxonParser.AbsoluteLabelVisibleContext ctx) {
		parseBool(ctx.BOOLEAN_CONTENT())
			.ifPresent(getMoleculeDisplayProperties()::setChiralLabelVisible);
	}

	@Override
	public void enterAgents(final CxonParser.AgentsContext ctx) {
		builderStack.apply(ReactionBuilder.class, builder -> builder.setCurrentRole(ReactionComponent.AGENT));
	}

	@Override
	public void enterProducts(final CxonParser.ProductsContext ctx) {
		builderStack.apply(ReactionBuilder.class, builder -> builder.setCurrentRole(ReactionComponent.PRODUCT));
	}

	@Override
	public void enterAtom(final CxonParser.AtomContext ctx) {
		builderStack.push(new AtomBuilder(builderContext));
	}

	/**
	 * The popped atom is registered by reference id and added to the enclosing molecule, if any.
	 */
	@Override
	public void exitAtom(final CxonParser.AtomContext ctx) {
		final AtomBuilder atom = builderStack.pop(AtomBuilder.class);
		buildersStore.add(atom.getReferenceId(), atom);
		builderStack.apply(MoleculeBuilder.class, builder -> builder.add(atom));
	}


	/**
	 * Nature and chirality strings go to configurators, which interpret them when the molecule is
	 * built.
	 */
	@Override
	public void enterNature(CxonParser.NatureContext ctx) {
		builderStack.apply(MoleculeBuilder.class, builder -> {
			final String nature = valueParser.parseString(ctx.STRING_CONTENT());
			final MoleculeNatureConfigurator config = new MoleculeNatureConfigurator(builderContext, nature);
			builder.addConfigurator(config);
		});
	}

	@Override
	public void enterChirality(CxonParser.ChiralityContext ctx) {
		builderStack.apply(MoleculeBuilder.class, builder -> {
			final String chirality = valueParser.parseString(ctx.STRING_CONTENT());
			final ChiralityInterpretationConfigurator config = new ChiralityInterpretationConfigurator(builderContext, chirality);
			builder.addConfigurator(config);
		});
	}

	/**
	 * Opens a label: sections that exit from here on are collected into a fresh list and formatted
	 * as in a paragraph.
	 */
	@Override
	public void enterChiralLabel(CxonParser.ChiralLabelContext ctx) {
		inParagraphs = true;
		currentLabel = new ArrayList<>();
	}

	/**
	 * Clears the paragraph flag and stores the collected sections as the document-wide chiral
	 * label text.
	 */
	@Override
	public void exitChiralLabel(CxonParser.ChiralLabelContext ctx) {
		inParagraphs = false;
		getMoleculeDisplayProperties().setChiralLabelText(currentLabel);
	}


	@Override
	public void enterNonChiralLabel(CxonParser.NonChiralLabelContext ctx) {
		inParagraphs = true;
		currentLabel = new ArrayList<>();
	}

	/**
	 * Same as exitChiralLabel, but for the non-chiral label text.
	 */
	@Override
	public void exitNonChiralLabel(CxonParser.NonChiralLabelContext ctx) {
		inParagraphs = false;
		getMoleculeDisplayProperties().setNonChiralLabelText(currentLabel);
	}

	@Override
	public void enterChiralLabelVisible(CxonParser.ChiralLabelVisibleContext ctx) {
		parseBool(ctx.BOOLEAN_CONTENT())
			.ifPresent(getMoleculeDisplayProperties()::setChiralLabelVisible);
	}

	@Override
	public void enterNonChiralLabelVisible(CxonParser.NonChiralLabelVisibleContext ctx) {
		parseBool(ctx.BOOLEAN_CONTENT())
			.ifPresent(getMoleculeDisplayProperties()::setNonChiralLabelVisible);
	}

	/**
	 * An absent symbol token leaves the atom builder unchanged.
	 */
	@Override
	public void enterSymbol(final CxonParser.SymbolContext ctx) {
		builderStack.apply(AtomBuilder.class,
				builder -> valueParser.parseStringOptionally(ctx.STRING_CONTENT()).ifPresent(builder::setSymbol)
		);
	}

	/**
	 * Builds an element list query for the current atom from a bracketed, comma-separated string.
	 */
	@Override
	public void enterAtomList(final CxonParser.AtomListContext ctx) {

		builderStack.apply(AtomBuilder.class, builder -> {

			final String listString = valueParser.strictParseString(ctx.STRING_CONTENT());
			// A leading '!' marks an exclusion list. For example, "![C, N]" gives NONE_OF and
			// "[O,S]" gives ANY_OF.
			final AtomListType type = listString.startsWith("!") ? AtomListType.NONE_OF : AtomListType.ANY_OF;
			// Brackets, '!' and spaces are stripped before splitting on commas, so "![C, N]"
			// becomes the symbols C and N, each looked up through the element provider.
			final String[] symbols = listString.replaceAll("[\\[\\]! ]", "").split(",");
			List<Element> elements = Arrays.stream(symbols)
					.map(builderContext.getElementEnumValueProvider()::getElement)
					.map(Element.class::cast)
					.toList();

			AtomListConfigurator config = new AtomListConfigurator(new AtomList(type, elements));
			builder.addConfigurator(config);
		});
	}

	@Override
	public void enterHomology(CxonParser.HomologyContext ctx) {
		builderStack.apply(AtomBuilder.class, builder -> {
			final String value = valueParser.strictParseString(ctx.STRING_CONTENT());
			final Optional<HomologyName> homologyOpt = builderContext.getHomologyDialectSupport().recognize(value);
			// If the homology dialect does not recognise the value, orElseThrow raises
			// NoSuchElementException and the import stops.
			HomologyConfigurator config = new HomologyConfigurator(homologyOpt.orElseThrow());
			builder.addConfigurator(config);
		});
	}

	@Override
	public void enterRGroupRef(CxonParser.RGroupRefContext ctx) {
		builderStack.apply(AtomBuilder.class, builder -> {
			final String rGroupRefId = valueParser.strictParseString(ctx.STRING_CONTENT());
			final RGroupReferenceConfigurator config = new RGroupReferenceConfigurator(rGroupRefId);
			builder.addConfigurator(config);
		});
	}

	/**
	 * The query value is tried as a string first. A blank result means the token is read as an
	 * integer, and "AS_DRAWN" is the only accepted word.
	 */
	@Override
	public void enterAtomQueryRingBondCount(final CxonParser.AtomQueryRingBondCountContext ctx) {
		final String asDrawn = valueParser.parseString(ctx.QUERYVALUE_CONTENT());

		if (asDrawn.isBlank()) {
			parseInt(ctx.QUERYVALUE_CONTENT()).ifPresent(v -> {
				if (v >= 0) {
					atomQueries.setRingBondCount(v);
				} else {
					LOGGER.warn("Atom query ring bond count value must be >= 0: {}", v);
				}
			});
		} else if ("AS_DRAWN".equals(asDrawn)) {
			// -1 encodes AS_DRAWN. A number from the input can never produce it, because negative
			// numbers are rejected above.
			atomQueries.setRingBondCount(-1);
		} else {
			LOGGER.warn("Unknown atom query ring bond count value.");
		}
	}

	/**
	 * Negative ring counts are logged and ignored.
	 */
	@Override
	public void enterAtomQueryRingCount(final CxonParser.AtomQueryRingCountContext ctx) {
		parseInt(ctx.NUMBER_CONTENT()).ifPresent(v -> {
			if (v >= 0) {
				atomQueries.setRingCount(v);
			} else {
				LOGGER.warn("Atom query ring count value must be >= 0: {}", v);
			}
		});
	}

	/**
	 * Runs on exit, once the full id list is known. It attaches the order to the first molecule
	 * builder the stack finds, targeting the atom currently on the stack.
	 */
	@Override
	public void exitRGroupLigandOrder(CxonParser.RGroupLigandOrderContext ctx) {
		builderStack.findFirst(MoleculeBuilder.class).ifPresent(builder -> {
			final List<String> orderedLigandIds = ctx.STRING_CONTENT().stream().map(valueParser::strictParseString).toList();
			// Needs an atom builder on the stack; without one, orElseThrow raises
			// NoSuchElementException.
			final String target = builderStack.peek(AtomBuilder.class).orElseThrow().getReferenceId();
			final RGroupLigandOrderConfigurator config = new RGroupLigandOrderConfigurator(builderContext, target, orderedLigandIds);
			builder.addConfigurator(config);
		});
	}

	/**
	 * Follows the same scheme as the ring bond count: a number must be at least 0, "AS_DRAWN" is
	 * stored as -1, and any other word is logged.
	 */
	@Override
	public void enterAtomQuerySubstitutionCount(final CxonParser.AtomQuerySubstitutionCountContext ctx) {
		final String asDrawn = valueParser.parseString(ctx.QUERYVALUE_CONTENT());
		if (asDrawn.isBlank()) {
			parseInt(ctx.QUERYVALUE_CONTENT()).ifPresent(v -> {
				if (v >= 0) {
					atomQueries.setSubstitutionCount(v);
				} else {
					LOGGER.warn("Atom query substitution count value must be >= 0: {}", v);
				}
			});
		} else if ("AS_DRAWN".equals(asDrawn)) {
			atomQueries.setSubstitutionCount(-1);
		} else {
			LOGGER.warn("Unknown atom query substitution count value.");
		}

	}

	/**
	 * A fresh numbering object per atomNumbering block. The algorithm and visibility callbacks
	 * below write into it, so they must run inside this block.
	 */
	@Override
	public void enterAtomNumbering(CxonParser.AtomNumberingContext ctx) {
		atomNumbering = new DefaultAtomNumbering();
	}

	/**
	 * An atomNumbering block with neither algorithm nor visibility is discarded, and the document
	 * keeps its previous numbering.
	 */
	@Override
	public void exitAtomNumbering(CxonParser.AtomNumberingContext ctx) {
		if (atomNumbering.getAlgorithm().isPresent()
				|| atomNumbering.getVisibility().isPresent()) {
			document.getDisplayProperties().getAtomDisplayProperties().setAtomNumbering(atomNumbering);
		}
	}

	@Override
	public void enterAtomNumberingAlgorithm(CxonParser.AtomNumberingAlgorithmContext ctx) {
		final String algorithmString = valueParser.strictParseString(ctx.STRING_CONTENT());
		final AtomNumberingAlgorithm algorithm = converterFactory.getAtomNumberingAlgorithmConverter().convert(algorithmString);
		atomNumbering.setAlgorithm(algorithm);
	}

	/**
	 * Visibility uses a CXON-specific converter, while the algorithm uses the shared converter
	 * factory.
	 */
	@Override
	public void enterAtomNumberingVisibility(final CxonParser.AtomNumberingVisibilityContext ctx) {
		final String visibilityString = valueParser.strictParseString(ctx.STRING_CONTENT());
		final AtomNumberingVisibility visibility = new AtomNumberVisibilityConverter().convert(visibilityString);
		atomNumbering.setVisibility(visibility);
	}

	/**
	 * An absent alias token adds no configurator.
	 */
	@Override
	public void enterAlias(CxonParser.AliasContext ctx) {
		builderStack.apply(AtomBuilder.class, builder ->
			valueParser.parseStringOptionally(ctx.STRING_CONTENT())
				.ifPresent(alias -> {
					AliasConfigurator config = new AliasConfigurator(alias);
					builder.addConfigurator(config);
				}));
	}

	/**
	 * Document-wide setting, applied whatever builder is currently open.
	 */
	@Override
	public void enterPosVarHighlight(CxonParser.PosVarHighlightContext ctx) {
		final String value = valueParser.strictParseString(ctx.STRING_CONTENT());
		final PositionVariationHighlight highlight = converterFactory.getPositionVariationHighlightConverter().convert(value);
		getBondDisplayProperties().setPositionVariationHighlight(highlight);
	}

	@Override
	public void enterRadical(CxonParser.RadicalContext ctx) {
		builderStack.apply(AtomBuilder.class, builder -> {
			final String radical = valueParser.strictParseString(ctx.STRING_CONTENT());
			final RadicalCenterConfigurator config = new RadicalCenterConfigurator(builderContext, radical);
			builder.addConfigurator(config);
		});
	}

	/**
	 * Valence, hydrogen count, isotope, charge, mapping and attachment order all follow one
	 * scheme: a parsed integer becomes a configurator on the current atom, and a missing number is
	 * skipped.
	 */
	@Override
	public void enterValence(final CxonParser.ValenceContext ctx) {
		parseInt(ctx.NUMBER_CONTENT()).ifPresent(valence -> {
			builderStack.apply(AtomBuilder.class, builder
					-> builder.addConfigurator(new ValenceConfigurator(valence)));
		});
	}

	@Override
	public void enterHydrogenCount(final CxonParser.HydrogenCountContext ctx) {
		parseInt(ctx.NUMBER_CONTENT()).ifPresent(hydrogenCount -> {
			builderStack.apply(AtomBuilder.class, builder
					-> builder.addConfigurator(new ImplicitHydrogenConfigurator(hydrogenCount)));
		});
	}

	/**
	 * Negative implicit hydrogen counts are logged and ignored.
	 */
	@Override
	public void enterAtomQueryImplicitHydrogenCount(final CxonParser.AtomQueryImplicitHydrogenCountContext ctx) {
		parseInt(ctx.NUMBER_CONTENT()).ifPresent(implHCount -> {
			if (implHCount >= 0) {
				atomQueries.setImplicitHydrogenCount(implHCount);
			} else {
				LOGGER.warn("Atom query implicit hydrogen count value must be >= 0: {}", implHCount);
			}
		});
	}

	@Override
	public void enterIsotope(final CxonParser.IsotopeContext ctx) {
		parseInt(ctx.NUMBER_CONTENT()).ifPresent(isotope -> {
			builderStack.apply(AtomBuilder.class, builder
					-> builder.addConfigurator(new IsotopeConfigurator(isotope)));
		});
	}

	/**
	 * Journal style is a document-wide display property stored as given.
	 */
	@Override
	public void enterJournalStyle(CxonParser.JournalStyleContext ctx) {
		final String journalStyle = valueParser.strictParseString(ctx.STRING_CONTENT());
		document.getDisplayProperties().setJournalStyle(journalStyle);
	}

	@Override
	public void enterMapping(CxonParser.MappingContext ctx) {
		parseInt(ctx.NUMBER_CONTENT()).ifPresent(mapping -> {
			builderStack.apply(AtomBuilder.class, builder ->
				builder.addConfigurator(new MappingConfigurator(mapping)));
		});
	}

	@Override
	public void enterRGroupAttachmentOrder(CxonParser.RGroupAttachmentOrderContext ctx) {
		parseInt(ctx.NUMBER_CONTENT()).ifPresent(attachmentOrder -> {
			builderStack.apply(AtomBuilder.class, builder -> {
				builder.addConfigurator(new RGroupAttachmentOrderConfigurator(attachmentOrder));
			});
		});
	}

	/**
	 * The copolymer flip and pattern callbacks configure the group exactly as the repetition flip
	 * and pattern callbacks do.
	 */
	@Override
	public void enterCopolymerFlip(CxonParser.CopolymerFlipContext ctx) {
		builderStack.apply(GroupBuilder.class, builder -> parseBool(ctx.BOOLEAN_CONTENT())
				.ifPresent(flipped -> builder.addRepeatingGroupConfigurator(new FlippedConfigurator(flipped))));
	}

	@Override
	public void enterCopolymerPattern(CxonParser.CopolymerPatternContext ctx) {
		builderStack.apply(GroupBuilder.class, builder -> {
			final String pattern = valueParser.strictParseString(ctx.STRING_CONTENT());
			final RepetitionPatternConverter converter = builderContext.getConverterFactory().getRepetitionPatternConverter();
			final RepetitionPatternConfigurator config = new RepetitionPatternConfigurator(converter, pattern);
			builder.addRepeatingGroupConfigurator(config);
		});
	}

	/**
	 * Head bond ids are resolved later through the shared storage, so the bonds may be defined
	 * after the group in the input.
	 */
	@Override
	public void enterCopolymerHead(CxonParser.CopolymerHeadContext ctx) {
		builderStack.apply(GroupBuilder.class, builder -> {
			final List<String> bondIds = ctx.STRING_CONTENT().stream().map(valueParser::strictParseString).toList();
			final HeadBondConfigurator config = new HeadBondConfigurator(builderContext.getStorage(), bondIds);
			builder.addRepeatingGroupConfigurator(config);
		});
	}

	@Override
	public void enterCopolymerTail(CxonParser.CopolymerTailContext ctx) {
		builderStack.apply(GroupBuilder.class, builder -> {
			final List<String> bondIds = ctx.STRING_CONTENT().stream().map(valueParser::strictParseString).toList();
			final TailBondConfigurator config = new TailBondConfigurator(builderContext.getStorage(), bondIds);
			builder.addRepeatingGroupConfigurator(config);
		});
	}

	/**
	 * Pushes a bounds collector; location points inside the crop block are added to it by
	 * exitLocationObject.
	 */
	@Override
	public void enterCrop(CxonParser.CropContext ctx) {
		builderStack.push(new BoundsBuilder());
	}

	/**
	 * Location points inside a customization have no enclosing builder, so they stay on the stack;
	 * they are popped here and built into the numbering label location.
	 */
	@Override
	public void exitCustomAtomNumberingLocation(CxonParser.CustomAtomNumberingLocationContext ctx) {
		final Point location = builderStack.pop(PointBuilder.class).build();
		customizationManager.apply(AtomNumberingCustomizer.class, c -> c.setLocation(location));
	}

	/**
	 * Registers the numbering customizer that later value and location entries fill in.
	 */
	@Override
	public void enterCustomAtomNumbering(CxonParser.CustomAtomNumberingContext ctx) {
		customizationManager.set(new AtomNumberingCustomizer());
	}

	@Override
	public void enterCustomGroupAtomNumbering(CxonParser.CustomGroupAtomNumberingContext ctx) {
		customizationManager.set(new AbbreviationAtomNumberingCustomizer());
	}

	/**
	 * The collected bounds become a crop configurator on the enclosing image.
	 */
	@Override
	public void exitCrop(CxonParser.CropContext ctx) {
		BoundsBuilder bounds = builderStack.pop(BoundsBuilder.class);
		builderStack.apply(ImageBuilder.class,
				builder -> builder.addConfigurator(new CropConfigurator(bounds)));
	}

	/**
	 * The rx, ry, rotation, sweep and large-arc callbacks fill the arc-parameter builder pushed in
	 * enterArcParams.
	 */
	@Override
	public void enterRx(CxonParser.RxContext ctx) {
		parseDouble(ctx.NUMBER_CONTENT())
				.ifPresent(x -> builderStack.apply(ArcParamsBuilder.class, builder -> {
					builder.setRx(x);
				}));
	}

	@Override
	public void enterRy(CxonParser.RyContext ctx) {
		parseDouble(ctx.NUMBER_CONTENT())
				.ifPresent(y -> builderStack.apply(ArcParamsBuilder.class, builder -> {
					builder.setRy(y);
				}));
	}

	/**
	 * Every location object pushes a point; the x, y and z callbacks fill it before its exit.
	 */
	@Override
	public void enterLocationObject(final CxonParser.LocationObjectContext ctx) {
		builderStack.push(new PointBuilder(builderContext));
	}

	@Override
	public void exitLocationObject(CxonParser.LocationObjectContext ctx) {
		// without an enclosing builder the point stays on the stack
		if (builderStack.size() <= 1) {
			return;
		}

		// The same point is offered to every consumer type. An atom takes it as its location,
		// graphical, calculation-box and bounds builders append it, an arrow end takes the built
		// Point, and a group gets a location configurator.
		final PointBuilder point = builderStack.pop(PointBuilder.class);
		builderStack.apply(AtomBuilder.class, x -> x.setLocation(point));
		builderStack.apply(AbstractGraphicalBuilder.class, x -> x.addPoint(point));
		builderStack.apply(CalculationBoxBuilder.class, x -> x.addPoint(point));
		builderStack.apply(BoundsBuilder.class, x -> x.addPoint(point));
		builderStack.apply(ArrowEndBuilder.class, x -> x.setLocation(point.build()));
		builderStack.apply(GroupBuilder.class, x -> x.addAbbreviationConfigurator(new GroupLocationConfigurator(point)));
	}

	@Override
	public void enterArcParams(CxonParser.ArcParamsContext ctx) {
		builderStack.push(new ArcParamsBuilder());
	}

	/**
	 * A value the aromaticity converter rejects is logged and leaves the query's aromaticity
	 * unchanged.
	 */
	@Override
	public void enterAtomQueryAromacity(final CxonParser.AtomQueryAromacityContext ctx) {
		try {
			final String v = valueParser.strictParseString(ctx.STRING_CONTENT());
			atomQueries.setAromaticity(converterFactory.getAromaticityConverter().convert(v));
		} catch (IllegalArgumentException e) {
			LOGGER.warn("Unknown atom query: {}", ctx.STRING_CONTENT());
		}
	}

	/**
	 * Hands the finished arc parameters to whichever builder supports arcs.
	 */
	@Override
	public void exitArcParams(CxonParser.ArcParamsContext ctx) {
		ArcParamsBuilder arcParams = builderStack.pop(ArcParamsBuilder.class);
		builderStack.apply(HavingArc.class, builder -> builder.setArcParams(arcParams));
	}

	/**
	 * A missing number leaves the coordinate unset on the point builder.
	 */
	@Override
	public void enterX(CxonParser.XContext ctx) {
		parseDouble(ctx.NUMBER_CONTENT())
				.ifPresent(x -> builderStack.apply(PointBuilder.class, (builder) -> {
					builder.setX(x);
				}));

	}

	@Override
	public void enterXAxisRotation(CxonParser.XAxisRotationContext ctx) {
		parseDouble(ctx.NUMBER_CONTENT())
				.ifPresent(xRot -> builderStack.apply(ArcParamsBuilder.class, (builder) -> {
					builder.setxAxisRotation(xRot);
				}));
	}

	@Override
	public void enterY(CxonParser.YContext ctx) {
		parseDouble(ctx.NUMBER_CONTENT())
				.ifPresent(y -> builderStack.apply(PointBuilder.class, (builder) -> {
					builder.setY(y);
				}));
	}

	@Override
	public void enterZ(CxonParser.ZContext ctx) {
		parseDouble(ctx.NUMBER_CONTENT())
				.ifPresent(z -> builderStack.apply(PointBuilder.class, (builder) -> {
					builder.setZ(z);
				}));
	}

	@Override
	public void enterCharge(CxonParser.ChargeContext ctx) {
		parseInt(ctx.NUMBER_CONTENT()).ifPresent(charge -> {
			builderStack.apply(AtomBuilder.class, builder
					-> builder.addConfigurator(new ChargeConfigurator(charge)));
		});
	}

	/**
	 * Extra properties are keyed strings on any referenceable builder.
	 */
	@Override
	public void enterCustomProperty(final CxonParser.CustomPropertyContext ctx) {
		builderStack.apply(AbstractReferenceableBuilder.class, builder -> {
			final String key = valueParser.parseString(ctx.EXTRAPROPERTIES_KEY());
			final String v = valueParser.parseText(ctx.EXTRAPROPERTIESVALUE_VALUE());
			// A value that is not a string (number, boolean) is stored as its raw token text.
			final String raw = ctx.EXTRAPROPERTIESVALUE_VALUE().getText();
			// For example, the raw token "abc" with its quotes is stored as the parsed text abc,
			// while the raw token 12 is stored as "12".
			final String value = raw.startsWith("\"") ? v : raw;
			builder.addExtraProperty(key, value);
		});
	}

	/**
	 * ABSOLUTE is the starting type; a type entry inside the block can replace it through
	 * processEnhancedStereoType.
	 */
	@Override
	public void enterEnhanced(CxonParser.EnhancedContext ctx) {
		enhancedStereo = new EnhancedStereo(EnhancedStereoType.ABSOLUTE);
	}

	@Override
	public void enterEnhancedStereoVisible(CxonParser.EnhancedStereoVisibleContext ctx) {
		parseBool(ctx.BOOLEAN_CONTENT())
			.ifPresent(getMoleculeDisplayProperties()::setEnhancedStereoVisible);
	}

	/**
	 * The finished stereo value is attached to the current atom on exit, after type and grouping
	 * id have been read.
	 */
	@Override
	public void exitEnhanced(CxonParser.EnhancedContext ctx) {
		builderStack.apply(AtomBuilder.class, builder -> {
			EnhancedStereoConfigurator config = new EnhancedStereoConfigurator(enhancedStereo);
			builder.addConfigurator(config);
		});
	}

	/**
	 * Works on the object created in enterEnhanced, so it must run inside an enhanced block.
	 */
	@Override
	public void enterGroupingId(final CxonParser.GroupingIdContext ctx) {
		parseInt(ctx.NUMBER_CONTENT()).ifPresent(enhancedStereo::setGroupingId);
	}


	@Override
	public void enterGroupLabel(CxonParser.GroupLabelContext ctx) {
		builderStack.apply(GroupBuilder.class, builder -> {
			final String label = valueParser.parseString(ctx.STRING_CONTENT());
			builder.setName(label);
		});
	}

	/**
	 * Starts a clean query so that each atom's query holds only its own entries.
	 */
	@Override
	public void enterAtomQuery(CxonParser.AtomQueryContext ctx) {
		atomQueries = new AtomQueries();
	}

	@Override
	public void exitAtomQuery(final CxonParser.AtomQueryContext ctx) {
		builderStack.apply(AtomBuilder.class,
				builder -> builder.addConfigurator(new AtomQueryConfigurator(atomQueries))
		);
	}

	@Override
	public void enterBond(final CxonParser.BondContext ctx) {
		builderStack.push(new BondBuilder(builderContext));
	}

	/**
	 * The bond is registered by reference id and added to the enclosing molecule.
	 */
	@Override
	public void exitBond(final CxonParser.BondContext ctx) {
		final BondBuilder bondBuilder = builderStack.pop(BondBuilder.class);
		buildersStore.add(bondBuilder.getReferenceId(), bondBuilder);
		builderStack.apply(MoleculeBuilder.class, builder -> {
			builder.add(bondBuilder);
		});
	}

	/**
	 * Polymerization strings the converter does not map add no configurator.
	 */
	@Override
	public void enterPolymerization(CxonParser.PolymerizationContext ctx) {
		builderStack.apply(GroupBuilder.class, builder -> {
			String value = valueParser.parseString(ctx.STRING_CONTENT());
			converterFactory.getPolymerizationConverter().convert(value)
					.ifPresent(p -> builder.addCopolymerConfigurator(new PolymerizationConfigurator(p)));
		});

	}

	/**
	 * Applies the position to the label-placement customizer that a placement entry registered
	 * earlier.
	 */
	@Override
	public void enterPosition(CxonParser.PositionContext ctx) {
		parseInt(ctx.NUMBER_CONTENT()).ifPresent(pos -> {
			customizationManager.apply(AbstractLabelPlacementCustomizer.class, c -> c.setPosition(pos));
		});
	}

	@Override
	public void enterPositionVariationBond(CxonParser.PositionVariationBondContext ctx) {
		builderStack.push(new PositionVariationBondBuilder(builderContext));
	}

	/**
	 * Position-variation and coordinate bonds are registered and added to the molecule just like
	 * plain bonds.
	 */
	@Override
	public void exitPositionVariationBond(CxonParser.PositionVariationBondContext ctx) {
		final PositionVariationBondBuilder posVarBuilder = builderStack.pop(PositionVariationBondBuilder.class);
		buildersStore.add(posVarBuilder.getReferenceId(), posVarBuilder);
		builderStack.apply(MoleculeBuilder.class, builder -> {
			builder.add(posVarBuilder);
		});
	}

	@Override
	public void enterComplexCoordinateBond(CxonParser.ComplexCoordinateBondContext ctx) {
		builderStack.push(new ComplexCoordinateBondBuilder(builderContext));
	}

	@Override
	public void exitComplexCoordinateBond(CxonParser.ComplexCoordinateBondContext ctx) {
		final ComplexCoordinateBondBuilder coordBondBuilder = builderStack.pop(ComplexCoordinateBondBuilder.class);
		buildersStore.add(coordBondBuilder.getReferenceId(), coordBondBuilder);
		builderStack.apply(MoleculeBuilder.class, builder -> {
			builder.add(coordBondBuilder);
		});
	}

	@Override
	public void enterGroup(CxonParser.GroupContext ctx) {
		builderStack.push(new GroupBuilder(builderContext));
	}

	/**
	 * The two placement callbacks register customizers; later position and alignment entries fill
	 * them in.
	 */
	@Override
	public void enterRepetitionValuePlacement(CxonParser.RepetitionValuePlacementContext ctx) {
		customizationManager.set(new RepetitionValuePlacementCustomizer());
	}

	@Override
	public void enterRepetitionPattern(CxonParser.RepetitionPatternContext ctx) {
		builderStack.apply(GroupBuilder.class, builder -> {
			final String pattern = valueParser.strictParseString(ctx.STRING_CONTENT());
			final RepetitionPatternConverter converter = builderContext.getConverterFactory().getRepetitionPatternConverter();
			final RepetitionPatternConfigurator config = new RepetitionPatternConfigurator(converter, pattern);
			builder.addRepeatingGroupConfigurator(config);
		});
	}

	@Override
	public void enterRepetitionFlip(CxonParser.RepetitionFlipContext ctx) {
		builderStack.apply(GroupBuilder.class, builder -> parseBool(ctx.BOOLEAN_CONTENT())
				.ifPresent(flipped -> builder.addRepeatingGroupConfigurator(new FlippedConfigurator(flipped))));
	}

	@Override
	public void enterRepetitionPatternPlacement(CxonParser.RepetitionPatternPlacementContext ctx) {
		customizationManager.set(new RepetitionPatternPlacementCustomizer());
	}

	/**
	 * Runs on exit, so all listed bond ids are collected before the configurator is created.
	 */
	@Override
	public void exitRepetitionHead(CxonParser.RepetitionHeadContext ctx) {
		builderStack.apply(GroupBuilder.class, builder -> {
			final List<String> bondIds = ctx.STRING_CONTENT().stream().map(valueParser::strictParseString).toList();
			final HeadBondConfigurator config = new HeadBondConfigurator(builderContext.getStorage(), bondIds);
			builder.addRepeatingGroupConfigurator(config);
		});
	}

	@Override
	public void exitRepetitionTail(CxonParser.RepetitionTailContext ctx) {
		builderStack.apply(GroupBuilder.class, builder -> {
			final List<String> bondIds = ctx.STRING_CONTENT().stream().map(valueParser::strictParseString).toList();
			final TailBondConfigurator config = new TailBondConfigurator(builderContext.getStorage(), bondIds);
			builder.addRepeatingGroupConfigurator(config);
		});
	}

	/**
	 * The same convention string is offered to both converters, so it can configure the group as a
	 * general group, as a repeating unit, or both.
	 */
	@Override
	public void exitConvention(CxonParser.ConventionContext ctx) {
		builderStack.apply(GroupBuilder.class, builder -> {
			final String value = valueParser.strictParseString(ctx.STRING_CONTENT());
			final MdlConventionConverter converter = builderContext.getConverterFactory().getMdlConventionConverter();
			converter.convertGeneral(value)
					.ifPresent(convention -> builder.addGeneralGroupConfigurator(new MdlConventionGeneralConfigurator(convention)));
			converter.convertRU(value)
					.ifPresent(convention -> builder.addRepeatingUnitConfigurator(new MdlConventionRUConfigurator(convention)));
		});
	}

	/**
	 * A group is registered by id, added to the enclosing molecule, and added as a child of an
	 * enclosing group, if the stack offers one.
	 */
	@Override
	public void exitGroup(CxonParser.GroupContext ctx) {
		final GroupBuilder groupBuilder = builderStack.pop(GroupBuilder.class);

		buildersStore.add(groupBuilder.getReferenceId(), groupBuilder);
		builderStack.apply(MoleculeBuilder.class, builder -> builder.add(groupBuilder));
		builderStack.apply(GroupBuilder.class, builder -> {
			builder.addChild(groupBuilder);
		});
	}

	/**
	 * A blank name is ignored. A non-blank name is offered to every kind of builder that takes a
	 * name, and a molecule receives it through a configurator.
	 */
	@Override
	public void enterName(CxonParser.NameContext ctx) {
		final String name = valueParser.parseText(ctx.STRING_CONTENT());
		if (!name.isBlank()) {
			builderStack.apply(GroupBuilder.class, x -> x.setName(name));
			builderStack.apply(RDefinitionBuilder.class, x -> x.setName(name));
			builderStack.apply(AttachedDataBuilder.class, x -> x.setName(name));
			builderStack.apply(CalculationBoxBuilder.class, x -> x.addCalculationName(name));
			if (builderStack.peek(MoleculeBuilder.class).isPresent()) {
				final MoleculeNameConfigurator config = new MoleculeNameConfigurator(name);
				builderStack.apply(MoleculeBuilder.class, x -> x.addConfigurator(config));
			}
		}
	}

	/**
	 * Atom and bond ids are added one by one to the group on the stack; without a group they are
	 * ignored.
	 */
	@Override
	public void exitAtomIds(final CxonParser.AtomIdsContext ctx) {
		builderStack.peek(GroupBuilder.class).ifPresent(group -> {
			final List<String> atomIds = ctx.STRING_CONTENT().stream().map(valueParser::strictParseString).toList();
			atomIds.forEach(group::addAtomReferenceId);
		});
	}

	@Override
	public void exitBondIds(final CxonParser.BondIdsContext ctx) {
		builderStack.peek(GroupBuilder.class).ifPresent(group -> {
			final List<String> bondIds = ctx.STRING_CONTENT().stream().map(valueParser::strictParseString).toList();
			bondIds.forEach(group::addBondReferenceId);
		});
	}

	@Override
	public void enterAttachmentPoint(final CxonParser.AttachmentPointContext ctx) {
		apConfigurator = new AttachmentPointConfigurator(builderContext);
	}

	/**
	 * The atom id and order callbacks need enterAttachmentPoint to have created the configurator
	 * first.
	 */
	@Override
	public void enterAttachmentPointAtomId(final CxonParser.AttachmentPointAtomIdContext ctx) {
		final String id = valueParser.strictParseString(ctx.STRING_CONTENT());
		apConfigurator.setAtomReferenceId(id);
	}

	@Override
	public void enterAttachmentPointOrder(final CxonParser.AttachmentPointOrderContext ctx) {
		parseInt(ctx.NUMBER_CONTENT()).ifPresent(apConfigurator::setOrder);
	}

	/**
	 * A group receives the configurator only on exit, after its atom id and order have been read.
	 */
	@Override
	public void exitAttachmentPoint(final CxonParser.AttachmentPointContext ctx) {
		builderStack.apply(GroupBuilder.class, builder -> {
			builder.addAbbreviationConfigurator(apConfigurator);
		});
	}

	/**
	 * Start and end atoms apply to any bond-like builder, plain or special.
	 */
	@Override
	public void enterStartAtom(CxonParser.StartAtomContext ctx) {
		builderStack.apply(BondLikeBuilder.class, (builder) -> {
			final String id = valueParser.strictParseString(ctx.STRING_CONTENT());
			builder.setStartAtomReferenceId(id);
		});
	}

	@Override
	public void enterEndAtom(CxonParser.EndAtomContext ctx) {
		builderStack.apply(BondLikeBuilder.class, x -> {
			final String id = valueParser.strictParseString(ctx.STRING_CONTENT());
			x.setEndAtomReferenceId(id);
		});
	}

	/**
	 * Both multi-start bond kinds take a list of start atoms; only position-variation bonds take
	 * an end-atom list.
	 */
	@Override
	public void enterStartAtoms(CxonParser.StartAtomsContext ctx) {
		builderStack.apply(PositionVariationBondBuilder.class, builder -> {
			final List<String> startAtomsRefIds = valueParser.strictParseStrings(ctx.STRING_CONTENT());
			builder.setStartAtomReferenceIds(startAtomsRefIds);
		});

		builderStack.apply(ComplexCoordinateBondBuilder.class, builder -> {
			final List<String> startAtomsRefIds = valueParser.strictParseStrings(ctx.STRING_CONTENT());
			builder.setStartAtomReferenceIds(startAtomsRefIds);
		});
	}

	@Override
	public void enterEndAtoms(CxonParser.EndAtomsContext ctx) {
		builderStack.apply(PositionVariationBondBuilder.class, builder -> {
			final List<String> endAtomsRefIds = valueParser.strictParseStrings(ctx.STRING_CONTENT());
			builder.setEndAtomReferenceIds(endAtomsRefIds);
		});
	}

	@Override
	public void enterTopology(CxonParser.TopologyContext ctx) {
		builderStack.apply(BondLikeBuilder.class, x -> {
			final String topology = valueParser.strictParseString(ctx.STRING_CONTENT());
			x.addConfigurator(new TopologyConfigurator(builderContext, topology));
		});
	}

	/**
	 * Negative total hydrogen counts are logged and ignored.
	 */
	@Override
	public void enterAtomQueryTotalHydrogenCount(final CxonParser.AtomQueryTotalHydrogenCountContext ctx) {
		parseInt(ctx.NUMBER_CONTENT()).ifPresent(v -> {
			if (v >= 0) {
				atomQueries.setHydrogenCount(v);
			} else {
				LOGGER.warn("Atom query total hydrogen count value must be >= 0: {}", v);
			}
		});
	}

	@Override
	public void enterReactingCenter(CxonParser.ReactingCenterContext ctx) {
		builderStack.apply(BondLikeBuilder.class, builder -> {
			final String type = valueParser.strictParseString(ctx.STRING_CONTENT());
			builder.addConfigurator(new ReactingCenterTypeConfigurator(builderContext, type));
		});
	}

	/**
	 * Schema and version are only logged at debug level and do not affect the model.
	 */
	@Override
	public void enterSchema(final CxonParser.SchemaContext ctx) {
		final String schema = valueParser.parseString(ctx.STRING_CONTENT());
		if (!schema.isBlank()) {
			LOGGER.debug("schema: {}", schema);
		}
	}

	@Override
	public void enterVersion(final CxonParser.VersionContext ctx) {
		final String version = valueParser.parseString(ctx.STRING_CONTENT());
		if (!version.isBlank()) {
			LOGGER.debug("schema version: {}", version);
		}

	}

	@Override
	public void enterArrowType(CxonParser.ArrowTypeContext ctx) {
		builderStack.apply(ArrowBuilder.class, x -> x.setType(getArrowType(ctx)));
	}

	/**
	 * SINGLE is the default. The asymmetric-double check runs last, so it wins if both tokens are
	 * present.
	 */
	private Arrow.ArrowType getArrowType(CxonParser.ArrowTypeContext ctx) {
		Arrow.ArrowType type = Arrow.ArrowType.SINGLE;
		if (ctx.ARROWTYPE_DOUBLE() != null) {
			type = Arrow.ArrowType.DOUBLE;
		}
		if (ctx.ARROWTYPE_ASYMMETRICDOUBLE() != null) {
			type = Arrow.ArrowType.ASYMMETRIC_DOUBLE;
		}
		return type;
	}

	/**
	 * One type string is offered to every builder kind that has a type, and each converts it with
	 * its own converter. An atom on the stack may also read it as an enhanced stereo type.
	 */
	@Override
	public void enterType(final CxonParser.TypeContext ctx) {
		final String type = valueParser.parseString(ctx.STRING_CONTENT());
		if (!type.isBlank()) {
			processEnhancedStereoType(type);

			builderStack.apply(BondLikeBuilder.class, builder -> {
				builder.setType(converterFactory.getBondTypeConverter().convert(type));
			});
			builderStack.apply(BracketBuilder.class, builder -> {
				builder.setType(converterFactory.getBracketTypeConverter().convert(type));
			});
			builderStack.apply(ElectronBuilder.class, builder -> {
				builder.setElectronType(converterFactory.getElectronTypeConverter().convert(type));
			});
			builderStack.apply(ElectronFlowBuilder.class, builder -> {
				builder.setType(converterFactory.getElectronFlowTypeConverter().convert(type));
			});
			builderStack.apply(GroupBuilder.class, builder -> {
				builder.setType(type);
			});
		}
	}

	/**
	 * Replaces the current enhanced stereo value when the converter accepts the string. The
	 * grouping id is kept, so a grouping id that precedes the type still survives.
	 */
	private void processEnhancedStereoType(String type) {
		// only applies while an atom is being built
		if (builderStack.peek(AtomBuilder.class).isEmpty()) {
			return;
		}

		try {
			EnhancedStereoType enhancedStereoType = converterFactory.getEnhancedStereoTypeConverter().convert(type);
			// For example, a value with grouping id 2 followed by a recognised type becomes a new
			// value of that type, again with id 2.
			Optional<Integer> oldId = enhancedStereo.getGroupingId();
			enhancedStereo = new EnhancedStereo(enhancedStereoType);
			oldId.ifPresent(enhancedStereo::setGroupingId);
		} catch (IllegalArgumentException e) {
			// not an enhanced stereo type
		}
	}

	@Override
	public void enterAtomQueryUnsaturated(final CxonParser.AtomQueryUnsaturatedContext ctx) {
		parseBool(ctx.BOOLEAN_CONTENT()).ifPresent(atomQueries::setUnsaturated);
	}

	@Override
	public void enterLine(CxonParser.LineContext ctx) {
		builderStack.push(new PathBuilder(builderContext));
	}

	/**
	 * A line goes straight to the document, even inside a composite, unlike paths and other shapes
	 * that use addGraphicalElementToCompositeOrDocument.
	 */
	@Override
	public void exitLine(CxonParser.LineContext ctx) {
		final PathBuilder lineBuilder = builderStack.pop(PathBuilder.class);
		documentBuilder.add(lineBuilder);
	}

	/**
	 * Line color, style and thickness become configurators on any graphical builder.
	 */
	@Override
	public void enterLineColor(CxonParser.LineColorContext ctx) {
		builderStack.apply(AbstractGraphicalBuilder.class, (builder) -> {
			final Color lineColor = new Color(valueParser.parseString(ctx.STRING_CONTENT()));
			final Configurator<PlainGraphicalElement> config = new LineColorConfigurator(lineColor);
			builder.addConfigurator(config);
		});
	}

	@Override
	public void enterLineStyle(CxonParser.LineStyleContext ctx) {
		builderStack.apply(AbstractGraphicalBuilder.class, (builder) -> {
			final String lineStyle = valueParser.parseString(ctx.STRING_CONTENT());
			final Configurator<PlainGraphicalElement> config = new LineStyleConfigurator(builderContext, lineStyle);
			builder.addConfigurator(config);
		});
	}

	@Override
	public void enterDropShadow(CxonParser.DropShadowContext ctx) {
		dropShadowConfigurator = new DropShadowConfigurator();
	}

	/**
	 * Offsets must come inside a dropShadow block, after its configurator exists.
	 */
	@Override
	public void enterOffsetX(CxonParser.OffsetXContext ctx) {
		parseDouble(ctx.NUMBER_CONTENT()).ifPresent(dropShadowConfigurator::setOffsetX);
	}

	@Override
	public void enterOffsetY(CxonParser.OffsetYContext ctx) {
		parseDouble(ctx.NUMBER_CONTENT()).ifPresent(dropShadowConfigurator::setOffsetY);
	}

	@Override
	public void exitDropShadow(CxonParser.DropShadowContext ctx) {
		builderStack.apply(AbstractGraphicalBuilder.class,
				builder -> builder.addConfigurator(dropShadowConfigurator));
	}

	@Override
	public void enterRadialGradientFill(CxonParser.RadialGradientFillContext ctx) {
		radialGradientConfigurator = new RadialGradientFillConfigurator();
	}

	/**
	 * The gradient is added on exit, so every color stop read inside the block is already in it.
	 */
	@Override
	public void exitRadialGradientFill(CxonParser.RadialGradientFillContext ctx) {
		builderStack.apply(AbstractGraphicalBuilder.class,
				builder -> builder.addConfigurator(radialGradientConfigurator));
	}

	@Override
	public void enterCenterX(CxonParser.CenterXContext ctx) {
		parseDouble(ctx.NUMBER_CONTENT()).ifPresent(radialGradientConfigurator::setCenterX);
	}

	@Override
	public void enterCenterY(CxonParser.CenterYContext ctx) {
		parseDouble(ctx.NUMBER_CONTENT()).ifPresent(radialGradientConfigurator::setCenterY);
	}

	/**
	 * Each stop starts as white at 0.0, so a stop without a color or offset keeps that default.
	 */
	@Override
	public void enterColorStop(CxonParser.ColorStopContext ctx) {
		colorStop = new ColorStop(Color.WHITE, 0.0);
	}

	@Override
	public void exitColorStop(CxonParser.ColorStopContext ctx) {
		radialGradientConfigurator.addColorStop(colorStop);
	}

	/**
	 * Keeps the current color and replaces only the offset, because ColorStop is rebuilt rather
	 * than changed.
	 */
	@Override
	public void enterStop(CxonParser.StopContext ctx) {
		parseDouble(ctx.NUMBER_CONTENT()).ifPresent(value -> colorStop = new ColorStop(colorStop.color(), value));
	}

	@Override
	public void enterTextbox(CxonParser.TextboxContext ctx) {
		builderStack.push(new TextBoxBuilder(builderContext));
	}

	/**
	 * Text boxes are placed like other shapes: in the document at top level, or in the enclosing
	 * composite.
	 */
	@Override
	public void exitTextbox(CxonParser.TextboxContext ctx) {
		final TextBoxBuilder textBox = builderStack.pop(TextBoxBuilder.class);
		addGraphicalElementToCompositeOrDocument(textBox);
	}

	/**
	 * Text boxes and calculation boxes both open a new paragraph, and the flag routes font and
	 * color into the sections that follow.
	 */
	@Override
	public void enterParagraph(CxonParser.ParagraphContext ctx) {
		builderStack.apply(TextBoxBuilder.class, TextBoxBuilder::startNewParagraph);
		builderStack.apply(CalculationBoxBuilder.class, CalculationBoxBuilder::startNewParagraph);
		inParagraphs = true;
	}

	@Override
	public void exitParagraph(CxonParser.ParagraphContext ctx) {
		builderStack.apply(TextBoxBuilder.class, TextBoxBuilder::endCurrentParagraph);
		builderStack.apply(CalculationBoxBuilder.class, CalculationBoxBuilder::endCurrentParagraph);
		inParagraphs = false;
	}

	@Override
	public void enterSection(CxonParser.SectionContext ctx) {
		currentSection = new FormattedText("");
	}

	/**
	 * Each finished section goes to the open label, if any, and to whichever box builder the stack
	 * offers.
	 */
	@Override
	public void exitSection(CxonParser.SectionContext ctx) {
		if (currentLabel != null) {
			currentLabel.add(currentSection);
		}
		builderStack.apply(TextBoxBuilder.class, x -> x.addSection(currentSection));
		builderStack.apply(CalculationBoxBuilder.class, x -> x.addSection(currentSection));
	}

	/**
	 * Ring sizes below 3 are logged and ignored.
	 */
	@Override
	public void enterAtomQuerySmallestRingSize(final CxonParser.AtomQuerySmallestRingSizeContext ctx) {
		parseInt(ctx.NUMBER_CONTENT()).ifPresent(v -> {
			if (v >= 3) {
				atomQueries.setSmallestRingSize(v);
			} else {
				LOGGER.warn("Atom query smallest ring size value must be >= 3: {}", v);
			}
		});
	}

	/**
	 * A blank SMARTS string leaves the query unchanged.
	 */
	@Override
	public void enterAtomQuerySmarts(CxonParser.AtomQuerySmartsContext ctx) {
		final String query = valueParser.parseString(ctx.STRING_CONTENT());
		if (!query.isBlank()) {
			atomQueries.setSmarts(query);
		}
	}

	//---------- Noam font compatible texts

	@Override
	public void enterFormattedLabel(CxonParser.FormattedLabelContext ctx) {
		// Starts collecting sections for a formatted label.
		inParagraphs = true;
		currentLabel = new ArrayList<>();
	}

	/**
	 * Inside a customized group the label goes to the group label customizer; otherwise it becomes
	 * a formatted atom label customizer. currentLabel is then nulled so later sections are not
	 * collected.
	 */
	@Override
	public void exitFormattedLabel(CxonParser.FormattedLabelContext ctx) {
		inParagraphs = false;
		if (labelCustomizer != null) {
			labelCustomizer.setFormattedLabel(currentLabel);
		} else {
			customizationManager.set(new FormattedAtomLabelCustomizer(currentLabel));
		}
		currentLabel = null;
	}

	@Override
	public void enterFormattedLeftLabel(CxonParser.FormattedLeftLabelContext ctx) {
		inParagraphs = true;
		currentLabel = new ArrayList<>();
	}

	/**
	 * Registers the placement customizer that later position and alignment entries fill in.
	 */
	@Override
	public void enterGeneralLabelPlacement(CxonParser.GeneralLabelPlacementContext ctx) {
		customizationManager.set(new GeneralLabelPlacementCustomizer());
	}

	/**
	 * Writes to labelCustomizer, so it relies on enterCustomizedGroup having set it.
	 */
	@Override
	public void exitFormattedLeftLabel(CxonParser.FormattedLeftLabelContext ctx) {
		inParagraphs = false;
		labelCustomizer.setFormattedLeftLabel(currentLabel);
	}

	/**
	 * The point is popped only if one is on top, and it becomes the charge label location.
	 */
	@Override
	public void exitChargeLocation(CxonParser.ChargeLocationContext ctx) {
		if (builderStack.peek(PointBuilder.class).isPresent()) {
			final PointBuilder point = builderStack.pop(PointBuilder.class);
			customizationManager.set(new ChargeLocationCustomizer(point));
		}
	}

	/**
	 * The built point becomes the stereo label location of the customized atom or bond.
	 */
	@Override
	public void exitStereoLabelLocation(CxonParser.StereoLabelLocationContext ctx) {
		final Point location = builderStack.pop(PointBuilder.class).build();

		if (customizationManager.isAtom()) {
			customizationManager.apply(new AtomStereoSettingsCustomizer(), c -> c.setLocation(location));
		} else if (customizationManager.isBond()) {
			customizationManager.apply(new BondStereoSettingsCustomizer(), c -> c.setLocation(location));
		}
	}

	@Override
	public void enterFontObject(CxonParser.FontObjectContext ctx) {
		currentFont = new NoamFont();
	}

	/**
	 * Inside paragraphs the font formats the current section. Otherwise it becomes the default
	 * font of the text box on the stack.
	 */
	@Override
	public void exitFont(CxonParser.FontContext ctx) {
		if (inParagraphs) {
			currentSection.setFont(currentFont);
		} else {
			builderStack.apply(TextBoxBuilder.class,
					builder -> builder.addConfigurator(new DefaultFontConfigurator(currentFont)));
		}
	}

	/**
	 * Inside paragraphs the color formats the current section. During an atom or bond
	 * customization it becomes a color customizer. Otherwise it both updates the pending color
	 * stop's color and sets the text-box color.
	 */
	@Override
	public void enterColor(CxonParser.ColorContext ctx) {
		final Color color = new Color(valueParser.strictParseString(ctx.STRING_CONTENT()));

		if (inParagraphs) {
			currentSection.setColor(color);
		} else {
			if (customizationManager.isInProgress()) {
				if (customizationManager.isAtom()) {
					customizationManager.set(new AtomColorCustomizer(() -> color));
				} else if (customizationManager.isBond()) {
					customizationManager.set(new BondColorCustomizer(() -> color));
				}
			} else {
				// Keeps the stop offset and replaces only the color, for example ColorStop(white,
				// 0.3) becomes ColorStop(C, 0.3).
				colorStop = new ColorStop(color, colorStop.stop());
				builderStack.apply(TextBoxBuilder.class, builder -> builder.addConfigurator(new TextColorConfigurator(color)));
			}
		}
	}

	/**
	 * As with the charge location, the point is popped only when one is on top.
	 */
	@Override
	public void exitAtomMappingLocation(CxonParser.AtomMappingLocationContext ctx) {
		if (builderStack.peek(PointBuilder.class).isPresent()) {
			final PointBuilder point = builderStack.pop(PointBuilder.class);
			customizationManager.set(new MapLocationCustomizer(point));
		}
	}

	/**
	 * Only 1 gives POSITIVE; any other integer, such as 0 or 2, gives NEGATIVE.
	 */
	@Override
	public void enterSweepFlag(CxonParser.SweepFlagContext ctx) {
		builderStack.apply(ArcParamsBuilder.class, builder -> parseInt(ctx.NUMBER_CONTENT()).ifPresent(value -> {
			final ArcParams.SweepFlag flag = value == 1 ? ArcParams.SweepFlag.POSITIVE : ArcParams.SweepFlag.NEGATIVE;
			builder.setSweepFlag(flag);
		}));
	}

	/**
	 * Starts a new section for the text. Formatting read before the text is copied over;
	 * formatting read after it is set directly on the new section.
	 */
	@Override
	public void enterText(CxonParser.TextContext ctx) {
		final String text = valueParser.parseText(ctx.STRING_CONTENT());

		// Background, color, font, formula and link settings are carried over one by one from the
		// previous section.
		final FormattedText oldValue = currentSection;
		currentSection = new FormattedText(text);

		oldValue.getBackgroundColor().ifPresent(currentSection::setBackgroundColor);
		oldValue.getColor().ifPresent(currentSection::setColor);
		oldValue.getFont().ifPresent(currentSection::setFont);
		currentSection.setFormula(oldValue.isFormula());
		oldValue.getHref().ifPresent(currentSection::setHref);
		oldValue.getHrefGroup().ifPresent(currentSection::setHrefGroup);
	}

	@Override
	public void enterFormula(CxonParser.FormulaContext ctx) {
		parseBool(ctx.BOOLEAN_CONTENT()).ifPresent(currentSection::setFormula);
	}

	@Override
	public void enterHref(CxonParser.HrefContext ctx) {
		currentSection.setHref(valueParser.strictParseString(ctx.STRING_CONTENT()));
	}

	@Override
	public void enterHrefGroup(CxonParser.HrefGroupContext ctx) {
		currentSection.setHrefGroup(valueParser.strictParseString(ctx.STRING_CONTENT()));
	}

	/**
	 * Only true adds the auto-resize configurator; false adds nothing.
	 */
	@Override
	public void enterAutoResize(CxonParser.AutoResizeContext ctx) {
		builderStack.apply(TextBoxBuilder.class, builder -> parseBool(ctx.BOOLEAN_CONTENT())
				.filter(v -> v)
				.ifPresent(v -> builder.addConfigurator(new AutoResizeConfigurator())));
	}

	@Override
	public void enterPath(CxonParser.PathContext ctx) {
		builderStack.push(new PathBuilder(builderContext));
	}

	@Override
	public void exitPath(CxonParser.PathContext ctx) {
		final PathBuilder path = builderStack.pop(PathBuilder.class);
		addGraphicalElementToCompositeOrDocument(path);
	}

	/**
	 * Smoothing is applied only to path builders.
	 */
	@Override
	public void enterSmoothened(CxonParser.SmoothenedContext ctx) {
		builderStack.apply(PathBuilder.class, builder ->
				parseBool(ctx.BOOLEAN_CONTENT())
						.ifPresent(value ->
								builder.addConfigurator(new SmoothenedConfigurator(value))));
	}

	@Override
	public void enterPlus(CxonParser.PlusContext ctx) {
		builderStack.push(new PlusSignBuilder(builderContext));
	}

	@Override
	public void exitPlus(CxonParser.PlusContext ctx) {
		final PlusSignBuilder plus = builderStack.pop(PlusSignBuilder.class);
		addGraphicalElementToCompositeOrDocument(plus);
	}

	/**
	 * The color fills the graphical builder on the stack, if any.
	 */
	@Override
	public void enterBackground(CxonParser.BackgroundContext ctx) {
		final Color color = new Color(valueParser.strictParseString(ctx.STRING_CONTENT()));

		builderStack.apply(AbstractGraphicalBuilder.class, (builder) -> {
			final FillColorConfigurator config = new FillColorConfigurator(color);
			builder.addConfigurator(config);
		});

		// At top level, outside any customization, the color becomes the document's default fill.
		if (builderStack.isEmpty() && !customizationManager.isInProgress()) {
			document.getDisplayProperties().setDefaultFillColor(color);
		}
	}

	@Override
	public void enterVerticalAlign(CxonParser.VerticalAlignContext ctx) {
		builderStack.apply(TextBoxBuilder.class, (builder) -> {
			final String verticalAlign = valueParser.strictParseString(ctx.STRING_CONTENT());
			final VerticalAlignmentConfigurator configurator = new VerticalAlignmentConfigurator(builderContext, verticalAlign);
			builder.addConfigurator(configurator);
		});
	}

	@Override
	public void enterAlign(CxonParser.AlignContext ctx) {
		builderStack.apply(TextBoxBuilder.class, (builder) -> {
			final String align = valueParser.strictParseString(ctx.STRING_CONTENT());
			final HorizontalAlignmentConfigurator configurator = new HorizontalAlignmentConfigurator(builderContext, align);
			builder.addConfigurator(configurator);
		});

	}

	/**
	 * Applies the converted alignment to the label-placement customizer registered earlier.
	 */
	@Override
	public void enterAlignment(CxonParser.AlignmentContext ctx) {
		final String value = valueParser.parseString(ctx.STRING_CONTENT());
		LabelPlacement.Alignment alignment = converterFactory.getLabelPlacementAlignmentConverter().convert(value);
		customizationManager.apply(AbstractLabelPlacementCustomizer.class, c -> c.setAlignment(alignment));
	}


	@Override
	public void enterArrow(CxonParser.ArrowContext ctx) {
		builderStack.push(new ArrowBuilder(builderContext));
	}

	/**
	 * Inside a customization the arrow becomes a reaction-arrow customizer and is not added as a
	 * shape.
	 */
	@Override
	public void exitArrow(CxonParser.ArrowContext ctx) {
		final ArrowBuilder builder = builderStack.pop(ArrowBuilder.class);

		if (customizationManager.isInProgress()) {
			customizationManager.set(new ReactionArrowCustomizer(builder));
			return;
		}

		addGraphicalElementToCompositeOrDocument(builder);
	}

	@Override
	public void enterArc(CxonParser.ArcContext ctx) {
		builderStack.push(new ArcBuilder(builderContext));
	}

	@Override
	public void exitArc(CxonParser.ArcContext ctx) {
		addGraphicalElementToCompositeOrDocument(builderStack.pop(ArcBuilder.class));
	}

	@Override
	public void enterComposite(CxonParser.CompositeContext ctx) {
		builderStack.push(new CompositeBuilder(builderContext));
	}

	@Override
	public void exitComposite(CxonParser.CompositeContext ctx) {
		final CompositeBuilder composite = builderStack.pop(CompositeBuilder.class);
		addGraphicalElementToCompositeOrDocument(composite);
	}

	/**
	 * With an empty stack the element goes to the document; with a composite on top it becomes a
	 * component. In any other case it is added to neither.
	 */
	private void addGraphicalElementToCompositeOrDocument(final AbstractGraphicalBuilder<?> graphical) {
		if (builderStack.isEmpty()) {
			documentBuilder.add(graphical);
		} else if (builderStack.peek(CompositeBuilder.class).isPresent()) {
			builderStack.peek(CompositeBuilder.class).get().addComponent(graphical);
		}
	}

	/**
	 * Each listed id is added to one background configurator on the composite.
	 */
	@Override
	public void enterVariableBackgrounds(CxonParser.VariableBackgroundsContext ctx) {
		builderStack.apply(CompositeBuilder.class, builder -> {
			final VariableBackgroundConfigurator configurator = new VariableBackgroundConfigurator(builderContext);
			ctx.STRING_CONTENT().forEach(node -> configurator.addObject(valueParser.strictParseString(node)));
			builder.addConfigurator(configurator);
		});
	}

	@Override
	public void enterVariableBorders(CxonParser.VariableBordersContext ctx) {
		builderStack.apply(CompositeBuilder.class, builder -> {
			final VariableBorderConfigurator configurator = new VariableBorderConfigurator(builderContext);
			final List<String> objectIds = ctx.STRING_CONTENT().stream().map(valueParser::strictParseString).toList();
			objectIds.forEach(configurator::addObject);
			builder.addConfigurator(configurator);
		});
	}

	/**
	 * Head and tail share ArrowEndBuilder; length, width, alignment, type and location callbacks
	 * fill it before it is set on the arrow.
	 */
	@Override
	public void enterArrowHead(CxonParser.ArrowHeadContext ctx) {
		builderStack.push(new ArrowEndBuilder(builderContext));
	}

	@Override
	public void exitArrowHead(CxonParser.ArrowHeadContext ctx) {
		final ArrowEndBuilder arrowEnd = builderStack.pop(ArrowEndBuilder.class);
		builderStack.apply(ArrowBuilder.class,
				builder -> builder.setHead(arrowEnd)
		);
	}

	@Override
	public void enterArrowTail(CxonParser.ArrowTailContext ctx) {
		builderStack.push(new ArrowEndBuilder(builderContext));
	}

	@Override
	public void exitArrowTail(CxonParser.ArrowTailContext ctx) {
		final ArrowEndBuilder arrowEnd = builderStack.pop(ArrowEndBuilder.class);
		builderStack.apply(ArrowBuilder.class,
				builder -> builder.setTail(arrowEnd)
		);
	}

	@Override
	public void enterArrowEndingLength(CxonParser.ArrowEndingLengthContext ctx) {
		builderStack.apply(ArrowEndBuilder.class,
				builder -> parseDouble(ctx.NUMBER_CONTENT()).ifPresent(builder::setLength)
		);
	}

	@Override
	public void enterArrowEndingWidth(CxonParser.ArrowEndingWidthContext ctx) {
		builderStack.apply(ArrowEndBuilder.class,
				builder -> parseDouble(ctx.NUMBER_CONTENT()).ifPresent(builder::setWidth)
		);
	}

	@Override
	public void enterArrowAlignment(CxonParser.ArrowAlignmentContext ctx) {
		builderStack.apply(ArrowEndBuilder.class, builder -> {
			final String arrowAlignment = valueParser.strictParseString(ctx.STRING_CONTENT());
			builder.setAlignment(arrowAlignment);
		});
	}

	@Override
	public void enterArrowEndingType(CxonParser.ArrowEndingTypeContext ctx) {
		builderStack.apply(ArrowEndBuilder.class, builder -> {
			final String arrowEndingType = valueParser.strictParseString(ctx.STRING_CONTENT());
			builder.setType(arrowEndingType);
		});
	}

	/**
	 * A thickness without a number makes orElseThrow raise NoSuchElementException.
	 */
	@Override
	public void enterThickness(CxonParser.ThicknessContext ctx) {
		builderStack.apply(AbstractGraphicalBuilder.class, builder -> {
			final double thickness = parseDouble(ctx.NUMBER_CONTENT()).orElseThrow();
			final Configurator<PlainGraphicalElement> config = new LineThicknessConfigurator(thickness);
			builder.addConfigurator(config);
		});
	}

	@Override
	public void enterBracket(CxonParser.BracketContext ctx) {
		builderStack.push(new BracketBuilder(builderContext));
	}

	/**
	 * Inside a customization the bracket becomes a group bracket customizer; otherwise it is
	 * placed like any other shape.
	 */
	@Override
	public void exitBracket(final CxonParser.BracketContext ctx) {
		BracketBuilder builder = builderStack.pop(BracketBuilder.class);

		if (customizationManager.isInProgress()) {
			customizationManager.set(new GroupBracketCustomizer(builder));
		} else {
			addGraphicalElementToCompositeOrDocument(builder);
		}
	}

	@Override
	public void enterEllipse(CxonParser.EllipseContext ctx) {
		builderStack.push(new EllipseBuilder(builderContext));
	}

	@Override
	public void exitEllipse(CxonParser.EllipseContext ctx) {
		addGraphicalElementToCompositeOrDocument(builderStack.pop(EllipseBuilder.class));
	}

	@Override
	public void enterRectangle(CxonParser.RectangleContext ctx) {
		builderStack.push(new RectangleBuilder(builderContext));
	}

	@Override
	public void exitRectangle(CxonParser.RectangleContext ctx) {
		addGraphicalElementToCompositeOrDocument(builderStack.pop(RectangleBuilder.class));
	}

	@Override
	public void enterSvgPath(CxonParser.SvgPathContext ctx) {
		builderStack.push(new SvgPathBuilder(builderContext));
	}

	@Override
	public void exitSvgPath(CxonParser.SvgPathContext ctx) {
		addGraphicalElementToCompositeOrDocument(builderStack.pop(SvgPathBuilder.class));
	}

	/**
	 * A rounded rectangle uses the plain rectangle builder; its corner arcs come from the arc
	 * height and width callbacks.
	 */
	@Override
	public void enterRoundedRectangle(CxonParser.RoundedRectangleContext ctx) {
		builderStack.push(new RectangleBuilder(builderContext));
	}

	@Override
	public void exitRoundedRectangle(CxonParser.RoundedRectangleContext ctx) {
		addGraphicalElementToCompositeOrDocument(builderStack.pop(RectangleBuilder.class));
	}

	@Override
	public void enterPolygon(CxonParser.PolygonContext ctx) {
		builderStack.push(new PolygonBuilder(builderContext));
	}

	@Override
	public void exitPolygon(CxonParser.PolygonContext ctx) {
		addGraphicalElementToCompositeOrDocument(builderStack.pop(PolygonBuilder.class));
	}

	/**
	 * Arc height and width are read on exit and applied only to rectangle builders.
	 */
	@Override
	public void exitArcHeight(CxonParser.ArcHeightContext ctx) {
		builderStack.apply(RectangleBuilder.class, builder ->
				parseDouble(ctx.NUMBER_CONTENT()).ifPresent(builder::setArcHeight));
	}

	@Override
	public void exitArcWidth(CxonParser.ArcWidthContext ctx) {
		builderStack.apply(RectangleBuilder.class, builder ->
				parseDouble(ctx.NUMBER_CONTENT()).ifPresent(builder::setArcWidth));
	}

	@Override
	public void enterImage(CxonParser.ImageContext ctx) {
		builderStack.push(new ImageBuilder(builderContext));
	}

	@Override
	public void exitImage(CxonParser.ImageContext ctx) {
		addGraphicalElementToCompositeOrDocument(builderStack.pop(ImageBuilder.class));
	}

	/**
	 * Content is stored as base64 data; placeholder text goes into the same field.
	 */
	@Override
	public void enterImageContent(CxonParser.ImageContentContext ctx) {
		builderStack.apply(ImageBuilder.class, builder -> {
			final String imageContent = valueParser.strictParseString(ctx.STRING_CONTENT());
			builder.setBase64(imageContent);
		});
	}

	@Override
	public void enterUrl(CxonParser.UrlContext ctx) {
		builderStack.apply(ImageBuilder.class, builder -> {
			final String url = valueParser.strictParseString(ctx.STRING_CONTENT());
			builder.setUrl(url);
		});
	}

	@Override
	public void enterPlaceholder(CxonParser.PlaceholderContext ctx) {
		builderStack.apply(ImageBuilder.class, builder -> {
			final String placeholder = valueParser.parseString(ctx.STRING_CONTENT());
			builder.setBase64(placeholder);
		});
	}

	/**
	 * The font family, size and styles modify currentFont, the object enterFontObject created.
	 */
	@Override
	public void enterFontFamily(CxonParser.FontFamilyContext ctx) {
		final String fontFamily = valueParser.parseString(ctx.STRING_CONTENT());
		currentFont.setFontFamily(fontFamily);
	}

	@Override
	public void enterFontSize(CxonParser.FontSizeContext ctx) {
		parseInt(ctx.NUMBER_CONTENT()).ifPresent(value -> currentFont.setSize(value));
	}

	@Override
	public void enterFontStyles(CxonParser.FontStylesContext ctx) {
		ctx.STRING_CONTENT()
				.stream()
				.map(valueParser::parseString)
				.forEach(this::setCurrentFontStyle);

	}

	/**
	 * Unknown style names are ignored. A style can only switch a flag on, and SUBSCRIPT and
	 * SUPERSCRIPT share one field, so the later of the two wins.
	 */
	private void setCurrentFontStyle(final String style) {
		switch (style) {
			case "BOLD" -> currentFont.setBold(true);
			case "ITALIC" -> currentFont.setItalic(true);
			case "UNDERLINE" -> currentFont.setUnderline(true);
			case "SUBSCRIPT" -> currentFont.setSuperScript(NoamFont.Superscript.SUBSCRIPT);
			case "SUPERSCRIPT" -> currentFont.setSuperScript(NoamFont.Superscript.SUPERSCRIPT);
			default -> {
			}
		}
	}

	@Override
	public void enterSaveProperties(CxonParser.SavePropertiesContext ctx) {
		parseBool(ctx.BOOLEAN_CONTENT()).ifPresent(document.getDisplayProperties()::setSaveProperties);
	}

	@Override
	public void enterScale(CxonParser.ScaleContext ctx) {
		parseDouble(ctx.NUMBER_CONTENT()).ifPresent(document.getDisplayProperties()::setScale);
	}

	/**
	 * The font read inside this block becomes the document's property label font.
	 */
	@Override
	public void exitPropertyLabelFont(CxonParser.PropertyLabelFontContext ctx) {
		document.getDisplayProperties().setPropertyLabelFont(currentFont);
	}

	/**
	 * The begin and end callbacks below bracket each customized object; isInProgress, isAtom and
	 * similar checks elsewhere depend on them.
	 */
	@Override
	public void enterCustomizedAtom(CxonParser.CustomizedAtomContext ctx) {
		customizationManager.beginAtomCustomization();
	}

	/**
	 * Pops the numbering location point left on the stack during the group customization.
	 */
	@Override
	public void exitCustomGroupAtomNumberingLocation(CxonParser.CustomGroupAtomNumberingLocationContext ctx) {
		final Point location = builderStack.pop(PointBuilder.class).build();
		customizationManager.apply(AbbreviationAtomNumberingCustomizer.class, c -> c.setLocation(location));
	}

	@Override
	public void exitCustomizedAtom(CxonParser.CustomizedAtomContext ctx) {
		customizationManager.endCustomization();
	}

	@Override
	public void enterCustomizedBond(CxonParser.CustomizedBondContext ctx) {
		customizationManager.beginBondCustomization();
	}

	@Override
	public void exitCustomizedBond(CxonParser.CustomizedBondContext ctx) {
		customizationManager.endCustomization();
	}

	@Override
	public void enterCustomizedReaction(CxonParser.CustomizedReactionContext ctx) {
		customizationManager.beginReactionCustomization();
	}

	@Override
	public void exitCustomizedReaction(CxonParser.CustomizedReactionContext ctx) {
		customizationManager.endCustomization();
	}

	/**
	 * Also creates the label customizer that formatted label callbacks fill during this group
	 * customization.
	 */
	@Override
	public void enterCustomizedGroup(CxonParser.CustomizedGroupContext ctx) {
		customizationManager.beginGroupCustomization();
		labelCustomizer = new GroupLabelCustomizer();
	}

	/**
	 * The label customizer must be registered before the customization ends; it is then cleared.
	 */
	@Override
	public void exitCustomizedGroup(CxonParser.CustomizedGroupContext ctx) {
		customizationManager.set(labelCustomizer);
		customizationManager.endCustomization();
		labelCustomizer = null;
	}

	@Override
	public void enterCustomizedMolecule(CxonParser.CustomizedMoleculeContext ctx) {
		customizationManager.beginMoleculeCustomization();
	}

	/**
	 * A location point left on the stack becomes the molecule location before the customization is
	 * closed.
	 */
	@Override
	public void exitCustomizedMolecule(CxonParser.CustomizedMoleculeContext ctx) {

		if (builderStack.peek(PointBuilder.class).isPresent()) {
			final PointBuilder builder = builderStack.pop(PointBuilder.class);
			customizationManager.set(new MoleculeLocationCustomizer(builder));
		}

		customizationManager.endCustomization();
	}

	@Override
	public void enterContracted(CxonParser.ContractedContext ctx) {
		parseBool(ctx.BOOLEAN_CONTENT()).ifPresent(contracted -> {
			customizationManager.set(new ContractGroupCustomizer(contracted));
		});
	}

	@Override
	public void enterChargeDisplayFlavor(CxonParser.ChargeDisplayFlavorContext ctx) {
		final String value = valueParser.parseString(ctx.STRING_CONTENT());
		customizationManager.set(new ChargeCustomizer(builderContext, value));
	}

	/**
	 * Only 1 gives LARGER; any other integer gives SMALLER.
	 */
	@Override
	public void enterLargeArcFlag(CxonParser.LargeArcFlagContext ctx) {
		builderStack.apply(ArcParamsBuilder.class, builder -> parseInt(ctx.NUMBER_CONTENT()).ifPresent(value -> {
			final ArcParams.LargeArcFlag arcFlag = value == 1 ? ArcParams.LargeArcFlag.LARGER : ArcParams.LargeArcFlag.SMALLER;
			builder.setLargeArcFlag(arcFlag);
		}));
	}

	/**
	 * During a customization the color applies to that object's charge; otherwise it becomes the
	 * document-wide charge color.
	 */
	@Override
	public void enterChargeColor(CxonParser.ChargeColorContext ctx) {
		Color color = new Color(valueParser.strictParseString(ctx.STRING_CONTENT()));
		if (customizationManager.isInProgress()) {
			customizationManager.set(new ChargeColorCustomizer(color));
		} else {
			getAtomDisplayProperties().setChargeColor(color);
		}
	}

	@Override
	public void enterMapColor(CxonParser.MapColorContext ctx) {
		Color color = new Color(valueParser.strictParseString(ctx.STRING_CONTENT()));
		if (customizationManager.isInProgress()) {
			customizationManager.set(new MapColorCustomizer(color));
		} else {
			getAtomDisplayProperties().setMapColor(color);
		}
	}

	/**
	 * Atom and bond customizations get their own stereo color; otherwise it sets the document's
	 * stereo label color.
	 */
	@Override
	public void enterStereoColor(CxonParser.StereoColorContext ctx) {
		Color color = new Color(valueParser.parseString(ctx.STRING_CONTENT()));
		if (customizationManager.isAtom()) {
			customizationManager.apply(new AtomStereoSettingsCustomizer(), c -> c.setColor(color));
		} else if (customizationManager.isBond()) {
			customizationManager.apply(new BondStereoSettingsCustomizer(), c -> c.setColor(color));
		} else {
			getAtomDisplayProperties().setStereoLabelColor(color);
		}
	}

	/**
	 * During a customization the font is an atom font customizer; otherwise it becomes the
	 * document-wide label font.
	 */
	@Override
	public void exitLabelFont(CxonParser.LabelFontContext ctx) {
		if (customizationManager.isInProgress()) {
			customizationManager.set(new AtomFontCustomizer(currentFont));
		} else {
			getAtomDisplayProperties().setLabelFont(currentFont);
		}
	}

	/**
	 * The bond display callbacks write document-wide values and skip missing numbers.
	 */
	@Override
	public void exitBondLength(final CxonParser.BondLengthContext ctx) {
		parseDouble(ctx.NUMBER_CONTENT()).ifPresent(value -> getBondDisplayProperties().setBondLength(value));
	}

	@Override
	public void exitBondLengthVisible(final CxonParser.BondLengthVisibleContext ctx) {
		parseBool(ctx.BOOLEAN_CONTENT())
			.ifPresent(value -> getBondDisplayProperties().setBondLengthVisible(value));
	}

	/**
	 * Ids are added in input order to one z-index customizer, which is registered with the
	 * document builder.
	 */
	@Override
	public void exitZIndex(final CxonParser.ZIndexContext ctx) {
		final ZIndexCustomizer customizer = new ZIndexCustomizer(builderContext);
		ctx.STRING_CONTENT().stream().map(valueParser::parseString).forEach(customizer::add);

		documentBuilder.add(customizer);
	}

	@Override
	public void exitBondSpacing(final CxonParser.BondSpacingContext ctx) {
		parseDouble(ctx.NUMBER_CONTENT()).ifPresent(value -> getBondDisplayProperties().setBondSpacing(value));
	}

	@Override
	public void exitBoldBondWidth(final CxonParser.BoldBondWidthContext ctx) {
		parseDouble(ctx.NUMBER_CONTENT()).ifPresent(value -> getBondDisplayProperties().setBoldBondWidth(value));
	}

	@Override
	public void exitBondHashSpacing(final CxonParser.BondHashSpacingContext ctx) {
		parseDouble(ctx.NUMBER_CONTENT()).ifPresent(value -> getBondDisplayProperties().setBondHashSpacing(value));
	}

	@Override
	public void exitBondMargin(final CxonParser.BondMarginContext ctx) {
		parseDouble(ctx.NUMBER_CONTENT()).ifPresent(value -> getBondDisplayProperties().setMargin(value));
	}

	@Override
	public void exitAminoacidBondColoringEnabled(final CxonParser.AminoacidBondColoringEnabledContext ctx) {
		parseBool(ctx.BOOLEAN_CONTENT())
			.ifPresent(value -> getBondDisplayProperties().setAminoAcidBondColoringEnabled(value));
	}

	/**
	 * The bond-style callbacks share one converter and write document-wide bond display settings.
	 */
	@Override
	public void exitAnyBond(final CxonParser.AnyBondContext ctx) {
		final String value = valueParser.strictParseString(ctx.STRING_CONTENT());
		final BondStyle bondStyle = converterFactory.getBondStyleConverter().convert(value);
		getBondDisplayProperties().setAnyBond(bondStyle);
	}

	private BondDisplayProperties getBondDisplayProperties() {
		return document.getDisplayProperties().getBondDisplayProperties();
	}

	@Override
	public void exitCoordinateBondStyle(final CxonParser.CoordinateBondStyleContext ctx) {
		final String value = valueParser.strictParseString(ctx.STRING_CONTENT());
		final BondStyle bondStyle = converterFactory.getBondStyleConverter().convert(value);
		getBondDisplayProperties().setCoordinateBondStyle(bondStyle);
	}

	@Override
	public void exitCoordinateBondStyleAtMulticenter(final CxonParser.CoordinateBondStyleAtMulticenterContext ctx) {
		final String value = valueParser.strictParseString(ctx.STRING_CONTENT());
		final BondStyle bondStyle = converterFactory.getBondStyleConverter().convert(value);
		getBondDisplayProperties().setCoordinateBondStyleAtMulticenter(bondStyle);
	}

	@Override
	public void exitDownWedge(final CxonParser.DownWedgeContext ctx) {
		final String value = valueParser.strictParseString(ctx.STRING_CONTENT());
		final DownWedge downWedge = converterFactory.getDownWedgeConverter().convert(value);
		getBondDisplayProperties().setDownWedge(downWedge);
	}

	@Override
	public void enterRsVisible(CxonParser.RsVisibleContext ctx) {
		final String rsVisible = valueParser.strictParseString(ctx.STRING_CONTENT());
		getMoleculeDisplayProperties().setRsVisible(converterFactory.getRsVisibilityConverter().convert(rsVisible));
	}

	private MoleculeDisplayProperties getMoleculeDisplayProperties() {
		return document.getDisplayProperties().getMoleculeDisplayProperties();
	}

	@Override
	public void exitStickThickness(final CxonParser.StickThicknessContext ctx) {
		parseDouble(ctx.NUMBER_CONTENT()).ifPresent(value -> getBondDisplayProperties().setStickThickness(value));
	}

	@Override
	public void exitWireThickness(final CxonParser.WireThicknessContext ctx) {
		parseDouble(ctx.NUMBER_CONTENT()).ifPresent(value -> getBondDisplayProperties().setWireThickness(value));
	}


	@Override
	public void enterDoubleBondAlignment(final CxonParser.DoubleBondAlignmentContext ctx) {
		final String value = valueParser.strictParseString(ctx.STRING_CONTENT());
		customizationManager.set(new BondAlignmentCustomizer(builderContext, value));
	}

	@Override
	public void enterBondStyle(final CxonParser.BondStyleContext ctx) {
		final String value = valueParser.strictParseString(ctx.STRING_CONTENT());
		customizationManager.set(new BondStyleCustomizer(builderContext, value));
	}

	/**
	 * Only true sets single orientation; false leaves the bracket unchanged.
	 */
	@Override
	public void enterSingle(CxonParser.SingleContext ctx) {
		parseBool(ctx.BOOLEAN_CONTENT())
				.filter(value -> value)
				.ifPresent(v -> builderStack.apply(BracketBuilder.class,
						builder -> builder.setOrientation(Bracket.BracketOrientation.SINGLE)));
	}

	/**
	 * Start and end points are popped only if present and become bond location customizers.
	 */
	@Override
	public void exitStartLocation(final CxonParser.StartLocationContext ctx) {
		if (builderStack.peek(PointBuilder.class).isPresent()) {
			final PointBuilder point = builderStack.pop(PointBuilder.class);
			customizationManager.set(new BondStartLocationCustomizer(point));
		}
	}

	@Override
	public void exitEndLocation(final CxonParser.EndLocationContext ctx) {
		if (builderStack.peek(PointBuilder.class).isPresent()) {
			final PointBuilder point = builderStack.pop(PointBuilder.class);
			customizationManager.set(new BondEndLocationCustomizer(point));
		}
	}

	@Override
	public void enterCalculationBox(CxonParser.CalculationBoxContext ctx) {
		builderStack.push(new CalculationBoxBuilder(builderContext));
	}

	/**
	 * Calculation boxes always go straight to the document.
	 */
	@Override
	public void exitCalculationBox(CxonParser.CalculationBoxContext ctx) {
		documentBuilder.add(builderStack.pop(CalculationBoxBuilder.class));
	}

	/**
	 * Lets the box fill in its remaining calculation properties once a calculation entry is
	 * complete.
	 */
	@Override
	public void exitCalculation(CxonParser.CalculationContext ctx) {
		builderStack.apply(CalculationBoxBuilder.class, CalculationBoxBuilder::fillRemainingCalculationProperties);
	}

	@Override
	public void enterCalculationVersion(CxonParser.CalculationVersionContext ctx) {
		final String value = valueParser.parseString(ctx.STRING_CONTENT());
		builderStack.apply(CalculationBoxBuilder.class, builder -> builder.addCalculationVersion(value));
	}

	@Override
	public void enterUri(CxonParser.UriContext ctx) {
		builderStack.apply(CalculationBoxBuilder.class, builder -> {
			final String value = valueParser.parseString(ctx.STRING_CONTENT());
			builder.addCalculationUri(value);
		});
	}

	/**
	 * Stores the raw text of the whole rule, as ANTLR getText joins it, rather than a parsed
	 * string.
	 */
	@Override
	public void enterCalculationResultsValue(CxonParser.CalculationResultsValueContext ctx) {
		builderStack.apply(CalculationBoxBuilder.class, builder -> builder.addCalculationResults(ctx.getText()));
	}

	@Override
	public void enterAtomMappingVisible(CxonParser.AtomMappingVisibleContext ctx) {
		parseBool(ctx.BOOLEAN_CONTENT())
			.ifPresent(value -> getAtomDisplayProperties().setAtomMappingVisible(value));
	}

	@Override
	public void enterAtomPropertiesVisible(CxonParser.AtomPropertiesVisibleContext ctx) {
		parseBool(ctx.BOOLEAN_CONTENT())
			.ifPresent(value -> getAtomDisplayProperties().setAtomPropertiesVisible(value));
	}

	@Override
	public void enterCalculateLonePairs(CxonParser.CalculateLonePairsContext ctx) {
		parseBool(ctx.BOOLEAN_CONTENT())
			.ifPresent(value -> getAtomDisplayProperties().setCalculateLonePairs(value));
	}

	/**
	 * Skipped when a structure display is already set, so an explicit structureDisplay wins
	 * whether it comes before or after carbonVisibility.
	 */
	@Override
	public void enterCarbonVisibility(CxonParser.CarbonVisibilityContext ctx) {
		if (getMoleculeDisplayProperties().getStructureDisplay().isPresent()) {
			return;
		}

		final String value = valueParser.strictParseString(ctx.STRING_CONTENT());
		final CxonCarbonVisibilityToStructureDisplayConverter converter = new CxonCarbonVisibilityToStructureDisplayConverter();
		getMoleculeDisplayProperties().setStructureDisplay(converter.convert(value));
	}

	@Override
	public void enterStructureDisplay(CxonParser.StructureDisplayContext ctx) {
		final String value = valueParser.strictParseString(ctx.STRING_CONTENT());
		final StructureDisplayConverter converter = converterFactory.getStructureDisplayConverter();
		getMoleculeDisplayProperties().setStructureDisplay(converter.convert(value));
	}

	private AtomDisplayProperties getAtomDisplayProperties() {
		return document.getDisplayProperties().getAtomDisplayProperties();
	}

	@Override
	public void enterChargeDisplay(CxonParser.ChargeDisplayContext ctx) {
		final String value = valueParser.strictParseString(ctx.STRING_CONTENT());
		final DisplayCharge charge = converterFactory.getDisplayChargeConverter().convert(value);
		getAtomDisplayProperties().setCharge(charge);
	}

	@Override
	public void enterLonePairsVisible(CxonParser.LonePairsVisibleContext ctx) {
		parseBool(ctx.BOOLEAN_CONTENT())
			.ifPresent(value -> getAtomDisplayProperties().setLonePairsVisible(value));
	}

	@Override
	public void enterLonePairsAsLine(CxonParser.LonePairsAsLineContext ctx) {
		parseBool(ctx.BOOLEAN_CONTENT())
			.ifPresent(value -> getAtomDisplayProperties().setLonePairsAsLine(value));
	}

	@Override
	public void enterPeptide(CxonParser.PeptideContext ctx) {
		final String value = valueParser.strictParseString(ctx.STRING_CONTENT());
		final DisplayPeptide peptide = converterFactory.getDisplayPeptideConverter().convert(value);
		getAtomDisplayProperties().setPeptide(peptide);
	}

	/**
	 * A color string that parseColor cannot read makes orElseThrow raise NoSuchElementException.
	 */
	@Override
	public void enterPositionVariationHighlightColor(CxonParser.PositionVariationHighlightColorContext ctx) {
		final Color color = parseColor(ctx.STRING_CONTENT()).orElseThrow();
		customizationManager.set(new BondHighlightColorCustomizer(color));
	}
}
