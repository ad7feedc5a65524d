/*
 * Builds the JSON for one bond's custom display overrides in the same way as the atom version.
 * toJson writes the bond's reference id and then each optional setting, such as color, alignment,
 * style and locations, only when that setting is present. Everything goes into the one
 * propertiesJson field, which is returned as it is.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonExporter;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.model.BondLike;
import com.beldetia.noam.model.display.CustomBondDisplayProperties;

import java.util.Optional;

class CustomBondDisplayPropertyExporter implements JsonExporter<JsonObject> {

    private final CustomBondDisplayProperties properties;
    private final BondLike bond;
    private final JsonObject propertiesJson = new JsonObject();

    CustomBondDisplayPropertyExporter(CustomBondDisplayProperties bondDisplayProperties, BondLike bond) {
        this.properties = bondDisplayProperties;
        this.bond = bond;
    }

    @Override
    public Optional<JsonObject> toJson() {
        // With no properties object the result is empty, and nothing is written, not even the id.
        if (null != properties) {
            exportId();
            exportColor();
            exportAlignment();
            exportStereoLocation();
            exportBondStyle();
            exportStartLocation();
            exportEndLocation();
            exportPositionVariationHighlightColor();
            return Optional.of(propertiesJson);
        }
        return Optional.empty();
    }

    private void exportId() {
        propertiesJson.addProperty("id", bond.getReferenceId());
    }

    private void exportColor() {
        properties.getBondColor().ifPresent(color -> propertiesJson.addProperty("color", color.toHexString()));
    }

    private void exportAlignment() {
        // Alignment and style are written through toString, so the exported text is whatever those
        // types' toString returns.
        properties.getBondAlignment().ifPresent(alignment -> propertiesJson.addProperty("doubleBondAlignment", alignment.toString()));
    }

    private void exportStereoLocation() {
        properties.getStereoLocation().ifPresent(location -> propertiesJson.addProperty("stereoLabelLocation", location));
    }

    private void exportBondStyle() {
        properties.getBondStyle().ifPresent(style -> propertiesJson.addProperty("bondStyle", style.toString()));
    }

    private void exportStartLocation() {
        properties.getStartLocation().ifPresent(location -> propertiesJson.addProperty("startLocation", location));
    }

    private void exportEndLocation() {
        properties.getEndLocation().ifPresent(location -> propertiesJson.addProperty("endLocation", location));
    }

    private void exportPositionVariationHighlightColor() {
        // This color and the bond color both go through toHexString, while the location values are
        // written unconverted.
        properties.getPositionVariationHighlightColor().ifPresent(color -> propertiesJson.addProperty("positionVariationHighlightColor", color.toHexString()));
    }
}
