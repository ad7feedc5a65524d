/*
 * Single-method contract turning a name into a DisplayPeptide value.
 */
package com.beldetia.noam.tools.model.builders.converters;

import com.beldetia.noam.model.display.DisplayPeptide;

@FunctionalInterface
public interface DisplayPeptideConverter {
    DisplayPeptide convert(String name);
}
