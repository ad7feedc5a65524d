/*
 * Builds font JSON from an optional family, size and style entries. When none of them yields
 * anything, toJson returns an empty Optional, so callers can leave out the font key entirely.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonArray;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonExporter;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.OneLinerJsonArray;
import com.beldetia.noam.model.display.NoamFont;

import java.util.Optional;

public class FontExporter implements JsonExporter<JsonObject> {

    private final NoamFont font;

    public FontExporter(NoamFont font) {
        this.font = font;
    }

    @Override
    public Optional<JsonObject> toJson() {
        JsonObject json = new JsonObject();
        exportFamily(json);
        exportSize(json);
        exportStyle(json);
        return json.isEmpty()
                ? Optional.empty()
                : Optional.of(json);
    }

    private void exportFamily(JsonObject json) {
        font.getFontFamily().ifPresent(family -> json.addProperty("family", family));
    }

    private void exportSize(JsonObject json) {
        // The size is truncated by intValue, so a size of 10.7 is written as 10.
        font.getSize().ifPresent(size -> json.addProperty("size", size.intValue()));
    }

    private void exportStyle(JsonObject json) {
        JsonArray styles = getStyles(font);
        // The style key is omitted when no style entry was collected.
        if(!styles.isEmpty()) {
            json.addProperty("style", styles);
        }
    }

    private JsonArray getStyles(NoamFont font) {
        OneLinerJsonArray styles = new OneLinerJsonArray();
        // Only flags that are present and true add a style, so false and absent behave alike.
        // Entries are added in the order BOLD, ITALIC, UNDERLINE, then the superscript value.
        font.getBold().filter(Boolean::booleanValue).ifPresent(b -> styles.addValue("BOLD"));
        font.getItalic().filter(Boolean::booleanValue).ifPresent(i -> styles.addValue("ITALIC"));
        font.getUnderline().filter(Boolean::booleanValue).ifPresent(u -> styles.addValue("UNDERLINE"));
        // Unlike the flags above, any present superscript value is added, as its toString text.
        font.getSuperScript().ifPresent(s -> styles.addValue(s.toString()));

        return styles;
    }

}
