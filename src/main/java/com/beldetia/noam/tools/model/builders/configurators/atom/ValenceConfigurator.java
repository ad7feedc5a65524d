/*
 * Writes a fixed valence number onto each configured atom; unlike the hydrogen count, this value
 * is not range-checked.
 */
package com.beldetia.noam.tools.model.builders.configurators.atom;

import com.beldetia.noam.model.Atom;

/**
 * Sets the valence of an atom
 */
public class ValenceConfigurator implements AtomConfigurator {

	private int value;

	public ValenceConfigurator(int value) {
		this.value = value;
	}

	@Override
	public void configure(Atom subject) {
		subject.setValence(value);
	}
}
