/*
 * Turns a name into a Polymerization, wrapped in an Optional that may be empty.
 */
package com.beldetia.noam.tools.model.builders.converters;

import com.beldetia.noam.model.groups.Polymerization;

import java.util.Optional;

public interface PolymerizationConverter {
  Optional<Polymerization> convert(String name);
}
