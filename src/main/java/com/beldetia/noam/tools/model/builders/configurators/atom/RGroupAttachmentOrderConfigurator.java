/*
 * Writes one stored R-group attachment order onto each configured atom; the integer is passed on
 * without any range check.
 */
package com.beldetia.noam.tools.model.builders.configurators.atom;

import com.beldetia.noam.model.Atom;

public class RGroupAttachmentOrderConfigurator implements AtomConfigurator {

	private int value;

	public RGroupAttachmentOrderConfigurator(int value) {
		this.value = value;
	}

	@Override
	public void configure(Atom subject) {
		subject.setRGroupAttachmentOrder(value);
	}
}
