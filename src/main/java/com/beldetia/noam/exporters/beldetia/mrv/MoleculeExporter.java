/*
 * Writes one molecule element: title, molID and an optional absStereo attribute, then an optional
 * propertyList, the atomArray, and the bondArray. After those come the multicenters of
 * position-variation and complex coordinate bonds, the groups, and the attached data that targets
 * this molecule. Bonds that belong to a contracted group are left out of the bondArray. The
 * special bond lists are sorted by reference ID, so their output order does not depend on the
 * model's list order. The shared context supplies the writer, the document and the index mapping.
 */
package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.ChiralityInterpretation;
import com.beldetia.noam.model.ComplexCoordinateBond;
import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.PositionVariationBond;
import com.beldetia.noam.model.Referenceable;
import com.beldetia.noam.model.display.CustomGroupDisplayProperties;
import com.beldetia.noam.model.extra.ExtraProperties;
import com.beldetia.noam.tools.model.finder.ModelElementFinder;
import com.beldetia.noam.tools.model.finder.MoleculeCollector;

import java.util.Comparator;
import java.util.List;

class MoleculeExporter extends MrvExporterSupport {
	
	private final Molecule molecule;
	private final MrvExporterContext context;
	private final List<PositionVariationBond> positionVariationBonds;
	private final List<ComplexCoordinateBond> complexCoordinateBonds;
	private final List<Bond> expandedOnlyGroupBonds;
	
	MoleculeExporter(Molecule molecule, MrvExporterContext context) {
		super(context.getWriter());
		this.molecule = molecule;
		this.context = context;
		positionVariationBonds = molecule
			.getPositionVariationBonds()
			.stream()
			.sorted(Comparator.comparing(Referenceable::getReferenceId))
			.toList();
		
		complexCoordinateBonds = molecule
			.getComplexCoordinateBonds()
			.stream()
			.sorted(Comparator.comparing(Referenceable::getReferenceId))
			.toList();
		
		// Computed once, using the custom display properties as they stand when the exporter is
		// constructed.
		expandedOnlyGroupBonds = getExpandedOnlyGroupBonds();
	}
	
	@Override
	public void export() {
		beginElement("molecule");
		molecule.getName().ifPresent(name -> appendAttributeWithSpace("title", name));
		appendAttributeWithSpace("molID", molecule.getReferenceId());
		appendAbsStereo();
		endElement();
		increaseIndentLevel();
		appendExtraProperties();
		
		// The returned indices are discarded. The calls are made only for their effect on the
		// context's bond re-indexer, in bondArray order, and they run before the atom array is
		// written.
		expandedOnlyGroupBonds.forEach(b -> context.getBondIndex(b.getReferenceId()));
		appendAtomArray();
		appendBondArray();
		// Multicenter entries come after the bondArray and before the groups.
		positionVariationBonds.forEach(bond -> new PositionVariationBondExporter(context, bond).exportMultiCenters());
		complexCoordinateBonds.forEach(bond -> new ComplexCoordinateBondExporter(context, bond).exportMultiCenters());
		appendGroups();
		// Only the attached data whose targets are in this molecule is written inside it.
		appendDataSGroup();
		
		decreaseIndentLevel();
		closeElement();
	}
	
	/**
	 * Data is kept if any of its target IDs matches an atom, bond or group of this molecule. Data
	 * with no targets is never written here, and data whose targets span several molecules is
	 * written in each of them.
	 */
	private void appendDataSGroup() {
		var finder = new ModelElementFinder();
		context
			.getDocument()
			.getAttachedData()
			.stream()
			.filter(data -> data.getTarget().stream().map(Referenceable::getReferenceId).anyMatch(id ->
				finder.findAtom(molecule, id).isPresent() || finder.findBond(molecule, id).isPresent()
					|| finder.findGroup(molecule, id).isPresent()))
			.map(data -> new AttachedDataExporter(data, context, writer))
			.forEach(AttachedDataExporter::export);
	}
	
	private void appendAbsStereo() {
		// Any interpretation other than ABSOLUTE leaves the attribute out.
		if (molecule.getChiralityInterpretation() == ChiralityInterpretation.ABSOLUTE) {
			appendAttributeWithSpace("absStereo", "true");
		}
	}
	
	private void appendExtraProperties() {
		ExtraProperties extraProperties = context.getExtraProperties(molecule);
		
		// No propertyList is written when there are no extra properties.
		if (!extraProperties.isEmpty()) {
			new MoleculeExtraPropertiesExporter(
				writer,
				molecule,
				extraProperties
			).export();
		}
	}
	
	private void appendBondArray() {
		beginElement("bondArray");
		
		boolean emptyBondArray = positionVariationBonds.isEmpty()
			&& complexCoordinateBonds.isEmpty()
			&& expandedOnlyGroupBonds.isEmpty();
		
		// Self-closed only when all three bond lists are empty.
		if (emptyBondArray) {
			selfCloseElement();
		} else {
			endElement();
			increaseIndentLevel();
			
			// One finder is shared by every ordinary bond exporter in this array.
			var finder = new ReplacerAtomFinder(
				molecule,
				context.getCustomDisplayProperties(),
				new MoleculeCollector(context.getDocument())
			);
			
			expandedOnlyGroupBonds.forEach(bond -> {
				var bondExporterContext = new BondExporterContext(
					context,
					bond,
					finder
				);
				new BondLikeExporter<>(bondExporterContext).export();
			});
			// Inside the bondArray, ordinary bonds come first, then position-variation bonds, then
			// complex coordinate bonds.
			positionVariationBonds.forEach(bond -> new PositionVariationBondExporter(context, bond).exportBond());
			complexCoordinateBonds.forEach(bond -> new ComplexCoordinateBondExporter(context, bond).exportBond());
			
			decreaseIndentLevel();
			closeElement();
		}
	}
	
	private List<Bond> getExpandedOnlyGroupBonds() {
		return molecule
			.getBonds()
			.stream()
			.filter(bond -> !isInAnyContractedGroup(bond))
			.toList();
	}
	
	
	/**
	 * True only when some group both contains the bond and is marked contracted in its custom
	 * display properties. Groups with no display properties or no contracted flag count as
	 * expanded, and a null group list gives false.
	 */
	boolean isInAnyContractedGroup(Bond bond) {
		List<Group> groups = molecule.getGroups();
		
		if (groups == null) {
			return false;
		}
		
		return groups.stream().anyMatch(
			group ->
				group.getBonds().contains(bond) && context.getCustomDisplayProperties().getDisplayProperties(group)
					.flatMap(CustomGroupDisplayProperties::getContracted)
					.orElse(false)
		);
	}
	
	private void appendAtomArray() {
		beginElement("atomArray");
		
		// A molecule with no atoms gets a self-closed atomArray. Otherwise the atoms are followed
		// by the multicenter atoms of the position-variation bonds, then those of the complex
		// coordinate bonds.
		if (molecule.getAtoms().findAny().isEmpty()) {
			selfCloseElement();
		} else {
			endElement();
			increaseIndentLevel();
			molecule.getAtoms().forEach(atom -> new AtomExporter(molecule, atom, context).export());
			
			positionVariationBonds.forEach(
				bond -> new PositionVariationBondExporter(context, bond).exportMultiCenterAtoms()
			);
			complexCoordinateBonds.forEach(
				bond -> new ComplexCoordinateBondExporter(context, bond).exportMultiCenterAtoms()
			);
			
			decreaseIndentLevel();
			closeElement();
		}
	}
	
	private void appendGroups() {
		molecule.getGroups().forEach(group -> new GroupExporter(group, context).export());
	}
	
}
