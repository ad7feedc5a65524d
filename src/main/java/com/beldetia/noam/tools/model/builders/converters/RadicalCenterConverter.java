/*
 * Single-method contract turning an ID string into a RadicalCenter.
 */
package com.beldetia.noam.tools.model.builders.converters;

import com.beldetia.noam.model.RadicalCenter;

@FunctionalInterface
public interface RadicalCenterConverter {
  RadicalCenter convert(String id);
}
