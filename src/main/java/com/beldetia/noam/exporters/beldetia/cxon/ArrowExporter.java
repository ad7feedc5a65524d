/*
 * Exports an arrow as a graphical element with shape ARROW and its stroke under line, then adds
 * the arrow type, the head and tail objects and, when present, the arc parameters. Head and tail
 * are built the same way: each holds the ending's location and, if the ending has a style, a style
 * object from ArrowEndingStyleExporter.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonProperty;
import com.beldetia.noam.model.extra.ExtraProperties;
import com.beldetia.noam.model.graphical.Arrow;
import com.beldetia.noam.model.graphical.ArrowEnding;
import com.beldetia.noam.model.graphical.ArrowEndingStyle;

import java.util.Optional;

class ArrowExporter extends AbstractPlainGraphicalElementExporter<Arrow> {

    ArrowExporter(Arrow arrow, ExtraProperties extraProperties) {
        super(arrow, extraProperties, "ARROW", "line");
    }

    @Override
    public Optional<JsonObject> toJson() {
        Optional<JsonObject> jsonOpt = super.toJson();

        jsonOpt.ifPresent(json -> {
            exportArrowType(json);
            // Head and tail are always written, even when an ending has no style; in that case the
            // object holds only the location.
            exportHead(json);
            exportTail(json);
            exportArcParams(json);
        });

        return jsonOpt;
    }

    private void exportArrowType(JsonObject json) {
        json.addProperty(new JsonProperty("arrowType", element.getArrowType().toString()));
    }

    private void exportHead(JsonObject json) {
        json.addProperty(new JsonProperty("head", createHead(element)));
    }

    private void exportTail(JsonObject json) {
        json.addProperty(new JsonProperty("tail", createTail(element)));
    }

    private JsonObject createHead(Arrow arrow) {
        ArrowEnding head = arrow.getHead();
        JsonObject headObject = new JsonObject();
        headObject.addLocation(head.getLocation());
        head.getStyle().ifPresent(style -> setStyle(headObject, style));
        return headObject;
    }

    private JsonObject createTail(Arrow arrow) {
        JsonObject tailJson = new JsonObject();
        ArrowEnding tail = arrow.getTail();
        tailJson.addLocation(tail.getLocation());
        tail.getStyle().ifPresent(style -> setStyle(tailJson, style));
        return tailJson;
    }

    /**
     * Shared by head and tail. The style exporter always returns an object, so a present style
     * always produces a style key.
     */
    private void setStyle(JsonObject arrowEndingObject, ArrowEndingStyle style) {
        new ArrowEndingStyleExporter(style)
            .toJson()
            .ifPresent(exportedStyle -> arrowEndingObject.addProperty("style", exportedStyle));
    }

    /**
     * Arc parameters are optional for arrows, so a straight arrow gets no arc key, whereas
     * ArcExporter always writes one.
     */
    private void exportArcParams(JsonObject json) {
        element
            .getArcParams()
            .flatMap(arcParams -> new ArcParamsExporter(arcParams).toJson())
            .ifPresent(arcParams -> json.addProperty(new JsonProperty("arc", arcParams)));
    }

}
