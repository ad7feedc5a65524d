/*
 * Maps a bond alignment to its DoublePosition text, returning empty for null so callers can chain
 * it with flatMap.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.display.BondAlignment;

import java.util.Optional;

class BondAlignmentConverter {

    Optional<String> convert(BondAlignment bondAlignment) {
        if (null == bondAlignment) {
            return Optional.empty();
        }
        return switch (bondAlignment) {
            case LEFT -> Optional.of("Left");
            case RIGHT -> Optional.of("Right");
            case CENTER -> Optional.of("Center");
        };
    }

}
