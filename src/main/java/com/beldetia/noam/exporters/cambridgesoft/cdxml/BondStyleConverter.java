/*
 * Maps a custom bond style to its Display value; only BOLD and HASHED map, and other styles give
 * empty.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.display.BondStyle;

import java.util.Optional;

class BondStyleConverter {

    Optional<String> convert(BondStyle bondStyle) {
        return switch (bondStyle) {
            case BOLD -> Optional.of("Bold");
            case HASHED -> Optional.of("Hash");
            default -> Optional.empty();
        };
    }
}
