/*
 * Collects bond display settings into one JSON object, writing each setting only when it is set,
 * and then appends per-bond customizations. Each set value goes into propertiesJson, an object
 * inherited from the base class and shared by these methods. The customized array is built by
 * running CustomBondDisplayPropertyExporter on each customized bond that has display properties.
 * When nothing at all is written, the result is empty.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.DocumentExporterContext;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonArray;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.model.BondLike;
import com.beldetia.noam.model.display.BondDisplayProperties;
import com.beldetia.noam.model.display.CustomDisplayProperties;

import java.util.Optional;

class BondDisplayPropertiesExporter extends AbstractDisplayPropertyExporter {

    /**
     * Holds the bond-wide display values, while customDisplayProperties holds overrides looked up
     * per individual bond.
     */
    private final BondDisplayProperties actual;
    private final CustomDisplayProperties customDisplayProperties;

    BondDisplayPropertiesExporter(BondDisplayProperties bdp,
                                  CustomDisplayProperties customDisplayProperties,
                                  DocumentExporterContext context) {
        super(context);
        this.actual = bdp;
        this.customDisplayProperties = customDisplayProperties;
    }

    @Override
    public Optional<JsonObject> toJson() {
        // propertiesJson comes from the base class and is written in place, so all settings and
        // the customized array end up in the same object.
        actual.getAminoAcidBondColoringEnabled()
                .ifPresent(v -> propertiesJson.addProperty("aminoAcidBondColoringEnabled", v));
        actual.getBondLength().ifPresent(v -> propertiesJson.addProperty("bondLength", v));
        actual.getBondLengthVisible().ifPresent(v -> propertiesJson.addProperty("bondLengthVisible", v));
        // Style values are written as their toString text, while lengths, widths and flags are
        // added as given.
        actual.getCoordinateBondStyle().ifPresent(v -> propertiesJson.addProperty("coordinateBondStyle", v.toString()));
        actual.getCoordinateBondStyleAtMulticenter()
                .ifPresent(v -> propertiesJson.addProperty("coordinateBondStyleAtMulticenter", v.toString()));
        actual.getBoldBondWidth().ifPresent(v -> propertiesJson.addProperty("boldBondWidth", v));
        actual.getBondSpacing().ifPresent(v -> propertiesJson.addProperty("bondSpacing", v));
        actual.getBondHashSpacing().ifPresent(v -> propertiesJson.addProperty("bondHashSpacing", v));
        actual.getWireThickness().ifPresent(v -> propertiesJson.addProperty("wireThickness", v));
        actual.getStickThickness().ifPresent(v -> propertiesJson.addProperty("stickThickness", v));
        actual.getDownWedge().ifPresent(v -> propertiesJson.addProperty("downWedge", v.toString()));
        actual.getAnyBond().ifPresent(v -> propertiesJson.addProperty("anyBond", v.toString()));
        actual.getMargin().ifPresent(v -> propertiesJson.addProperty("margin", v));
        actual.getPositionVariationHighlight()
                .ifPresent(v -> propertiesJson.addProperty("positionVariationHighlight", v.toString()));

        // Custom properties are exported last, after all bond-wide settings.
        exportCustomizedProperties();

        // The result is empty when no setting and no customization was written.
        return propertiesJson.isEmpty() ? Optional.empty() : Optional.of(propertiesJson);
    }

    private void exportCustomizedProperties() {
        generateCustomBondProperties().ifPresent(ps -> propertiesJson.addProperty("customized", ps));
    }

    private Optional<JsonArray> generateCustomBondProperties() {
        // The early return avoids building an array when no bond is customized.
        if (customDisplayProperties.getCustomizedBonds().isEmpty()) {
            return Optional.empty();
        }
        final JsonArray customized = new JsonArray();
        for (BondLike bond : customDisplayProperties.getCustomizedBonds()) {
            // A bond listed as customized is skipped if it has no display properties or its
            // exporter returns empty. The array can therefore stay empty even when the list is
            // not.
            customDisplayProperties.getDisplayProperties(bond)
                    .flatMap(customBondDisplayProperties ->
                            new CustomBondDisplayPropertyExporter(customBondDisplayProperties, bond).toJson())
                    .ifPresent(customized::addValue);
        }
        return customized.isEmpty() ? Optional.empty() : Optional.of(customized);
    }

}
