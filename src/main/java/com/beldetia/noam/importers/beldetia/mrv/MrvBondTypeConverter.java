/*
 * Maps bond type codes case-insensitively, accepting a numeric or letter form for common types.
 * For example "s" and "1" both give SINGLE, "coord" gives COORDINATE, and "mq" gives ANY. An
 * unlisted code throws IllegalArgumentException, and null throws NullPointerException.
 */
package com.beldetia.noam.importers.beldetia.mrv;

import com.beldetia.noam.model.BondType;
import com.beldetia.noam.tools.model.builders.converters.BondTypeConverter;

import java.util.Objects;

class MrvBondTypeConverter implements BondTypeConverter{

    @Override
    public BondType convert(final String type) {
        return switch (Objects.requireNonNull(type).toUpperCase()) {
            case "1", "S" -> BondType.SINGLE;
            case "2", "D" -> BondType.DOUBLE;
            case "3", "T" -> BondType.TRIPLE;
            case "4", "A" -> BondType.AROMATIC;
            case "9", "COORD" -> BondType.COORDINATE;
            case "SD" -> BondType.SINGLE_OR_DOUBLE;
            case "SA" -> BondType.SINGLE_OR_AROMATIC;
            case "DA" -> BondType.DOUBLE_OR_AROMATIC;
            case "W" -> BondType.UP;
            case "H" -> BondType.DOWN;
            case "ANY", "MQ" -> BondType.ANY;
            default -> throw new IllegalArgumentException("Unknown bond type " + type);
        };
    }

}
