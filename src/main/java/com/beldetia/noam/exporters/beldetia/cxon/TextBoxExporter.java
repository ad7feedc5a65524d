/*
 * Exports a text box by taking the plain graphical element JSON built under the TEXTBOX tag and,
 * when it exists, adding font, colours, fill, sizing, alignment and paragraph content to it. Each
 * helper reads one setting from the element and writes its key only when a value is present, so
 * unset settings leave no key at all. The helpers run in a fixed order, which fixes the key order
 * in the printed output, and paragraphs are the last key they write.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonArray;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.model.extra.ExtraProperties;
import com.beldetia.noam.model.graphical.TextBox;

import java.util.Optional;

class TextBoxExporter extends AbstractPlainGraphicalElementExporter<TextBox> {

    TextBoxExporter(TextBox textBox, ExtraProperties extraProperties) {
        super(textBox, extraProperties, "TEXTBOX", "border");
    }

    @Override
    public Optional<JsonObject> toJson() {
        var jsonOpt = super.toJson();
        jsonOpt.ifPresent(
            json -> {
                exportFont(json);
                exportColor(json);
                exportBackground(json);
                exportRadialFill(json);
                exportAutoResize(json);
                exportHorizontalAlignment(json);
                exportVerticalAlignment(json);
                exportSections(json);
                new FillExporter(element, json);
            }
        );
        return jsonOpt;
    }

    /**
     * The default section font goes through FontExporter; flatMap drops the key when either the
     * font is unset or the exporter yields nothing.
     */
    private void exportFont(final JsonObject json) {
        element.getDefaultFontForSections()
               .flatMap(defaultFontForSections -> new FontExporter(defaultFontForSections).toJson())
               .ifPresent(font -> json.addProperty("font", font));
    }

    private void exportColor(final JsonObject json) {
        element.getDefaultFontColorForSections()
               .ifPresent(defaultFontColorForSections -> json.addProperty("color", defaultFontColorForSections));
    }

    /**
     * The element's fill colour is written under the background key, not under a fill key.
     */
    private void exportBackground(final JsonObject json) {
        element.getFillColor()
               .ifPresent(fillColor -> json.addProperty("background", fillColor));
    }

    private void exportRadialFill(final JsonObject json) {
        // The gradient exporter returns an Optional, so mapping gives an Optional of an Optional;
        // the filter and get steps unwrap it, and the key is left out when either layer is empty.
        element.getRadialGradientFill()
               .map(RadialGradientFillExporter::new)
               .map(RadialGradientFillExporter::toJson)
               .filter(Optional::isPresent)
               .map(Optional::get)
               .ifPresent(fill -> json.addProperty("radialGradientFill", fill));
    }

    /**
     * Only true is ever written; a false setting shows up as a missing autoResize key.
     */
    private void exportAutoResize(final JsonObject json) {
        if (element.isAutoResize()) {
            json.addProperty("autoResize", true);
        }
    }

    /**
     * Alignments are written as their toString text, so renaming an alignment constant changes the
     * output.
     */
    private void exportHorizontalAlignment(final JsonObject json) {
        element.getHorizontalAlignment()
               .ifPresent(horizontalAlignment -> json.addProperty("align", horizontalAlignment.toString()));

    }

    private void exportVerticalAlignment(final JsonObject json) {
        element.getVerticalAlignment()
               .ifPresent(verticalAlignment -> json.addProperty("verticalAlign", verticalAlignment.toString()));

    }

    /**
     * Paragraphs are always written: when ParagraphsExporter yields nothing, an empty array takes
     * its place, so readers can rely on the key being there.
     */
    private void exportSections(final JsonObject json) {
        var optionalJsonArray = new ParagraphsExporter(element.getParagraphs()).toJson();
        json.addProperty("paragraphs", optionalJsonArray.orElse(new JsonArray()));
    }
}
