/*
 * Exports molecule-level display settings, plus per-molecule custom locations, into the
 * propertiesJson inherited from AbstractDisplayPropertyExporter. toJson copies each optional flag
 * or enum value that is present. It adds the chiral and non-chiral label texts only when their
 * exported arrays are non-empty, then appends a "customized" array of molecule locations. If
 * nothing was written at all, the result is absent.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.DocumentExporterContext;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonArray;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.display.CustomDisplayProperties;
import com.beldetia.noam.model.display.CustomMoleculeDisplayProperties;
import com.beldetia.noam.model.display.MoleculeDisplayProperties;

import java.util.Optional;

class MoleculeDisplayPropertyExporter extends AbstractDisplayPropertyExporter {

    private final MoleculeDisplayProperties actual;
    private final CustomDisplayProperties customDisplayProperties;

    MoleculeDisplayPropertyExporter(
            final MoleculeDisplayProperties displayProperties,
            final CustomDisplayProperties customDisplayProperties,
            final DocumentExporterContext context) {
        super(context);
        this.actual = displayProperties;
        this.customDisplayProperties = customDisplayProperties;
    }

    @Override
    public Optional<JsonObject> toJson() {
        actual.getEzVisible().ifPresent(v -> propertiesJson.addProperty("ezVisible", v));
        actual.getMpVisible().ifPresent(v -> propertiesJson.addProperty("mpVisible", v));
        // rsVisible is written with the enum's name(), while colorScheme and structureDisplay
        // below use toString().
        actual.getRsVisible().ifPresent(rsVisibility -> propertiesJson.addProperty("rsVisible", rsVisibility.name()));
        actual.getValenceErrorVisible().ifPresent(v -> propertiesJson.addProperty("valenceErrorVisible", v));

        // FormattedTextsExporter always returns a present array, so this emptiness filter is what
        // stops an empty label list from producing an empty key. Its constructor throws if the
        // getter returns null.
        new FormattedTextsExporter(actual.getChiralLabelText())
                .toJson()
                .filter(exported -> !exported.isEmpty())
                .ifPresent(exported -> propertiesJson.addProperty("chiralLabelText", exported));

        new FormattedTextsExporter(actual.getNonChiralLabelText())
                .toJson()
                .filter(exported -> !exported.isEmpty())
                .ifPresent(exported -> propertiesJson.addProperty("nonChiralLabelText", exported));

        actual.getChiralLabelVisible().ifPresent(v -> propertiesJson.addProperty("chiralLabelVisible", v));
        actual.getNonChiralLabelVisible().ifPresent(v -> propertiesJson.addProperty("nonChiralLabelVisible", v));
        actual.getEnhancedStereoVisible().ifPresent(v -> propertiesJson.addProperty("enhancedStereoVisible", v));
        actual.getColorScheme().ifPresent(v -> propertiesJson.addProperty("colorScheme", v.toString()));
        actual.getStructureDisplay().ifPresent(v -> propertiesJson.addProperty("structureDisplay", v.toString()));

        // Runs after the scalar settings, so customized locations alone are enough to make the
        // result present.
        exportCustomized();
        return propertiesJson.isEmpty()
                ? Optional.empty()
                : Optional.of(propertiesJson);
    }

    private void exportCustomized() {
        JsonArray customized = new JsonArray();
        for (Molecule molecule : customDisplayProperties.getCustomizedMolecules()) {
            // Only molecules whose custom properties carry a location contribute an entry. Each
            // entry has the molecule id, plus a "location" key if PointExporter returns a value;
            // otherwise the entry carries only the id.
            customDisplayProperties.getDisplayProperties(molecule)
                    .flatMap(CustomMoleculeDisplayProperties::getLocation)
                    .ifPresent(location -> {
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("id", molecule.getReferenceId());
                        new PointExporter(location).toJson()
                                .ifPresent(json -> jsonObject.addProperty("location", json));
                        customized.addValue(jsonObject);
                    });
        }
        // The "customized" key is written only when at least one molecule contributed an entry.
        if (!customized.isEmpty()) {
            propertiesJson.addProperty("customized", customized);
        }
    }
}
