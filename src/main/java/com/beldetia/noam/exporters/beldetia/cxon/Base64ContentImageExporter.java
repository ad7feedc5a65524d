/*
 * Extends the shared image export by adding the Base64 image content under the image key, when the
 * base class produces an object.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.model.extra.ExtraProperties;
import com.beldetia.noam.model.graphical.Base64EncodedImage;

import java.util.Optional;

public class Base64ContentImageExporter extends AbstractImageExporter<Base64EncodedImage> {

    Base64ContentImageExporter(Base64EncodedImage image, ExtraProperties extraProperties) {
        super(image, extraProperties);
    }

    @Override
    public Optional<JsonObject> toJson() {
        Optional<JsonObject> jsonOpt = super.toJson();
        // element is the image held by the base class. Nothing is added if super.toJson returns
        // empty.
        jsonOpt.ifPresent(json -> json.addProperty("image", element.getContent()));
        return jsonOpt;
    }

}
