/*
 * Base for display-property exporters: subclasses fill the shared propertiesJson object during
 * toJson, and the document exporter context given at construction stays available to them.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.DocumentExporterContext;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonExporter;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;

abstract class AbstractDisplayPropertyExporter implements JsonExporter<JsonObject> {

    protected final JsonObject propertiesJson = new JsonObject();

    protected DocumentExporterContext context;

    AbstractDisplayPropertyExporter(DocumentExporterContext context) {
        this.context = context;
    }

}
