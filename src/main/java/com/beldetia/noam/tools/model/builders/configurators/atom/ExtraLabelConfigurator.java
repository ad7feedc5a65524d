/*
 * Sets one stored extra label on each configured atom; unlike the alias, this text is not checked.
 */
package com.beldetia.noam.tools.model.builders.configurators.atom;

import com.beldetia.noam.model.Atom;

public class ExtraLabelConfigurator implements AtomConfigurator {

	private String value;

	public ExtraLabelConfigurator(String value) {
		this.value = value;
	}

	@Override
	public void configure(Atom subject) {
		subject.setExtraLabel(value);
	}
}
