/*
 * Single-method contract turning a name into a PositionVariationHighlight, so a lambda can
 * implement it.
 */
package com.beldetia.noam.tools.model.builders.converters;

import com.beldetia.noam.model.display.PositionVariationHighlight;

@FunctionalInterface
public interface PositionVariationHighlightConverter {
    PositionVariationHighlight convert(String name);
}
