/*
 * Converts a highlight setting to PositionVariationHighlight, upper-casing the text and falling
 * back to ON_ALL.
 */
package com.beldetia.noam.importers.beldetia.cxon;

import com.beldetia.noam.model.display.PositionVariationHighlight;
import com.beldetia.noam.tools.model.builders.converters.PositionVariationHighlightConverter;

public class CxonPositionVariationHighlightConverter implements PositionVariationHighlightConverter {

    @Override
    public PositionVariationHighlight convert(String value) {
        if (value == null) {
            return PositionVariationHighlight.ON_ALL;
        }

        // Catches Throwable, so an unknown name or any other failure during the lookup also yields
        // ON_ALL; the method never throws.
        try {
            return PositionVariationHighlight.valueOf(value.toUpperCase());
        } catch (Throwable t) {
            return PositionVariationHighlight.ON_ALL;
        }
    }

}
