/*
 * Converts a source MDocument into a new ChemicalDocument. A fresh mediator pairs the two
 * documents. The main molecule graph goes to one handler: reaction, full Markush, Markush with
 * only an R-atom scaffold, or plain molecule. The first non-associated NoStructure becomes a
 * placeholder molecule. Unless the flavor is CHEMICAL_CONTENT, graphical objects, the peptide
 * input format and GUI display properties are copied next. Electrons are converted before electron
 * flows, since flow conversion looks electrons up in the mediator, and stereo conversion runs last
 * and yields the returned document.
 */
package com.beldetia.noam.connector.ccltonoam;

import beldetia.struc.MDocument;
import beldetia.struc.MProp;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.NoStructure;
import beldetia.struc.RgMolecule;
import beldetia.struc.RgMoleculeUtil;
import beldetia.struc.RxnMolecule;
import beldetia.struc.graphics.MBracket;
import beldetia.struc.graphics.MEFlow;
import beldetia.struc.graphics.MElectronContainer;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.connector.ccltonoam.graphical.CclGraphicalObjectsConverter;
import com.beldetia.noam.exporters.ExportFlavor;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.MarkushStructure;
import com.beldetia.noam.model.display.AtomDisplayProperties;
import com.beldetia.noam.model.display.AtomNumberingAlgorithm;
import com.beldetia.noam.model.display.AtomNumberingVisibility;
import com.beldetia.noam.model.display.BondDisplayProperties;
import com.beldetia.noam.model.display.BondStyle;
import com.beldetia.noam.model.display.DisplayCharge;
import com.beldetia.noam.model.display.DisplayPeptide;
import com.beldetia.noam.model.display.DisplayProperties;
import com.beldetia.noam.model.display.MoleculeDisplayProperties;
import com.beldetia.noam.model.display.NoamFont;
import com.beldetia.noam.model.graphical.GraphicalElement;
import com.beldetia.noam.model.internal.DefaultAtomNumbering;
import com.beldetia.noam.model.internal.DefaultComponentFactory;

import java.util.List;
import java.util.Optional;

public class CclDocumentConverter implements Converter<MDocument, ChemicalDocument> {
	/**
	 * Replaced at the start of every convert call and handed to every sub-converter; it is null
	 * until convert runs, so the private helpers only work when called from convert.
	 */
	private CclConverterMediator mediator;

	/**
	 * Selects the optional steps: CHEMICAL_CONTENT skips graphics, input format and GUI
	 * properties, and STYLED_DOCUMENT_WITH_DEFAULTS installs an empty GUI container when the
	 * source has none.
	 */
	private final ExportFlavor flavor;

	public CclDocumentConverter(ExportFlavor flavor) {
		this.flavor = flavor;
	}

	@Override
	public ChemicalDocument convert(MDocument source) {
		ChemicalDocument document = DefaultComponentFactory.INSTANCE.createChemicalDocument();
		// Must exist before any handler runs, because the sub-converters record and look up
		// source-to-target mappings through it.
		this.mediator = new CclConverterMediator(source, document);

		MoleculeGraph sourceMainMol = source.getMainMoleculeGraph();
		// The order of checks matters: a reaction wins first, then an RgMolecule with R-groups or
		// R-logic, then any graph holding an R atom (converted as a scaffold-only Markush), and
		// only then is a bare RgMolecule unwrapped to its root.
		if (sourceMainMol instanceof RxnMolecule) {
			handleReaction(sourceMainMol);
		} else if (isMarkush(sourceMainMol)) {
			handleMarkush((RgMolecule) sourceMainMol);
		} else if (hasMarkushAtom(sourceMainMol)) {
			handleMarkushAtom((Molecule) sourceMainMol);
		} else if (sourceMainMol instanceof RgMolecule) {
			// in case main molecule is an RxnMolecule, it is dragged into a pseudo MarkushStructure
			Molecule root = ((RgMolecule) sourceMainMol).getRoot();
			if (root instanceof RxnMolecule) {
				handleReaction(root);
			} else {
				handleMolecule(root);
			}
		} else {
			handleMolecule(sourceMainMol);
		}

		List<NoStructure> noStructures = NoStructure.getAllFromDocument(source);
		// Only the first non-associated NoStructure is converted; associated ones and any further
		// ones are not added here.
		Optional<NoStructure> nonAssociatedOpt = noStructures.stream().filter(NoStructure::isNonAssociated).findFirst();
		nonAssociatedOpt.ifPresent(this::handleNoStructure);


		if (ExportFlavor.CHEMICAL_CONTENT != flavor) {
			convertGraphicalElements();
			convertInputFormat();
			convertGUIDisplayProperties();
		}
		// Runs for every flavor and after the molecules, since electrons attach to atoms that must
		// already be registered in the mediator.
		convertElectronsAndElectronFlows();
		CclStereoConverter stereoConverter = new CclStereoConverter(document, mediator);
		return stereoConverter.convert(source);
	}

	private void convertElectronsAndElectronFlows() {
		convertElectrons();
		convertElectronFlows();
	}

	private void convertElectrons() {
		// With no electron containers the method returns before building a converter.
		if (mediator.getCclDocument().getAllObjects().stream().noneMatch(object -> object instanceof MElectronContainer)) {
			return;
		}

		CclElectonConverter electronConverter = new CclElectonConverter(mediator);
		// Each convert call also registers the electron in the mediator, which
		// convertElectronFlows later relies on to resolve flow sources.
		mediator.getCclDocument().getAllObjects().stream().filter(object -> object instanceof MElectronContainer)
				.map(object -> (MElectronContainer) object).map(electronConverter::convert)
				.forEach(electron -> mediator.getNoamDocument().addElectron(electron));
	}

	private void convertElectronFlows() {
		if (mediator.getCclDocument().getAllObjects().stream().noneMatch(object -> object instanceof MEFlow)) {
			return;
		}

		CclElectonFlowConverter electronFlowConverter = new CclElectonFlowConverter(mediator);
		mediator.getCclDocument().getAllObjects().stream().filter(object -> object instanceof MEFlow)
				.map(object -> (MEFlow) object).map(electronFlowConverter::convert)
				.forEach(electronFlow -> mediator.getNoamDocument().addElectronFlow(electronFlow));
	}

	private void handleMolecule(MoleculeGraph sourceMainMol) {
		// A null graph, or an empty one with no properties, adds nothing; an empty graph that
		// carries properties is still converted and added.
		if (sourceMainMol == null || (sourceMainMol.isEmpty() && sourceMainMol.properties().size() == 0)) {
			return;
		}

		CclMoleculeConverter cclMoleculeConverter = new CclMoleculeConverter(mediator);
		com.beldetia.noam.model.Molecule convertedNoamMolecule = cclMoleculeConverter
				.convert((Molecule) sourceMainMol);
		mediator.getNoamDocument().addMolecule(convertedNoamMolecule);
	}

	private void handleNoStructure(NoStructure noStructure) {
		com.beldetia.noam.model.Molecule ns = CclMoleculeConverter.createNoStructureMolecule();
		mediator.getNoamDocument().addMolecule(ns);
		// The placeholder's position is kept in the custom display properties, converted from the
		// NoStructure location.
		mediator.getCustomDisplayProperties().setLocation(ns, CclPointConverter.INSTANCE.convert(noStructure.getLocation()));
	}

	private boolean isMarkush(MoleculeGraph moleculeGraph) {
		if (moleculeGraph instanceof RgMolecule) {
			RgMolecule markush = (RgMolecule) moleculeGraph;
			// An RgMolecule with neither R-groups nor R-logic gives false here, so convert later
			// unwraps it to its root.
			return RgMoleculeUtil.hasRgroups(markush) || RgMoleculeUtil.hasRlogic(markush);
		}
		return false;
	}

	private boolean hasMarkushAtom(MoleculeGraph moleculeGraph) {
		return RgMoleculeUtil.hasRAtom(moleculeGraph);
	}

	private void handleMarkush(RgMolecule markush) {
		CclMarkushConverter cclMarkushConverter = new CclMarkushConverter(mediator);
		mediator.getNoamDocument().addMarkushStructure(cclMarkushConverter.convert(markush));
	}

	private void handleMarkushAtom(Molecule markush) {
		// The wrapper receives only the converted scaffold; no R-group definitions are added to
		// it.
		MarkushStructure convertedNoamMarkush = DefaultComponentFactory.INSTANCE.createEmptyMarkushStructure("rg");
		com.beldetia.noam.model.Molecule scaffold = new CclMoleculeConverter(mediator).convert(markush);
		convertedNoamMarkush.setScaffold(scaffold);
		mediator.getNoamDocument().addMarkushStructure(convertedNoamMarkush);
	}

	private void handleReaction(MoleculeGraph sourceMainMol) {
		RxnMolecule reaction = (RxnMolecule) sourceMainMol;
		CclReactionConverter cclReactionConverter = new CclReactionConverter(mediator);
		mediator.getNoamDocument().addReaction(cclReactionConverter.convert(reaction));
	}

	private void convertGraphicalElements() {
		CclGraphicalObjectsConverter cclGraphicalObjectsConverter = new CclGraphicalObjectsConverter(mediator);
		mediator.getCclDocument().getAllObjects().forEach(mObject -> {
			final Optional<GraphicalElement> graphicalElementOpt;
			if (mObject instanceof MBracket) {
				// A bracket the mediator already knows is added as its stored bracket only when it
				// has no group; with a group it is skipped. Brackets the mediator does not know go
				// through the generic converter.
				Optional<CclConverterMediator.BracketInfo> bracketInfoOpt = mediator.get((MBracket) mObject);
				if (bracketInfoOpt.isPresent()) {
					graphicalElementOpt = bracketInfoOpt.get().group == null ? Optional.of(bracketInfoOpt.get().getBracket()) : Optional.empty();
				} else {
					graphicalElementOpt = cclGraphicalObjectsConverter.toGraphicalElement(mObject);
				}
			} else {
				graphicalElementOpt = cclGraphicalObjectsConverter.toGraphicalElement(mObject);
			}
			// Objects for which the converter returns empty are not added.
			graphicalElementOpt.ifPresent(mediator.getNoamDocument()::addGraphicalElement);
		});
	}

	private void convertInputFormat() {
		AtomDisplayProperties atomProps = mediator.getNoamDocument().getDisplayProperties().getAtomDisplayProperties();
		String inputFormat = mediator.getCclDocument().getInputFormat();
		// Without an input format the peptide setting keeps its current value.
		if(inputFormat == null){
			return;
		}
		// "peptide:1" is tested first, so a format containing both markers gives ONE_LETTER; a
		// later peptideDisplayType GUI property can still overwrite this.
		if(mediator.getCclDocument().getInputFormat().contains("peptide:1")){
			atomProps.setPeptide(DisplayPeptide.ONE_LETTER);
		} else if(mediator.getCclDocument().getInputFormat().contains("peptide:3")){
			atomProps.setPeptide(DisplayPeptide.THREE_LETTER);
		}
	}

	private void convertGUIDisplayProperties() {
		DisplayProperties noamProps = mediator.getNoamDocument().getDisplayProperties();
		MPropertyContainer cclProps = mediator.getCclDocument().getGUIPropertyContainer();

		if (cclProps == null) {
			// With no GUI container, only STYLED_DOCUMENT_WITH_DEFAULTS goes on: it sets an empty
			// container on the source document, so no property matches and the target keeps its
			// own values.
			if (ExportFlavor.STYLED_DOCUMENT_WITH_DEFAULTS != flavor) {
				return;
			}
			cclProps = new MPropertyContainer();
			mediator.getCclDocument().setGUIPropertyContainer(cclProps);
		}

		// Each value is cast to the expected type, so a property stored with another type throws
		// ClassCastException; only properties that are present overwrite target values.
		getProp(cclProps, "saveproperties").map(MProp::getPropValue).ifPresent(v -> noamProps.setSaveProperties((Boolean) v));
		getProp(cclProps, "scale").map(MProp::getPropValue).ifPresent(v -> noamProps.setScale((Double) v));

		convertAtomGUIDisplayProperties(cclProps, noamProps.getAtomDisplayProperties());
		convertBondGUIDisplayProperties(cclProps, noamProps.getBondDisplayProperties());
		convertMoleculeGUIDisplayProperties(cclProps, noamProps.getMoleculeDisplayProperties());
	}

	private Optional<MProp> getProp(MPropertyContainer gui, String propertyName) {
		// A missing key gives an empty Optional, which leaves the matching target setting
		// untouched.
		return Optional.ofNullable(gui.get(propertyName));
	}

	private void convertBondGUIDisplayProperties(MPropertyContainer cclProps, BondDisplayProperties bondProps) {
		getProp(cclProps, "aminoAcidBondColoringEnabled").map(MProp::getPropValue).ifPresent(v -> bondProps.setAminoAcidBondColoringEnabled((Boolean) v));
		getProp(cclProps, "bondLength").map(MProp::getPropValue).ifPresent(v -> bondProps.setBondLength((Double) v));
		getProp(cclProps, "boldBondWidth").map(MProp::getPropValue).ifPresent(v -> bondProps.setBoldBondWidth((Double) v));

		// Bond spacing goes through the angstrom converter, while hash spacing and the two
		// thicknesses use the length converter; bondLength and boldBondWidth are copied
		// unconverted.
		getProp(cclProps, "bondSpacing").map(MProp::getPropValue).ifPresent(v -> bondProps.setBondSpacing(new CclAngstromToPointConverter().convert(((Double) v))));
		getProp(cclProps, "bondHashSpacing").map(MProp::getPropValue).ifPresent(v -> bondProps.setBondHashSpacing(new CclCcLengthToPointConverter().convert((Double) v)));

		getProp(cclProps, "bondLengthVisible").map(MProp::getPropValue).ifPresent(v -> bondProps.setBondLengthVisible((Boolean) v));

		getProp(cclProps, "wireThickness").map(MProp::getPropValue).ifPresent(v -> bondProps.setWireThickness(new CclCcLengthToPointConverter().convert((Double) v)));
		getProp(cclProps, "stickThickness").map(MProp::getPropValue).ifPresent(v -> bondProps.setStickThickness(new CclCcLengthToPointConverter().convert((Double) v)));

		getProp(cclProps, "anybond").map(MProp::getPropValue).ifPresent(v -> bondProps.setAnyBond(convertBondStyle((String) v)));
		getProp(cclProps, "sketchAnyBond").map(MProp::getPropValue).ifPresent(v -> bondProps.setSketchAnyBond(convertBondStyle((String) v)));
		getProp(cclProps, "viewAnyBond").map(MProp::getPropValue).ifPresent(v -> bondProps.setViewAnyBond(convertBondStyle((String) v)));

		getProp(cclProps, "coordinateBondStyle").map(MProp::getPropValue).ifPresent(v -> bondProps.setCoordinateBondStyle(convertBondStyle((String) v)));
		getProp(cclProps, "coordinateBondStyleAtMulticenter").map(MProp::getPropValue).ifPresent(v -> bondProps.setCoordinateBondStyleAtMulticenter(convertBondStyle((String) v)));

		getProp(cclProps, "downWedge").map(MProp::getPropValue).ifPresent(v -> bondProps.setDownWedge(new DownWedgeConverter().convert((String) v)));
	}

	private BondStyle convertBondStyle(String style) {
		return new BondStyleConverter().convert(style);
	}

	private void convertAtomGUIDisplayProperties(MPropertyContainer cclProps, AtomDisplayProperties atomProps) {
		// The Integer is unboxed for addAtomNumbering, so a null property value would throw.
		getProp(cclProps,"atomNumberingType").map(MProp::getPropValue).ifPresent(v -> addAtomNumbering((Integer) v , atomProps));
		getProp(cclProps, "atomPropertiesVisible").map(MProp::getPropValue).ifPresent(v -> atomProps.setAtomPropertiesVisible((Boolean) v));
		getProp(cclProps, "atomMappingVisible").map(MProp::getPropValue).ifPresent(v -> atomProps.setAtomMappingVisible((Boolean) v));

		getProp(cclProps, "lonePairsAutoCalc").map(MProp::getPropValue).ifPresent(v -> atomProps.setCalculateLonePairs((Boolean) v));
		getProp(cclProps, "lonePairsVisible").map(MProp::getPropValue).ifPresent(v -> atomProps.setLonePairsVisible((Boolean) v));
		getProp(cclProps, "lonePairsAsLine").map(MProp::getPropValue).ifPresent(v -> atomProps.setLonePairsAsLine((Boolean) v));

		getProp(cclProps, "peptideDisplayType").map(MProp::getPropValue).map(value -> new CclDisplayPeptideConverter().convert((String) value)).ifPresent(atomProps::setPeptide);
		// true gives CIRCLED and false gives PLAIN.
		getProp(cclProps, "chargeWithCircle").map(MProp::getPropValue).ifPresent(v -> atomProps.setCharge(((boolean) v) ? DisplayCharge.CIRCLED : DisplayCharge.PLAIN));
		getProp(cclProps, "atomFont").map(MProp::getPropValue).ifPresent(v -> atomProps.setLabelFont(new NoamFont((String) v)));
	}

	private void convertMoleculeGUIDisplayProperties(MPropertyContainer cclProps, MoleculeDisplayProperties moleculeProps) {
		getProp(cclProps, "chiralitySupport").map(MProp::getPropValue).map(value -> new CclRsVisibilityConverter().convert((Integer) value)).ifPresent(moleculeProps::setRsVisible);


		// Both values are needed together, joined as "implicitH carbonVisibility"; if only
		// sketchCarbonVisibility is set, the string becomes "heteroterm " followed by that value,
		// and if only sketchImplicitH is set, its value is followed by " inchain".
		Optional<String> optCarbonVisibility = getProp(cclProps, "sketchCarbonVisibility").map(MProp::getPropValue).map(String.class::cast);
		Optional<String> optImplicitH = getProp(cclProps, "sketchImplicitH").map(MProp::getPropValue).map(String.class::cast);
		// If neither property exists, the structure display is left as it was.
		if (optCarbonVisibility.isPresent() || optImplicitH.isPresent()) {
			String carbonVisibility = optCarbonVisibility.orElse("inchain");
			String implicitH = optImplicitH.orElse("heteroterm");
			moleculeProps.setStructureDisplay(new CclStructureDisplayConverter().convert(implicitH + " "+ carbonVisibility));
		}

		getProp(cclProps, "absLabelVisible").map(MProp::getPropValue).ifPresent(v -> moleculeProps.setChiralLabelVisible((boolean)v));
	}

	private void addAtomNumbering(int atomNumberType, AtomDisplayProperties atomProps) {
		AtomNumberingAlgorithm algorithm = new CclAtomNumberingAlgorithmConverter().convert(atomNumberType);
		DefaultAtomNumbering atomNumbering = new DefaultAtomNumbering();
		atomNumbering.setAlgorithm(algorithm);
		// Only OFF also hides the numbering; other algorithms keep the visibility
		// DefaultAtomNumbering starts with.
		if (algorithm.equals(AtomNumberingAlgorithm.OFF)) {
			atomNumbering.setVisibility(AtomNumberingVisibility.HIDDEN);
		}
		atomProps.setAtomNumbering(atomNumbering);
	}
}
