/*
 * Gathers a name and molecule reference IDs, then on build makes an RDefinition whose alternatives
 * are those molecules and stores it so other builders can fetch it from storage. get() returns
 * null until build() has run.
 */
package com.beldetia.noam.tools.model.builders;

import com.beldetia.noam.model.MarkushRole;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.markush.RDefinition;
import com.beldetia.noam.tools.model.builders.storage.BuilderStorage;

import java.util.ArrayList;
import java.util.List;

public class RDefinitionBuilder implements Builder<RDefinition> {

	private final BuilderContext context;
	private RDefinition result;
	private String name;
	private final List<String> alternativeIds = new ArrayList<>();

	public RDefinitionBuilder(BuilderContext context) {
		this.context = context;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void addAlternativeId(String id) {
		this.alternativeIds.add(id);
	}

	RDefinition get() {
		return result;
	}

	/**
	 * Each ID must already resolve to a stored Molecule. Alternatives are added in the order the
	 * IDs were added, and each molecule is taken out of the document so it exists only as an
	 * alternative.
	 */
	RDefinition build() {
		BuilderStorage storage = context.getStorage();
		RDefinition def = new RDefinition(name);
		alternativeIds.forEach(id -> {
			Molecule structure = storage.getElement(id, Molecule.class);
			structure.setMarkushRole(MarkushRole.RDEFINITION_COMPONENT);
			def.addAlternative(structure);
			context.getDocument().removeMolecule(structure);
		});
		this.result = def;
		storage.storeRDefinition(def);
		return def;
	}

}
