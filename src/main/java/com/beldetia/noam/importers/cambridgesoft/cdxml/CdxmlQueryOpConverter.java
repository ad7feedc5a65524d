/*
 * Maps a CDXML query operator code, given as a digit string, to the model's data query operator.
 * Each of the codes 1 to 8 maps to one operator. Codes must match exactly, so padded or other text
 * throws IllegalArgumentException, and a null code throws NullPointerException from the string
 * switch.
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.model.attacheddata.DataQueryOperator;
import com.beldetia.noam.tools.model.builders.converters.QueryOpConverter;

class CdxmlQueryOpConverter implements QueryOpConverter {

    public DataQueryOperator convert(String queryOp) {
        final DataQueryOperator operator;

        // CdxmlQueryOpPrefixConverter turns the same codes into text; for example, 3 gives
        // LESS_THAN here and "< " there.
        switch (queryOp) {
            case "3":
                operator = DataQueryOperator.LESS_THAN;
                break;
            case "1":
                operator = DataQueryOperator.GREATER_THAN;
                break;
            case "4":
                operator = DataQueryOperator.LESS_THAN_OR_EQUAL_TO;
                break;
            case "2":
                operator = DataQueryOperator.GREATER_THAN_OR_EQUAL_TO;
                break;
            case "5":
                operator = DataQueryOperator.NOT;
                break;
            case "8":
                operator = DataQueryOperator.LIKE;
                break;
            case "6":
                operator = DataQueryOperator.BETWEEN;
                break;
            case "7":
                operator = DataQueryOperator.CONTAINS;
                break;
            default:
                throw new IllegalArgumentException("No Query Operator for " + queryOp);
        }

        return operator;
    }

}
