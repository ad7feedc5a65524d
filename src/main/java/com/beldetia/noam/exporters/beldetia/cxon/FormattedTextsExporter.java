/*
 * Converts a list of formatted texts into a JSON array by running each element through
 * FormattedTextExporter and keeping only the results that are present. A null list is rejected in
 * the constructor. An empty list, or one whose elements all export to nothing, still yields a
 * present but empty array, so callers must check emptiness themselves.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonArray;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonExporter;
import com.beldetia.noam.model.text.FormattedText;

import java.util.List;
import java.util.Optional;

public class FormattedTextsExporter implements JsonExporter<JsonArray> {
    private final List<FormattedText> formattedTexts;

    public FormattedTextsExporter(final List<FormattedText> formattedTexts) {
        if (formattedTexts == null) {
            throw new IllegalArgumentException("formattedTexts cannot be null");
        }
        this.formattedTexts = formattedTexts;
    }

    @Override
    public Optional<JsonArray> toJson() {
        final JsonArray json = new JsonArray();
        formattedTexts.stream()
                .map(formattedText -> new FormattedTextExporter(formattedText).toJson())
                .filter(Optional::isPresent)
                .map(Optional::get)
                .forEach(json::addValue);
        return Optional.of(json);
    }
}
