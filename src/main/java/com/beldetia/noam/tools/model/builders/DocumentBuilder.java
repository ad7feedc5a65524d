/*
 * Collects builders for molecules, Markush structures, reactions, graphical elements, electrons,
 * electron flows, calculation boxes and attached data, plus document customizers and post
 * processors. build() then fills the ChemicalDocument already held by the BuilderContext in a
 * fixed order. First molecules, each after its customizers are attached and followed by a
 * per-molecule stereochemistry step. Then Markush structures, reactions with their customizers,
 * graphical elements, and a document-wide stereochemistry step. Then electrons, electron flows,
 * calculation boxes and data. Document customizers run on the finished content, and post
 * processors run last against the context.
 */
package com.beldetia.noam.tools.model.builders;

import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.graphical.GraphicalElement;
import com.beldetia.noam.tools.model.builders.configurators.document.NoopStereoChemistryConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.document.StereoChemistryConfigurator;
import com.beldetia.noam.tools.model.builders.customizers.document.DocumentCustomizer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class DocumentBuilder {
	private final List<MoleculeBuilder> moleculeBuilders = new LinkedList<>();

	private final List<MarkushBuilder> markushBuilders = new LinkedList<>();

	private final List<ReactionBuilder> reactionBuilders = new LinkedList<>();

	private final List<AbstractGraphicalBuilder<? extends GraphicalElement>> graphicalElementBuilders = new LinkedList<>();

	private final List<AttachedDataBuilder> dataBuilders = new LinkedList<>();

	private final List<ElectronBuilder> electronBuilders = new LinkedList<>();

	private final List<ElectronFlowBuilder> electronFlowBuilders = new LinkedList<>();

	private final List<CalculationBoxBuilder> calculationBoxBuilders = new LinkedList<>();

	private final List<DocumentCustomizer> customizers = new LinkedList<>();

	/**
	 * Defaults to a no-op configurator, so build needs no stereochemistry setup unless one is set.
	 */
	private StereoChemistryConfigurator stereoChemistryConfigurator = NoopStereoChemistryConfigurator.INSTANCE;

	private final BuilderContext builderContext;

	private final List<PostProcessor> postProcessors = new ArrayList<>();

	/**
	 * Fails fast if the context has no document yet, because build writes into that document
	 * rather than creating one.
	 */
	public DocumentBuilder(BuilderContext builderContext) {
		this.builderContext = builderContext;
		if (builderContext.getDocument() == null) {
			throw new IllegalStateException("No document was initialized in the BuilderConfiguration instance.");
		}
	}

	public void add(AbstractGraphicalBuilder<? extends GraphicalElement> graphicalElementBuilder) {
		graphicalElementBuilders.add(graphicalElementBuilder);
	}

	/**
	 * Removes and returns only the first builder with that id; with no match it returns empty and
	 * the list is unchanged.
	 */
	public Optional<AbstractGraphicalBuilder<? extends GraphicalElement>> removeGraphicalElementBuilder(String graphicalId) {
		Optional<AbstractGraphicalBuilder<? extends GraphicalElement>> result = graphicalElementBuilders.stream()
				.filter(builder -> builder.getReferenceId().equals(graphicalId))
				.findFirst();

		result.ifPresent(graphicalElementBuilders::remove);
		return result;
	}

	public void add(MoleculeBuilder moleculeBuilder) {
		moleculeBuilders.add(moleculeBuilder);
	}

	public Optional<MoleculeBuilder> removeMoleculeBuilder(String moleculeRefId) {
		Optional<MoleculeBuilder> result = moleculeBuilders.stream()
				.filter(builder -> moleculeRefId.equals(builder.getReferenceId()))
				.findFirst();

		result.ifPresent(moleculeBuilders::remove);
		return result;
	}

	public void add(MarkushBuilder markushBuilder) {
		markushBuilders.add(markushBuilder);
	}

	public void add(ReactionBuilder reactionBuilder) {
		reactionBuilders.add(reactionBuilder);
	}

	/**
	 * Looks up without removing; the first molecule builder with the id wins.
	 */
	public Optional<MoleculeBuilder> findMoleculeBuilder(String referenceId) {
		return moleculeBuilders.stream().filter(mb -> mb.getReferenceId().equals(referenceId)).findFirst();
	}

	/**
	 * Scans each molecule's atom builders and returns the first molecule that contains an atom
	 * with this id.
	 */
	public Optional<MoleculeBuilder> findMoleculeBuilderByAtom(String atomReferenceId) {
		return moleculeBuilders.stream()
				.filter(mb -> mb.getAtomBuilders().stream().anyMatch(ab -> ab.getReferenceId().equals(atomReferenceId)))
				.findFirst();
	}

	public void add(AttachedDataBuilder attachedDataBuilder) {
		dataBuilders.add(attachedDataBuilder);
	}

	/**
	 * Returns a copy, so callers cannot change the builders that build will use.
	 */
	public List<AttachedDataBuilder> getDataBuilders() {
		return new ArrayList<>(dataBuilders);
	}

	public void add(ElectronBuilder elementBuilder) {
		electronBuilders.add(elementBuilder);
	}

	public void add(ElectronFlowBuilder elementBuilder) {
		electronFlowBuilders.add(elementBuilder);
	}

	public void add(CalculationBoxBuilder calculationBoxBuilder) {
		calculationBoxBuilders.add(calculationBoxBuilder);
	}

	public void add(DocumentCustomizer customizer) {
		customizers.add(customizer);
	}

	public void setStereoChemistryConfigurator(StereoChemistryConfigurator stereoChemistryConfigurator) {
		this.stereoChemistryConfigurator = stereoChemistryConfigurator;
	}

	public void addPostProcessor(PostProcessor postProcessor) {
		Objects.requireNonNull(postProcessor, "post processor cannot be null");
		postProcessors.add(postProcessor);
	}

	/**
	 * Builders in each list run in insertion order, and the returned object is the context's own
	 * document.
	 */
	public ChemicalDocument build() {

		ChemicalDocument document = builderContext.getDocument();

		// Customizers must be attached before build so the molecule builder and its child builders
		// can use them.
		moleculeBuilders.forEach(moleculeBuilder -> {
			builderContext.getCustomizationManager().applyCustomizers(moleculeBuilder);
			Molecule m = moleculeBuilder.build();
			document.addMolecule(m);
			stereoChemistryConfigurator.configureForMolecule(document.getStereoChemistry(), m);
		});

		markushBuilders.forEach(x -> document.addMarkushStructure(x.build()));
		reactionBuilders.forEach(rb -> {
			builderContext.getCustomizationManager().applyCustomizers(rb);
			document.addReaction(rb.build());
		});
		graphicalElementBuilders.forEach(gb -> document.addGraphicalElement(gb.build()));

		// Runs after every molecule, reaction and graphical element is added, so the configurator
		// sees the whole document.
		stereoChemistryConfigurator.configure(document.getStereoChemistry());

		electronBuilders.forEach(x -> document.addElectron(x.build()));
		electronFlowBuilders.forEach(x -> document.addElectronFlow(x.build()));
		calculationBoxBuilders.forEach(x -> document.addCalculationBox(x.build()));
		dataBuilders.forEach(x -> document.addAttachedData(x.build()));

		// Document customizers run after every element is added, so they can adjust display
		// properties for any of them.
		customizers.forEach(x -> x.customize(document, document.getDisplayProperties()));

		// Post processors get the builder context, not the document, and run after all
		// customizers.
		postProcess();

		return document;
	}

	private void postProcess() {
		postProcessors.forEach(p -> p.process(builderContext));
	}
}
