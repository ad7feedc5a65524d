/*
 * Produces one JSON value from a model object, returning an empty Optional when there is nothing
 * to export.
 */
package com.beldetia.noam.exporters.beldetia.cxon.internal.json;

import java.util.Optional;

public interface JsonExporter<T extends JsonValue> {

    Optional<T> toJson();
}
