/*
 * Resolves a topology name to Topology by upper-casing it and calling valueOf. Null fails early,
 * and unknown names throw IllegalArgumentException.
 */
package com.beldetia.noam.importers.beldetia.cxon;

import com.beldetia.noam.model.bondquery.Topology;
import com.beldetia.noam.tools.model.builders.converters.TopologyConverter;

import java.util.Objects;

class CxonTopologyConverter implements TopologyConverter {

    @Override
    public Topology convert(String topology) {
        var value = Objects.requireNonNull(topology).toUpperCase();
        return Topology.valueOf(value);
    }

}
