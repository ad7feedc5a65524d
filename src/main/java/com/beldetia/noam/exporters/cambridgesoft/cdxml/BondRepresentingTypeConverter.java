/*
 * Maps a bond type to its Order value; only DOUBLE, TRIPLE, AROMATIC and COORDINATE have one, so
 * other types write no Order.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.BondType;

import java.util.Optional;

class BondRepresentingTypeConverter {

    Optional<String> convert(BondType bondType) {
        return switch (bondType) {
            case DOUBLE -> Optional.of("2");
            case TRIPLE -> Optional.of("3");
            case AROMATIC -> Optional.of("1.5");
            case COORDINATE -> Optional.of("dative");
            default -> Optional.empty();
        };
    }
}
