/*
 * Exports an SVG path element by extending the common plain graphical element JSON, built under
 * the SVG_PATH tag, with the path's value string and its fill settings.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.model.extra.ExtraProperties;
import com.beldetia.noam.model.graphical.SvgPath;

import java.util.Optional;

class SvgPathExporter extends AbstractPlainGraphicalElementExporter<SvgPath> {

    SvgPathExporter(SvgPath svgPath, ExtraProperties extraProperties) {
        super(svgPath, extraProperties, "SVG_PATH", "line");
    }

    @Override
    public Optional<JsonObject> toJson() {
        var jsonOpt = super.toJson();
        // The value and fill are added only when the base exporter produced a JSON object;
        // otherwise the empty Optional is passed straight back.
        jsonOpt.ifPresent(
            json -> {
                json.addProperty("value", element.getValue());
                // The FillExporter's own result is not used, so any fill output comes through the
                // json object it is handed.
                new FillExporter(element, json).toJson();
            }
        );
        return jsonOpt;
    }
}
