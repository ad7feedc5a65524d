/*
 * Implements the arrow-ending alignment converter interface for this package; convert maps no
 * value and throws UnsupportedOperationException for every input.
 */
package com.beldetia.noam.importers.beldetia.mrv;

import com.beldetia.noam.model.graphical.ArrowEndingStyle;
import com.beldetia.noam.tools.model.builders.converters.ArrowEndingAlignmentConverter;

class MrvArrowEndingAlignmentConverter implements ArrowEndingAlignmentConverter{

    @Override
    public ArrowEndingStyle.Alignment convert(String value) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
