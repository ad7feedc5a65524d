/*
 * Parses a topology from text once through the context's converter factory and writes it into the
 * query object of each configured bond.
 */
package com.beldetia.noam.tools.model.builders.configurators.bond;

import com.beldetia.noam.model.BondLike;
import com.beldetia.noam.model.bondquery.Topology;
import com.beldetia.noam.tools.model.builders.BuilderContext;

public class TopologyConfigurator implements BondConfigurator {

	private final Topology value;

	public TopologyConfigurator(BuilderContext builderContext, String s) {
		value = builderContext.getConverterFactory().getTopologyConverter().convert(s);
	}

	@Override
	public void configure(BondLike subject) {
		subject.getQueries().setTopology(value);
	}
}
