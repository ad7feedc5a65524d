package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.model.attacheddata.DataQueryOperator;

/**
 * Maps a data query operator to its Mrv text, writing < and > as XML character entities; a null
 * operator is rejected with IllegalArgumentException.
 */
public class QueryOperatorConverter {
    public String convert(DataQueryOperator queryOp) {

        if (queryOp == null) {
            throw new IllegalArgumentException("Query operator cannot be null");
        }

        return switch (queryOp) {
            case LESS_THAN -> "&lt;";
            case GREATER_THAN -> "&gt;";
            case LESS_THAN_OR_EQUAL_TO -> "&lt;=";
            case GREATER_THAN_OR_EQUAL_TO -> "&gt;=";
            // NOT becomes the entity form of "<>".
            case NOT -> "&lt;&gt;";
            case EQUAL_TO -> "=";
            case LIKE -> "like";
            case BETWEEN -> "between";
            case CONTAINS -> "contains";
        };
    }
}
