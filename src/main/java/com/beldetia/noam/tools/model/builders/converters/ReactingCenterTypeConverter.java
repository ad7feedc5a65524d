/*
 * Single-method contract turning a name into a ReactingCenterType, so a lambda can implement it.
 */
package com.beldetia.noam.tools.model.builders.converters;

import com.beldetia.noam.model.bondquery.ReactingCenterType;

@FunctionalInterface
public interface ReactingCenterTypeConverter {
  ReactingCenterType convert(String name);
}
