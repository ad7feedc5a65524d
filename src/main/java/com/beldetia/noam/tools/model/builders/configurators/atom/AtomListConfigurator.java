/*
 * Passes one stored atom list to every atom it configures, so all of them receive the same
 * reference.
 */
package com.beldetia.noam.tools.model.builders.configurators.atom;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.AtomList;

public class AtomListConfigurator implements AtomConfigurator {

	private AtomList list;

	public AtomListConfigurator(AtomList list) {
		this.list = list;
	}

	@Override
	public void configure(Atom subject) {
		subject.setAtomList(list);
	}
}
