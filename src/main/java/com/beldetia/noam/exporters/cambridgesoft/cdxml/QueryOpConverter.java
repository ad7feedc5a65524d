/*
 * Maps a query operator to an optional integer code for CDXML output.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.attacheddata.DataQueryOperator;

import java.util.Optional;

/**
 * Converts supported DataQueryOperator values to CDXML compatible values.
 */
class QueryOpConverter {

    /**
     * EQUAL_TO is the only operator without a code and returns an empty Optional; each other
     * listed operator returns its fixed integer. A constant not listed throws
     * IncompatibleClassChangeError, and a null operator throws NullPointerException at the switch.
     */
    Optional<Integer> convert(DataQueryOperator queryOp) {
        Integer integer;
        switch (queryOp) {
            case EQUAL_TO:
                integer = null;
                break;
            case LESS_THAN:
                integer = 3;
                break;
            case GREATER_THAN:
                integer = 1;
                break;
            case LESS_THAN_OR_EQUAL_TO:
                integer = 4;
                break;
            case GREATER_THAN_OR_EQUAL_TO:
                integer = 2;
                break;
            case NOT:
                integer = 5;
                break;
            case BETWEEN:
                integer = 6;
                break;
            case LIKE:
                integer = 8;
                break;
            case CONTAINS:
                integer = 7;
                break;
            default:
                throw new IncompatibleClassChangeError();
        }
        return Optional.ofNullable(integer);
    }
}
