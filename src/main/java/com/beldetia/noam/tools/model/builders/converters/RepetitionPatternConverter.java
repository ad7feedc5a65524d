/*
 * Single-method contract turning a type string into a RepetitionPattern.
 */
package com.beldetia.noam.tools.model.builders.converters;

import com.beldetia.noam.model.RepetitionPattern;

@FunctionalInterface
public interface RepetitionPatternConverter {
    RepetitionPattern convert(String type);
}
