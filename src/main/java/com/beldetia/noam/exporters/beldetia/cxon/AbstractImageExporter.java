/*
 * Exports image elements as the base graphical JSON with shape IMAGE, then adds the element's crop
 * region under the crop key when the image has one. BoundsExporter converts that region.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.model.extra.ExtraProperties;
import com.beldetia.noam.model.graphical.Image;

import java.util.Optional;

abstract class AbstractImageExporter<T extends Image> extends AbstractPlainGraphicalElementExporter<T> {

    AbstractImageExporter(T image, ExtraProperties extraProperties) {
        super(image, extraProperties, "IMAGE", "????");
    }

    @Override
    public Optional<JsonObject> toJson() {
        Optional<JsonObject> jsonOpt = super.toJson();
        // The crop is added after the base pass, so it sits beside id, shape, stroke, shadow and
        // points; an image without a crop keeps only the base fields.
        jsonOpt.ifPresent(this::exportCropBounds);
        return jsonOpt;
    }

    private void exportCropBounds(JsonObject json) {
        element
            .getCrop()
            .flatMap(crop -> new BoundsExporter(crop).toJson())
            .ifPresent(bounds -> json.addProperty("crop", bounds));
    }

}
