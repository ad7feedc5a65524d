/*
 * Builds the JSON for one atom's custom display overrides. toJson first checks that a properties
 * object exists and always writes the atom's reference id. Each later step reads one optional
 * setting and writes it under its key only when it is present. Font, formatted label and atom
 * numbering are delegated to FontExporter, FormattedTextsExporter and CustomAtomNumberExporter,
 * and their results are nested only when present. A null properties object yields an empty
 * Optional.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonExporter;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.display.CustomAtomDisplayProperties;
import com.beldetia.noam.model.text.FormattedText;

import java.util.List;
import java.util.Optional;

class CustomAtomDisplayPropertiesExporter implements JsonExporter<JsonObject> {

    private final CustomAtomDisplayProperties properties;
    private final Atom atom;
    /**
     * Every export step writes into this single object, which toJson returns. A second toJson call
     * on the same instance writes into it again instead of starting a new one.
     */
    private final JsonObject propertiesJson = new JsonObject();

    CustomAtomDisplayPropertiesExporter(CustomAtomDisplayProperties properties, Atom atom) {
        this.properties = properties;
        this.atom = atom;
    }

    @Override
    public Optional<JsonObject> toJson() {
        if (properties != null) {
            exportId();
            exportColor();
            exportFont();
            exportFormattedLabel();
            exportMapLocation();
            exportChargeLocation();
            exportStereoLocation();
            exportMapColor();
            exportChargeColor();
            exportStereoColor();
            exportCustomAtomNumber();
            return Optional.of(propertiesJson);
        }
        return Optional.empty();
    }

    private void exportId() {
        propertiesJson.addProperty("id", atom.getReferenceId());
    }

    private void exportColor() {
        // The atom color is converted with toHexString, whereas the map, charge and stereo colors
        // below are written as their getters return them.
        properties.getAtomColor().ifPresent(color -> propertiesJson.addProperty("color", color.toHexString()));
    }

    private void exportFont() {
        Optional<JsonObject> exportedFontOpt = properties.getAtomFont().flatMap(font -> new FontExporter(font).toJson());
        exportedFontOpt.ifPresent(exportedFont -> propertiesJson.addProperty("labelFont", exportedFont));
    }

    private void exportFormattedLabel() {
        List<FormattedText> formattedLabel = properties.getFormattedLabel();
        // An empty label list skips the nested exporter, so formattedLabel appears only for atoms
        // that have a non-empty label.
        if (!formattedLabel.isEmpty()) {
            new FormattedTextsExporter(formattedLabel).toJson().ifPresent(json -> propertiesJson.addProperty("formattedLabel", json));
        }
    }

    private void exportMapLocation() {
        properties.getMapLocation().ifPresent(location -> propertiesJson.addProperty("atomMappingLocation", location));
    }

    private void exportChargeLocation() {
        properties.getChargeLocation().ifPresent(location -> propertiesJson.addProperty("chargeLocation", location));
    }

    private void exportStereoLocation() {
        properties.getStereoLocation().ifPresent(location -> propertiesJson.addProperty("stereoLabelLocation", location));
    }

    private void exportMapColor() {
        properties.getMapColor().ifPresent(color -> propertiesJson.addProperty("mapColor", color));
    }

    private void exportChargeColor() {
        properties.getChargeColor().ifPresent(color -> propertiesJson.addProperty("chargeColor", color));
    }

    private void exportStereoColor() {
        properties.getStereoLabelColor().ifPresent(color -> propertiesJson.addProperty("stereoColor", color));
    }

    private void exportCustomAtomNumber() {
        // Maps the optional number to an exporter and flattens its result. atomNumbering is added
        // only when a number is set and its exporter produces JSON.
        properties.getCustomAtomNumber()
            .map(CustomAtomNumberExporter::new)
            .flatMap(CustomAtomNumberExporter::toJson)
            .ifPresent(json -> propertiesJson.addProperty("atomNumbering", json));
    }
}
