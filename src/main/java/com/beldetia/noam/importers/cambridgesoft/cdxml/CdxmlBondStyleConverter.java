package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.model.display.BondStyle;
import com.beldetia.noam.tools.model.builders.converters.BondStyleConverter;

import java.util.Objects;

/**
 * CDXML specific implementation of converter that converts a textual representation of a bond style to {@code
 * BondStyle}.
 */
class CdxmlBondStyleConverter implements BondStyleConverter {

    /**
     * Matching is case-insensitive because the input is upper-cased first. A null input throws
     * NullPointerException.
     */
    @Override
    public BondStyle convert(final String bondStyle) {
        final BondStyle style;
        switch (Objects.requireNonNull(bondStyle).toUpperCase()) {
            case "BOLD":
                style = BondStyle.BOLD;
                break;
            case "HASH":
                style = BondStyle.HASHED;
                break;
            default:
                // Any other style gives null rather than an exception, so callers must handle a
                // null result.
                style = null;
                break;
        }
        return style;
    }

}
