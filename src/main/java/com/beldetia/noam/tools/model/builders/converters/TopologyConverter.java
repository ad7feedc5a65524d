/*
 * Single-method contract turning a name into a Topology value.
 */
package com.beldetia.noam.tools.model.builders.converters;

import com.beldetia.noam.model.bondquery.Topology;

@FunctionalInterface
public interface TopologyConverter {
  Topology convert(String name);
}
