/*
 * Converts one run of formatted text into a JSON object. The text key is always written, while
 * font, color, formula flag and link keys are added only when set; toJson always returns a present
 * Optional.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonExporter;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.model.text.FormattedText;

import java.util.Optional;

class FormattedTextExporter implements JsonExporter<JsonObject> {

    final FormattedText formattedText;

    FormattedTextExporter(FormattedText formattedText) {
        this.formattedText = formattedText;
    }

    @Override
    public Optional<JsonObject> toJson() {
        JsonObject json = new JsonObject();
        exportText(json);
        exportFont(json);
        exportColor(json);
        exportFormula(json);
        exportHref(json);
        return Optional.of(json);
    }

    private void exportText(JsonObject json) {
        String content = formattedText.getContent();
        // Null content becomes "", so every exported run carries a text key.
        if (null == content) {
            content = "";
        }
        json.addProperty("text", content);
    }

    private void exportFont(JsonObject json) {
        formattedText.getFont()
            .flatMap(font -> new FontExporter(font).toJson())
            .ifPresent(fontJson -> json.addProperty("font", fontJson));
    }

    private void exportColor(JsonObject json) {
        formattedText.getColor()
            .ifPresent(textColor -> json.addProperty("color", textColor.toHexString()));
    }

    private void exportFormula(JsonObject json) {
        // Only a true flag is written; a plain run has no formula key rather than false.
        if (formattedText.isFormula()) {
            json.addProperty("formula", true);
        }
    }

    private void exportHref(JsonObject json) {
        formattedText.getHref().ifPresent(href -> json.addProperty("href", href));
        // hrefGroup is checked on its own, so either link key can appear without the other.
        formattedText.getHrefGroup().ifPresent(id -> json.addProperty("hrefGroup", id));
    }

}
