/*
 * Maps a CXON reacting-center name to the ReactingCenterType enum. The name is upper-cased first,
 * so case is ignored. A null name fails in requireNonNull, and an unrecognised name throws
 * IllegalArgumentException.
 */
package com.beldetia.noam.importers.beldetia.cxon;

import com.beldetia.noam.model.bondquery.ReactingCenterType;
import com.beldetia.noam.tools.model.builders.converters.ReactingCenterTypeConverter;

import java.util.Objects;

class CxonReactingCenterTypeConverter implements ReactingCenterTypeConverter {

    @Override
    public ReactingCenterType convert(String reactingCenterType) {
        var value = Objects.requireNonNull(reactingCenterType).toUpperCase();

        return switch (value) {
            // Both the full name and the short form CENTER resolve to the same constant.
            case "REACTING_CENTER", "CENTER" -> ReactingCenterType.REACTING_CENTER;
            case "MAKE_AND_CHANGE" -> ReactingCenterType.MAKE_AND_CHANGE;
            case "MAKE_OR_BREAK" -> ReactingCenterType.MAKE_OR_BREAK;
            case "CHANGE" -> ReactingCenterType.CHANGE;
            case "NOT_CENTER" -> ReactingCenterType.NOT_CENTER;
            case "NO_CHANGE" -> ReactingCenterType.NO_CHANGE;
            default -> throw new IllegalArgumentException("Unsupported reacting center type: " + reactingCenterType);
        };
    }
}
