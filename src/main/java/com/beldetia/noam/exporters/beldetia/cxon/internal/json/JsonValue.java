/*
 * Marks the elements that can stand as a value, such as an object, array or primitive, as opposed
 * to a key-value property.
 */
package com.beldetia.noam.exporters.beldetia.cxon.internal.json;

public interface JsonValue extends JsonElement {
    
}
