/*
 * Maps a CDXML line style name, ignoring case, to a model style: Solid and Bold both become SOLID,
 * and Dashed becomes DASHED. Other names return null instead of failing, while a null name throws
 * NullPointerException.
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.model.graphical.LineStyle;
import com.beldetia.noam.tools.model.builders.converters.LineStyleConverter;

import java.util.Objects;

class CdxmlLineStyleConverter implements LineStyleConverter {

    public LineStyle convert(String lineStyle) {
        LineStyle style;
        switch (Objects.requireNonNull(lineStyle).toUpperCase()) {
            case "SOLID":
            case "BOLD":
                style = LineStyle.SOLID;
                break;
            case "DASHED":
                style = LineStyle.DASHED;
                break;
            default:
                style = null;
        }
        return style;
    }

}
