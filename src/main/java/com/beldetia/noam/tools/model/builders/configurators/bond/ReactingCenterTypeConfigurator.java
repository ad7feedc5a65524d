/*
 * Converts text to a reacting center type once, at construction, then stores it in the query part
 * of each configured bond.
 */
package com.beldetia.noam.tools.model.builders.configurators.bond;

import com.beldetia.noam.model.BondLike;
import com.beldetia.noam.model.bondquery.ReactingCenterType;
import com.beldetia.noam.tools.model.builders.BuilderContext;

public class ReactingCenterTypeConfigurator implements BondConfigurator {

	private final ReactingCenterType type;

	public ReactingCenterTypeConfigurator(BuilderContext config, String value) {
		this.type = config.getConverterFactory().getReactingCenterTypeConverter().convert(value);
	}

	@Override
	public void configure(BondLike subject) {
		// The bond's getQueries must return an object, since the type is written there rather than
		// on the bond itself.
		subject.getQueries().setReactingCenterType(type);
	}
}
