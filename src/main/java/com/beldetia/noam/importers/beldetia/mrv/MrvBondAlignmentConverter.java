/*
 * Maps a bond alignment name case-insensitively: "align_left" gives LEFT, "ALIGN_RIGHT" gives
 * RIGHT, and any other text, including empty, gives CENTER; null throws NullPointerException.
 */
package com.beldetia.noam.importers.beldetia.mrv;

import com.beldetia.noam.model.display.BondAlignment;
import com.beldetia.noam.tools.model.builders.converters.BondAlignmentConverter;

import java.util.Objects;

class MrvBondAlignmentConverter implements BondAlignmentConverter{

    @Override
    public BondAlignment convert(String bondAlignment) {
        return switch (Objects.requireNonNull(bondAlignment).toUpperCase()) {
            case "ALIGN_LEFT" -> BondAlignment.LEFT;
            case "ALIGN_RIGHT" -> BondAlignment.RIGHT;
            default -> BondAlignment.CENTER;
        };
    }
}
