/*
 * Attaches one stored set of atom queries to every atom it configures, passing the same reference
 * each time.
 */
package com.beldetia.noam.tools.model.builders.configurators.atom;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.atomquery.AtomQueries;

public class AtomQueryConfigurator implements AtomConfigurator {

	private AtomQueries queries;

	public AtomQueryConfigurator(AtomQueries queries) {
		this.queries = queries;
	}

	@Override
	public void configure(Atom subject) {
		subject.setQueries(queries);
	}

}
