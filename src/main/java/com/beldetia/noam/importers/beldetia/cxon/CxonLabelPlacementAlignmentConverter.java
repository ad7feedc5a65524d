/*
 * Maps an alignment name to LabelPlacement.Alignment by upper-casing it and calling valueOf; null
 * throws NullPointerException and unknown names IllegalArgumentException.
 */
package com.beldetia.noam.importers.beldetia.cxon;

import com.beldetia.noam.model.display.LabelPlacement;
import com.beldetia.noam.tools.model.builders.converters.LabelPlacementAlignmentConverter;

import java.util.Objects;

class CxonLabelPlacementAlignmentConverter implements LabelPlacementAlignmentConverter {

    @Override
    public LabelPlacement.Alignment convert(String alignment) {
        String la = Objects.requireNonNull(alignment).toUpperCase();

        return LabelPlacement.Alignment.valueOf(la);
    }

}
