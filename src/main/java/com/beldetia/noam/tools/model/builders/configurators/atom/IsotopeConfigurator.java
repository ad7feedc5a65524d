package com.beldetia.noam.tools.model.builders.configurators.atom;

import com.beldetia.noam.model.Atom;

/**
 * Sets the relative atomic mass of an atom
 */
public class IsotopeConfigurator implements AtomConfigurator {

	private int value;

	/**
	 * Any integer is stored; no range check is made on the mass value here.
	 */
	public IsotopeConfigurator(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	@Override
	public void configure(Atom subject) {
		subject.setIsotope(value);
	}
}
