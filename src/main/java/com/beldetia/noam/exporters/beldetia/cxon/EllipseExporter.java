/*
 * Exports an ellipse through the shared plain graphical element exporter, passing the type
 * "ELLIPSE" and the "border" label, then adds fill keys to the same JSON object.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.model.extra.ExtraProperties;
import com.beldetia.noam.model.graphical.Ellipse;

import java.util.Optional;

class EllipseExporter extends AbstractPlainGraphicalElementExporter<Ellipse> {

    EllipseExporter(Ellipse ellipse, ExtraProperties extraProperties) {
        super(ellipse, extraProperties, "ELLIPSE", "border");
    }

    @Override
    public Optional<JsonObject> toJson() {
        Optional<JsonObject> jsonOpt = super.toJson();
        // FillExporter writes its keys straight into this json and its return value is ignored;
        // when the base result is empty, no fill export runs.
        jsonOpt.ifPresent(json -> new FillExporter(element, json).toJson());
        return jsonOpt;
    }

}
