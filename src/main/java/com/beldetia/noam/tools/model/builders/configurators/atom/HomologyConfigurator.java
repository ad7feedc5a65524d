/*
 * Assigns one stored homology name to every atom it configures, passing the same value each time
 * without checking it.
 */
package com.beldetia.noam.tools.model.builders.configurators.atom;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.homology.HomologyName;

public class HomologyConfigurator implements AtomConfigurator {

	private HomologyName value;

	public HomologyConfigurator(HomologyName value) {
		this.value = value;
	}

	@Override
	public void configure(Atom subject) {
		subject.setHomology(value);
	}
}
