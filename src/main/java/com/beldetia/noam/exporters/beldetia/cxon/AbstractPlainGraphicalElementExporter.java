/*
 * Builds the common JSON for plain graphical elements: an id and a fixed shape tag, then optional
 * stroke, drop shadow, bounds and extra properties. Each of these is written only when the element
 * or a helper exporter supplies a value. Subclasses call super.toJson and add their own keys to
 * the returned object. Each subclass picks, through the constructor, the shape value and the key
 * the stroke object is stored under. The result is always present, so the ifPresent blocks in
 * subclasses run for every element.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonExporter;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.model.extra.ExtraProperties;
import com.beldetia.noam.model.graphical.PlainGraphicalElement;

import java.util.Optional;

abstract class AbstractPlainGraphicalElementExporter<T extends PlainGraphicalElement>
        implements JsonExporter<JsonObject> {

    protected final T element;

    private final ExtraProperties extraProperties;

    /**
     * Key under which the stroke object is stored; subclasses pass different keys, so the same
     * stroke data can appear under different names.
     */
    private final String strokePropertyKey;

    protected final String shapePropertyValue;

    AbstractPlainGraphicalElementExporter(T element, ExtraProperties extraProperties, String shapePropertyValue, String strokePropertyKey) {
        this.element = element;
        this.extraProperties = extraProperties;
        this.strokePropertyKey = strokePropertyKey;
        this.shapePropertyValue = shapePropertyValue;
    }

    @Override
    public Optional<JsonObject> toJson() {
        JsonObject json = new JsonObject();

        json.addProperty("id", element.getReferenceId());
        json.addProperty("shape", shapePropertyValue);

        exportStroke(json);
        exportShadow(json);
        exportBounds(json);
        exportExtraProperties(json);

        return Optional.of(json);
    }

    protected void exportStroke(JsonObject json) {
        // A stroke object is written only if at least one of colour, thickness or style is set,
        // and then it holds only the fields that are present. With all three absent no stroke key
        // appears; a colour alone gives an object with just color.
        if (element.getLineColor().isPresent() || element.getLineThickness().isPresent() || element.getLineStyle().isPresent()) {
            JsonObject strokeJson = new JsonObject();

            element
                .getLineColor().ifPresent(color -> strokeJson.addProperty("color", color.toHexString()));

            element
                .getLineThickness().ifPresent(thickness -> strokeJson.addProperty("thickness", thickness.doubleValue()));

            element
                .getLineStyle().ifPresent(lineStyle -> strokeJson.addProperty("style", lineStyle.toString()));

            json.addProperty(strokePropertyKey, strokeJson);
        }
    }

    protected void exportShadow(JsonObject json) {
        getExportedShadow()
            .ifPresent(shadow -> json.addProperty("dropShadow", shadow));
    }

    private Optional<JsonObject> getExportedShadow() {
        return element
            .getShadow()
            .flatMap(shadow -> new ShadowExporter(shadow).toJson());
    }

    private void exportBounds(JsonObject json) {
        element
            .getBounds()
            .flatMap(bounds -> new BoundsExporter(bounds).toJson())
            .ifPresent(boundsJson -> json.addProperty("points", boundsJson));
    }

    private void exportExtraProperties(JsonObject json) {
        if (!extraProperties.isEmpty()) {
            new ExtraPropertyExporter(extraProperties)
                .toJson()
                .ifPresent(propertyJson -> json.addProperty("properties", propertyJson));
        }
    }
}
