/*
 * Anything that can write itself as JSON text to a DocumentWriter, whether a standalone value or a
 * key-value property.
 */
package com.beldetia.noam.exporters.beldetia.cxon.internal.json;

import com.beldetia.noam.exporters.writers.DocumentWriter;

public interface JsonElement {

    void print(final DocumentWriter writer);
}
