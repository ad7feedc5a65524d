/*
 * Exports an image referenced by URL, adding its url and an optional placeholder to the JSON the
 * image base exporter builds.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.model.extra.ExtraProperties;
import com.beldetia.noam.model.graphical.UrlBasedImage;

import java.util.Optional;

public class UrlBasedImageExporter extends AbstractImageExporter<UrlBasedImage> {

    UrlBasedImageExporter(UrlBasedImage image, ExtraProperties extraProperties) {
        super(image, extraProperties);
    }

    @Override
    public Optional<JsonObject> toJson() {
        var jsonOpt = super.toJson();
        // Both fields are added only when the base exporter returned a JSON object.
        jsonOpt.ifPresent(
            json -> {
                exportUrl(json);
                exportPlaceHolder(json);
            }
        );
        return jsonOpt;
    }

    /**
     * The url is written unconditionally, whereas placeholder appears only when the element has
     * one.
     */
    private void exportUrl(final JsonObject json) {
        json.addProperty("url", element.getUrl());
    }

    private void exportPlaceHolder(final JsonObject json) {
        element.getPlaceHolder()
               .ifPresent(placeHolder -> json.addProperty("placeholder", placeHolder));
    }
}
