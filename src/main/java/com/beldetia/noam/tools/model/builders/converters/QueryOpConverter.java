/*
 * Declares the mapping from an ID string to a DataQueryOperator.
 */
package com.beldetia.noam.tools.model.builders.converters;

import com.beldetia.noam.model.attacheddata.DataQueryOperator;

public interface QueryOpConverter {
  DataQueryOperator convert(String id);
}
