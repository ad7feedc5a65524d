/*
 * Marker interface with no methods, tying each builder to its product type.
 */
package com.beldetia.noam.tools.model.builders;

public interface Builder<T> {

}
