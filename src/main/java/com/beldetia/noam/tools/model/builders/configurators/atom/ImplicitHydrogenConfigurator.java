/*
 * Sets a fixed implicit hydrogen count on each configured atom.
 */
package com.beldetia.noam.tools.model.builders.configurators.atom;

import com.beldetia.noam.model.Atom;

public class ImplicitHydrogenConfigurator implements AtomConfigurator {

	private final int value;

	public ImplicitHydrogenConfigurator(int value) {
		// Negative counts are rejected at construction, so configure only ever sets zero or more.
		if (value < 0) {
			throw new IllegalArgumentException("Implicit H count must be >= 0");
		}
		this.value = value;
	}

	@Override
	public void configure(Atom subject) {
		subject.setImplicitHydrogenCount(value);
	}
}
