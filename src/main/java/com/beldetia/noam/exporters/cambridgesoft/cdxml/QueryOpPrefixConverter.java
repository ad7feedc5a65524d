/*
 * Maps a query operator to the text prefix that goes before a query value.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.attacheddata.DataQueryOperator;

/**
 * Converts supported DataQueryOperator values to prefixes used in CDXML files
 */
class QueryOpPrefixConverter {

    /**
     * EQUAL_TO returns an empty string. The comparison operators write < and > as XML entity
     * references, NOT writes both signs together, and every non-empty prefix ends with one space.
     * A constant not listed throws IncompatibleClassChangeError, and a null operator throws
     * NullPointerException.
     */
    String convert(DataQueryOperator queryOp) {
        String s;
        switch (queryOp) {
            case EQUAL_TO:
                s = "";
                break;
            case LESS_THAN:
                s = "&lt; ";
                break;
            case GREATER_THAN:
                s = "&gt; ";
                break;
            case LESS_THAN_OR_EQUAL_TO:
                s = "&lt;= ";
                break;
            case GREATER_THAN_OR_EQUAL_TO:
                s = "&gt;= ";
                break;
            case NOT:
                s = "&lt;&gt; ";
                break;
            case BETWEEN:
                s = "between ";
                break;
            case LIKE:
                s = "like ";
                break;
            case CONTAINS:
                s = "contains ";
                break;
            default:
                throw new IncompatibleClassChangeError();
        }
        return s;
    }
}
