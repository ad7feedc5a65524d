/*
 * Collects reaction display settings into the inherited propertiesJson object. First come five
 * document-wide values, each written only when set. Then comes a "customized" array of
 * per-reaction arrow settings, built by walking every reaction, looking up its custom display
 * properties and reaction arrow, and exporting each arrow found with the reaction's id and the
 * arrow's extra properties. If nothing was written, the result is empty so the caller can omit the
 * section.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.DocumentExporterContext;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonArray;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.Reaction;
import com.beldetia.noam.model.display.CustomReactionDisplayProperties;
import com.beldetia.noam.model.display.ReactionDisplayProperties;

import java.util.Optional;

class ReactionDisplayPropertyExporter extends AbstractDisplayPropertyExporter {

    private final ReactionDisplayProperties actual;
    private final ChemicalDocument document;

    ReactionDisplayPropertyExporter(final ReactionDisplayProperties rdp,
                                    final ChemicalDocument document,
                                    final DocumentExporterContext context) {
        super(context);
        this.actual = rdp;
        this.document = document;
    }

    @Override
    public Optional<JsonObject> toJson() {
        // Boxed values are unwrapped, so the JSON receives plain booleans and doubles.
        actual.getAutomaticReactionDetection().ifPresent(v -> propertiesJson.addProperty("automaticReactionDetection", v.booleanValue()));
        actual.getSketchArrowHeadLength().ifPresent(v -> propertiesJson.addProperty("sketchArrowHeadLength", v.doubleValue()));
        actual.getSketchArrowHeadWidth().ifPresent(v -> propertiesJson.addProperty("sketchArrowHeadWidth", v.doubleValue()));
        actual.getSketchArrowTailLength().ifPresent(v -> propertiesJson.addProperty("sketchArrowTailLength", v.doubleValue()));
        actual.getSketchArrowTailWidth().ifPresent(v -> propertiesJson.addProperty("sketchArrowTailWidth", v.doubleValue()));

        exportCustomizedProperties();
        return propertiesJson.isEmpty() ? Optional.empty() : Optional.of(propertiesJson);
    }

    private void exportCustomizedProperties() {
        JsonArray jsonArray = new JsonArray();
        // A reaction is dropped by flatMap(Optional::stream) when it has no custom properties or
        // no arrow, or when its arrow exports nothing; the order follows document.getReactions().
        document.getReactions().stream()
                .map(this::getReactionArrow)
                .flatMap(Optional::stream)
                .forEach(jsonArray::addValue);
        // The key is added only when at least one reaction contributed an entry.
        if (!jsonArray.isEmpty()) {
            propertiesJson.addProperty("customized", jsonArray);
        }
    }

    private Optional<JsonObject> getReactionArrow(Reaction reaction) {
        // Each step returns an Optional, so any missing link yields empty for this reaction.
        return document.getCustomDisplayProperties().getDisplayProperties(reaction)
                .flatMap(CustomReactionDisplayProperties::getReactionArrow)
                .map(arrow -> new CustomReactionDisplayPropertiesExporter(reaction.getReferenceId(), arrow, document.getExtraProperties(arrow)))
                .flatMap(CustomReactionDisplayPropertiesExporter::toJson);
    }

}
