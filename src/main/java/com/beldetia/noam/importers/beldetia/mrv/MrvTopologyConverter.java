/*
 * Converts a bond topology string, in any case, into a Topology value: CHAIN gives IN_CHAIN and
 * RING gives IN_RING.
 */
package com.beldetia.noam.importers.beldetia.mrv;

import com.beldetia.noam.model.bondquery.Topology;
import com.beldetia.noam.tools.model.builders.converters.TopologyConverter;

import java.util.Objects;

class MrvTopologyConverter implements TopologyConverter {
    @Override
    public Topology convert(String topology) {
        // Null fails with a NullPointerException, and any other text throws
        // IllegalArgumentException.
        switch (Objects.requireNonNull(topology).toUpperCase()) {
            case "CHAIN":
                return Topology.IN_CHAIN;
            case "RING":
                return Topology.IN_RING;
            default:
                throw new IllegalArgumentException("Unknown topology: " + topology);
        }
    }
}
