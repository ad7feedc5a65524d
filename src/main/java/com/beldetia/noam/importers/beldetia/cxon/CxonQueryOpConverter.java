/*
 * Maps an operator name to DataQueryOperator, returning null when the name matches no constant.
 */
package com.beldetia.noam.importers.beldetia.cxon;

import com.beldetia.noam.model.attacheddata.DataQueryOperator;
import com.beldetia.noam.tools.model.builders.converters.QueryOpConverter;

class CxonQueryOpConverter implements QueryOpConverter {

    @Override
    public DataQueryOperator convert(String queryOp) {
        // No case folding here: the text must match a constant's spelling exactly, and null throws
        // NullPointerException, which this catch does not handle.
        try {
            return DataQueryOperator.valueOf(queryOp);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

}
