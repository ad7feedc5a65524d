/*
 * Wraps each paragraph's formatted texts in an object under "sections" and collects those objects
 * into an array. A paragraph whose texts export to nothing is skipped. The whole result is empty
 * when no paragraph produced output, so callers can omit the key.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonArray;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonExporter;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.model.text.Paragraph;

import java.util.List;
import java.util.Optional;

class ParagraphsExporter implements JsonExporter<JsonArray> {

    private final List<Paragraph> paragraphs;

    ParagraphsExporter(List<Paragraph> paragraphs) {
        this.paragraphs = paragraphs;
    }

    @Override
    public Optional<JsonArray> toJson() {
        JsonArray jsonArray = new JsonArray();
        for (Paragraph paragraph : paragraphs) {
            new FormattedTextsExporter(paragraph.getTexts())
                    .toJson().ifPresent(textJson -> {
                JsonObject paragraphObject = new JsonObject();
                paragraphObject.addProperty("sections", textJson);
                jsonArray.addValue(paragraphObject);
            });
        }
        // An empty list, or one where every paragraph was dropped, yields empty rather than an
        // empty array.
        if (!jsonArray.isEmpty()) {
            return Optional.of(jsonArray);
        }
        return Optional.empty();
    }

}
