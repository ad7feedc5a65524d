/*
 * Turns an MRV numeric reacting-center code into a ReactingCenterType, treating any unlisted code
 * as not a center.
 */
package com.beldetia.noam.importers.beldetia.mrv;

import com.beldetia.noam.model.bondquery.ReactingCenterType;
import com.beldetia.noam.tools.model.builders.converters.ReactingCenterTypeConverter;

import java.util.Objects;

class MrvReactingCenterTypeConverter implements ReactingCenterTypeConverter {

    public ReactingCenterType convert(String reactingCenterType) {
        // Upper-casing leaves digits unchanged, so the string must match exactly; ' 4' or '04'
        // fall to NOT_CENTER.
        String value = Objects.requireNonNull(reactingCenterType).toUpperCase();

        ReactingCenterType type;
        switch (value) {
            // Codes are matched as text, not combined as bits: '12' has its own case, while '6' or
            // '9' get NOT_CENTER.
            case "1":
                type = ReactingCenterType.REACTING_CENTER;
                break;
            case "2":
                type = ReactingCenterType.NO_CHANGE;
                break;
            case "4":
                type = ReactingCenterType.MAKE_OR_BREAK;
                break;
            case "8":
                type = ReactingCenterType.CHANGE;
                break;
            case "12":
                type = ReactingCenterType.MAKE_AND_CHANGE;
                break;
            default:
                type = ReactingCenterType.NOT_CENTER;
                break;
        }

        return type;
    }

}
