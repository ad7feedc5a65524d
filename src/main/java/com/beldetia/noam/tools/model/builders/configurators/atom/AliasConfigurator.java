/*
 * Holds a checked alias and writes it onto each atom it configures.
 */
package com.beldetia.noam.tools.model.builders.configurators.atom;

import com.beldetia.noam.model.Atom;

import java.util.Objects;

public class AliasConfigurator implements AtomConfigurator {

	private final String value;

	public AliasConfigurator(String value) {
		// Null fails with NullPointerException and blank or whitespace-only text fails with
		// IllegalArgumentException, so configure never sets an empty alias.
		Objects.requireNonNull(value);
		if (value.isBlank()) {
			throw new IllegalArgumentException("Alias cannot be blank");
		}
		this.value = value;
	}

	@Override
	public void configure(Atom subject) {
		subject.setAlias(value);
	}
}
