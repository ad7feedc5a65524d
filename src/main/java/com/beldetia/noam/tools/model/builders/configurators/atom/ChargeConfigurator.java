/*
 * Writes a fixed integer charge onto each configured atom; negative, zero and positive values all
 * pass straight through.
 */
package com.beldetia.noam.tools.model.builders.configurators.atom;

import com.beldetia.noam.model.Atom;

public class ChargeConfigurator implements AtomConfigurator {

	private final int value;

	public ChargeConfigurator(int value) {
		this.value = value;
	}

	@Override
	public void configure(Atom subject) {
		subject.setCharge(value);
	}
}
