package com.beldetia.noam.tools.model.builders.configurators.atom;

import com.beldetia.noam.model.Atom;

/**
 * Mapping configurator sets an atom attribute for atom mapping in chemical reactions
 */
public class MappingConfigurator implements AtomConfigurator {

	private int value;

	/**
	 * Any integer is stored and passed to the atom as its map number, unchecked.
	 */
	public MappingConfigurator(int value) {
		this.value = value;
	}

	@Override
	public void configure(Atom subject) {
		subject.setAtomMap(value);
	}
}
