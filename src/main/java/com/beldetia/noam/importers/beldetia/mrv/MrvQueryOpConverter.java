/*
 * Maps an MRV data query operator string to DataQueryOperator, accepting comparison operators only
 * in their XML-escaped form and word operators in any case.
 */
package com.beldetia.noam.importers.beldetia.mrv;

import com.beldetia.noam.model.attacheddata.DataQueryOperator;
import com.beldetia.noam.tools.model.builders.converters.QueryOpConverter;

class MrvQueryOpConverter implements QueryOpConverter {

    public DataQueryOperator convert(String queryOp) {
        // Null is rejected with IllegalArgumentException here, whereas the converters built on
        // Objects.requireNonNull throw NullPointerException.
        if (queryOp == null) {
            throw new IllegalArgumentException("Query operator cannot be null");
        }

        DataQueryOperator operator;
        // Lower-casing makes "LIKE" and "Between" match. It leaves the escaped forms unchanged,
        // except that "&LT;" now matches too.
        switch (queryOp.toLowerCase()) {
            // Bare '<', '>' or '<>' match no case and throw; only escaped text such as '&lt;=' is
            // recognised, and '&lt;&gt;' maps to NOT.
            case "&lt;":
                operator = DataQueryOperator.LESS_THAN;
                break;
            case "&gt;":
                operator = DataQueryOperator.GREATER_THAN;
                break;
            case "&lt;=":
                operator = DataQueryOperator.LESS_THAN_OR_EQUAL_TO;
                break;
            case "&gt;=":
                operator = DataQueryOperator.GREATER_THAN_OR_EQUAL_TO;
                break;
            case "&lt;&gt;":
                operator = DataQueryOperator.NOT;
                break;
            case "=":
                operator = DataQueryOperator.EQUAL_TO;
                break;
            case "like":
                operator = DataQueryOperator.LIKE;
                break;
            case "between":
                operator = DataQueryOperator.BETWEEN;
                break;
            case "contains":
                operator = DataQueryOperator.CONTAINS;
                break;
            // There is no default operator: any unlisted string, such as '!=' or 'in', fails.
            default:
                throw new IllegalArgumentException("Unknown query operator: " + queryOp);
        }

        return operator;
    }

}
