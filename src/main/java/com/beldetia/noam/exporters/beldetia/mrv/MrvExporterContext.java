/*
 * Holds the state shared by the MRV sub-exporters: the document, the current writer, the
 * re-indexers that map reference IDs to output indices, and a numbering of custom bond colors. The
 * constructor scans the bonds of the top-level molecules, of each reaction's reactants, agents and
 * products, and of each Markush scaffold. It numbers each distinct custom bond color from 1 upward
 * in first-seen order, and getBondSetRGB renders that numbering as one string. newInstance and the
 * copy constructor keep the same ReIndexerContext, so indices stay consistent when output goes to
 * a different writer.
 */
package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.exporters.DocumentExporterContext;
import com.beldetia.noam.exporters.writers.DocumentWriter;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.MarkushScaffold;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.Reaction;
import com.beldetia.noam.model.Referenceable;
import com.beldetia.noam.model.display.CustomBondDisplayProperties;
import com.beldetia.noam.model.display.CustomDisplayProperties;
import com.beldetia.noam.model.extra.ExtraProperties;
import com.beldetia.noam.model.graphical.Color;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

class MrvExporterContext extends DocumentExporterContext {
	
	private final ChemicalDocument document;
	private final ReIndexerContext reIndexerContext;
	protected DocumentWriter writer;
	protected CustomDisplayProperties customDisplayProperties;
	/**
	 * Maps each distinct custom bond color to its 1-based number.
	 */
	protected final Map<Color, Integer> bondColorSequence = new HashMap<>();
	
	MrvExporterContext(
		ChemicalDocument document,
		DocumentWriter writer,
		ReIndexerContext reIndexerContext,
		DocumentExporterContext context
	) {
		super(context);
		this.document = document;
		this.writer = writer;
		this.reIndexerContext = reIndexerContext;
		customDisplayProperties = document.getCustomDisplayProperties();
		createBondColorSequence();
	}
	
	MrvExporterContext(MrvExporterContext toCopy) {
		// The copied context also serves as the parent DocumentExporterContext.
		this(toCopy.document, toCopy.writer, toCopy.reIndexerContext, toCopy);
	}
	
	MrvExporterContext newInstance(DocumentWriter writer) {
		return new MrvExporterContext(document, writer, reIndexerContext, this);
	}
	
	private void createBondColorSequence() {
		generateBondColorSequence(document.getMolecules());
		document.getReactions().forEach(this::generateBondColorSequence);
		// Only scaffolds that are a Molecule or a Reaction are scanned; any other scaffold adds no
		// colors.
		document.getMarkushStructures().iterator().forEachRemaining(s -> generateBondColorSequence(s.getScaffold()));
		
	}
	
	private void generateBondColorSequence(List<Molecule> molecules) {
		molecules.forEach(this::generateBondColorSequence);
	}
	
	private void generateBondColorSequence(Molecule molecule) {
		molecule.getBonds().forEach(this::generateBondColorSequenceNumber);
	}
	
	private void generateBondColorSequence(Reaction reaction) {
		generateBondColorSequence(reaction.getReactants());
		generateBondColorSequence(reaction.getAgents());
		generateBondColorSequence(reaction.getProducts());
	}
	
	private void generateBondColorSequence(MarkushScaffold scaffold) {
		if (scaffold instanceof Molecule moleculeScaffold) {
			generateBondColorSequence(moleculeScaffold);
		} else if (scaffold instanceof Reaction reactionScaffold) {
			generateBondColorSequence(reactionScaffold);
		}
	}
	
	private void generateBondColorSequenceNumber(Bond bond) {
		CustomDisplayProperties cbdp = document.getCustomDisplayProperties();
		cbdp.getDisplayProperties(bond)
			.flatMap(CustomBondDisplayProperties::getBondColor)
			.ifPresent(this::generateBondColorSequenceNumber);
	}
	
	private void generateBondColorSequenceNumber(Color color) {
		// A new color gets the current size plus one, and a repeated color keeps its first number;
		// colors A, B, A give A=1 and B=2.
		bondColorSequence.computeIfAbsent(color, k -> bondColorSequence.size() + 1);
	}
	
	/**
	 * Empty when no bond has a custom color. Entries are sorted by number because HashMap order is
	 * arbitrary, and the result has the form 1:hexA,2:hexB.
	 */
	Optional<String> getBondSetRGB() {
		if (bondColorSequence.isEmpty()) {
			return Optional.empty();
		}
		
		var ordered = new ArrayList<>(bondColorSequence.entrySet());
		ordered.sort(Comparator.comparingInt(Map.Entry::getValue));
		var stringBuilder = new StringBuilder();
		ordered.forEach(e -> {
			stringBuilder.append(e.getValue());
			stringBuilder.append(":");
			stringBuilder.append(e.getKey().toHexString());
			stringBuilder.append(",");
		});
		
		//remove extra , from end
		stringBuilder.deleteCharAt(stringBuilder.length() - 1);
		
		return Optional.of(stringBuilder.toString());
	}
	
	public ChemicalDocument getDocument() {
		return document;
	}
	
	public DocumentWriter getWriter() {
		return writer;
	}
	
	/**
	 * These lookups all go through the one ReIndexerContext shared by every context derived from
	 * the same export.
	 */
	String getAtomIndex(String refId) {
		return reIndexerContext.atomReIndexer.getIndexFor(refId);
	}
	
	String getBondIndex(String refId) {
		return reIndexerContext.bondReIndexer.getIndexFor(refId);
	}
	
	String getGroupIndex(String refId) {
		return reIndexerContext.groupReIndexer.getIndexFor(refId);
	}
	
	String getAttachedDataIndex(String refId) {
		return reIndexerContext.attachedDataReIndexer.getIndexFor(refId);
	}
	
	
	ExtraProperties getExtraProperties(Referenceable referencable) {
		return document.getExtraProperties(referencable);
	}
	
	
	CustomDisplayProperties getCustomDisplayProperties() {
		return document.getCustomDisplayProperties();
	}
}
