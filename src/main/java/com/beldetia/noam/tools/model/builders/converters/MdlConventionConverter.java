/*
 * Turns a name into an MdlConventionGeneral or an MdlConventionRU through two separate methods,
 * each result wrapped in an Optional that may be empty.
 */
package com.beldetia.noam.tools.model.builders.converters;

import com.beldetia.noam.model.groups.MdlConventionGeneral;
import com.beldetia.noam.model.groups.MdlConventionRU;

import java.util.Optional;

public interface MdlConventionConverter {
  Optional<MdlConventionGeneral> convertGeneral(String name);
  Optional<MdlConventionRU> convertRU(String name);
}
