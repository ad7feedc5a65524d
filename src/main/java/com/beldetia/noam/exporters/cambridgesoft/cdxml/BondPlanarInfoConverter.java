/*
 * Maps a bond type to its wedge-style Display value: UP, DOWN and UP_OR_DOWN have one, and every
 * other type gives empty.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.BondType;

import java.util.Optional;

class BondPlanarInfoConverter {

    Optional<String> convert(BondType bondType) {
        return switch (bondType) {
            case UP -> Optional.of("WedgeBegin");
            case DOWN -> Optional.of("WedgedHashBegin");
            case UP_OR_DOWN -> Optional.of("Wavy");
            default -> Optional.empty();
        };
    }
}
