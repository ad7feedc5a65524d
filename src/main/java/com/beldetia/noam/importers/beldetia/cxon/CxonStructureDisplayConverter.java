/*
 * Resolves a structure-display name to StructureDisplay by upper-casing it and calling valueOf.
 * Case is ignored, null fails immediately, and unknown names throw IllegalArgumentException.
 */
package com.beldetia.noam.importers.beldetia.cxon;

import com.beldetia.noam.model.display.StructureDisplay;
import com.beldetia.noam.tools.model.builders.converters.StructureDisplayConverter;

import java.util.Objects;

class CxonStructureDisplayConverter implements StructureDisplayConverter {

    @Override
    public StructureDisplay convert(String structureDisplay) {
        var value = Objects.requireNonNull(structureDisplay).toUpperCase();
        return StructureDisplay.valueOf(value);
    }

}
