/*
 * Implements the arrow-ending type converter interface for this package; convert returns null for
 * every input.
 */
package com.beldetia.noam.importers.beldetia.mrv;

import com.beldetia.noam.model.graphical.ArrowEndingStyle;
import com.beldetia.noam.tools.model.builders.converters.ArrowEndingTypeConverter;

class MrvArrowEndingTypeConverter implements ArrowEndingTypeConverter{
    @Override
    public ArrowEndingStyle.Type convert(String arrowType) {
        return null;
    }
}
