/*
 * Writes a named data item attached to model objects as a JSON object. It holds the item's name,
 * its value and the reference ids of its targets, and adds unit and query operator only when each
 * is set.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonExporter;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.OneLinerJsonArray;
import com.beldetia.noam.model.Referenceable;
import com.beldetia.noam.model.attacheddata.AttachedData;

import java.util.Optional;
import java.util.stream.Stream;

public class AttachedDataExporter implements JsonExporter<JsonObject> {

    private final AttachedData attachedData;

    public AttachedDataExporter(AttachedData attachedData) {
        this.attachedData = attachedData;
    }

    @Override
    public Optional<JsonObject> toJson() {
        // A Java stream can be traversed only once, so this stream must not be reused after it is
        // handed to the array.
        final Stream<String> targetRefs = attachedData.getTarget().stream().map(Referenceable::getReferenceId);
        JsonObject json = new JsonObject()
                .addProperty(
                        "name",
                        attachedData.getName())
                .addProperty(
                        "value",
                        attachedData.getValue())
                .addArray(
                        "target",
                        new OneLinerJsonArray(targetRefs));

        attachedData.getUnit().ifPresent(unit -> json.addProperty("unit", unit));
        // The query operator is written by its enum constant name.
        attachedData.getQueryOperator().ifPresent(v -> json.addProperty("queryOperator", v.name()));

        return Optional.of(json);
    }
}
