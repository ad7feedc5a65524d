/*
 * Maps a line-style name to LineStyle by upper-casing it and calling valueOf; null throws
 * NullPointerException, unknown names IllegalArgumentException.
 */
package com.beldetia.noam.importers.beldetia.cxon;

import com.beldetia.noam.model.graphical.LineStyle;
import com.beldetia.noam.tools.model.builders.converters.LineStyleConverter;

import java.util.Objects;

class CxonLineStyleConverter implements LineStyleConverter {

    @Override
    public LineStyle convert(String lineStyle) {
        String ls = Objects.requireNonNull(lineStyle).toUpperCase();

        return LineStyle.valueOf(ls);
    }

}
