/*
 * Single-method contract turning a name into a ChiralityInterpretation, so a lambda can implement
 * it.
 */
package com.beldetia.noam.tools.model.builders.converters;

import com.beldetia.noam.model.ChiralityInterpretation;

@FunctionalInterface
public interface ChiralityInterpretationConverter {
    ChiralityInterpretation convert(String name);
}
