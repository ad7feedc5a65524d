/*
 * Sets a fixed R-group reference id on each atom it configures.
 */
package com.beldetia.noam.tools.model.builders.configurators.atom;

import com.beldetia.noam.model.Atom;

public class RGroupReferenceConfigurator implements AtomConfigurator {

	private final String value;

	public RGroupReferenceConfigurator(String value) {
		// Null and whitespace-only ids both fail with IllegalArgumentException, so configure
		// always passes non-blank text.
		if (value == null || value.isBlank()) {
			throw new IllegalArgumentException("Reference id cannot be null or blank");
		}
		this.value = value;
	}

	@Override
	public void configure(Atom subject) {
		subject.setRGroupRef(value);
	}
}
