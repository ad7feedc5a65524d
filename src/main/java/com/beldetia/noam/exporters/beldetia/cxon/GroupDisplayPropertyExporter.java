/*
 * Exports per-group display customizations as a JSON object whose only key, "customized", holds
 * one array entry per group that has at least one exported setting. toJson asks
 * exportCustomGroupProperties for that array, and returns absent when the array is empty. For each
 * customized group, a fixed sequence of add helpers writes into a fresh object, and each helper
 * writes its key only when its value is present or non-empty. Bracket export pulls each bracket's
 * extra properties from the shared container, and formatted labels are delegated to
 * FormattedTextsExporter. The returned object is a field created once, so repeated toJson calls
 * write into the same instance.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonArray;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonExporter;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.display.CustomAtomNumber;
import com.beldetia.noam.model.display.CustomDisplayProperties;
import com.beldetia.noam.model.display.CustomGroupDisplayProperties;
import com.beldetia.noam.model.display.LabelPlacement;
import com.beldetia.noam.model.extra.ExtraPropertiesContainer;
import com.beldetia.noam.model.graphical.Bracket;
import com.beldetia.noam.model.text.FormattedText;

import java.util.List;
import java.util.Optional;

class GroupDisplayPropertyExporter implements JsonExporter<JsonObject> {

    private final CustomDisplayProperties customDisplayProperties;
    private final ExtraPropertiesContainer extraPropertiesContainer;
    private final JsonObject propertiesJson;

    GroupDisplayPropertyExporter(
            final CustomDisplayProperties cdp,
            final ExtraPropertiesContainer extraPropertiesContainer) {
        this.propertiesJson = new JsonObject();
        this.customDisplayProperties = cdp;
        this.extraPropertiesContainer = extraPropertiesContainer;
    }

    @Override
    public Optional<JsonObject> toJson() {
        final JsonArray jsonArray = exportCustomGroupProperties();
        // An empty array means no group contributed any setting. Returning absent lets the caller
        // omit the block entirely instead of writing an empty "customized" list.
        if (jsonArray.isEmpty()) {
            return Optional.empty();
        }
        propertiesJson.addProperty("customized", jsonArray);
        return Optional.of(propertiesJson);
    }

    private JsonArray exportCustomGroupProperties() {
        final JsonArray groupArray = new JsonArray();
        for (final Group group : customDisplayProperties.getCustomizedGroups()) {
            // A group listed as customized may still have no display properties; ifPresent skips
            // such a group without adding an entry.
            customDisplayProperties.getDisplayProperties(group)
                    .ifPresent(customGroupDisplayProperties -> {
                        final JsonObject groupProperties = new JsonObject();
                        // Each helper adds at most one key to groupProperties. A group for which
                        // every helper adds nothing is dropped by the emptiness check below.
                        addContracted(groupProperties, customGroupDisplayProperties);
                        addFormatted(groupProperties, customGroupDisplayProperties);
                        addLeftFormatted(groupProperties, customGroupDisplayProperties);
                        addBrackets(groupProperties, customGroupDisplayProperties);
                        setLabelPlacements(groupProperties, customGroupDisplayProperties);
                        addChargeDisplay(groupProperties, customGroupDisplayProperties);
                        addAtomNumbering(groupProperties, customGroupDisplayProperties);
                        if (!groupProperties.isEmpty()) {
                            // The properties are gathered in a separate object first so that
                            // emptiness can be tested before the id is added. Adding the id first
                            // would make every group look non-empty.
                            final JsonObject currentGroupJson = new JsonObject();
                            currentGroupJson.addProperty("id", group.getReferenceId());
                            currentGroupJson.appendJsonObject(groupProperties);
                            groupArray.addValue(currentGroupJson);
                        }
                    });
        }
        return groupArray;
    }

    private void addAtomNumbering(
            final JsonObject currentGroupJson,
            final CustomGroupDisplayProperties customGroupDisplayProperties) {
        // Returns early when there is no custom atom number. Otherwise "value" is always written,
        // and "location" is added inside the atomNumbering object only when present.
        if (customGroupDisplayProperties.getCustomAtomNumber().isEmpty()) {
            return;
        }
        final CustomAtomNumber customAtomNumber = customGroupDisplayProperties.getCustomAtomNumber().get();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("value", customAtomNumber.getValue());
        customAtomNumber.getLocation().ifPresent(
                location -> jsonObject.addProperty("location", location)
        );
        currentGroupJson.addProperty("atomNumbering", jsonObject);
    }

    private void addChargeDisplay(
            final JsonObject currentGroupJson,
            final CustomGroupDisplayProperties customGroupDisplayProperties) {
        // The flavor is written as its enum constant name.
        customGroupDisplayProperties.getChargeDisplayFlavor()
                .ifPresent(flavor -> currentGroupJson.addProperty("chargeDisplay", flavor.name()));
    }

    private void addContracted(
            final JsonObject groupJson,
            final CustomGroupDisplayProperties customGroupDisplayProperties) {
        customGroupDisplayProperties.getContracted()
                .ifPresent(contracted -> groupJson.addProperty("contracted", contracted));
    }

    private void addFormatted(
            final JsonObject groupJson,
            final CustomGroupDisplayProperties customGroupDisplayProperties) {
        final List<FormattedText> formattedLabel = customGroupDisplayProperties.getFormattedLabel();
        exportFormattedTexts(formattedLabel, groupJson, "formattedLabel");
    }

    private void addLeftFormatted(
            final JsonObject groupJson,
            final CustomGroupDisplayProperties customGroupDisplayProperties) {
        final List<FormattedText> formattedLabel = customGroupDisplayProperties.getFormattedLeftLabel();
        exportFormattedTexts(formattedLabel, groupJson, "formattedLeftLabel");
    }

    private void exportFormattedTexts(
            final List<FormattedText> formattedLabel,
            final JsonObject groupJson,
            final String formattedLabelName) {
        // The check is on the input list, not on the exported array. Only an empty label list
        // suppresses the key.
        if (!formattedLabel.isEmpty()) {
            new FormattedTextsExporter(formattedLabel).toJson()
                    .ifPresent(json -> groupJson.addProperty(formattedLabelName, json));
        }
    }

    private void addBrackets(
            final JsonObject groupJson,
            final CustomGroupDisplayProperties customGroupDisplayProperties) {
        final List<Bracket> brackets = customGroupDisplayProperties.getBrackets();
        final JsonArray bracketArray = new JsonArray();
        // Each bracket is exported together with its own extra properties looked up from the
        // shared container. Brackets whose export is absent are left out of the array.
        brackets.forEach(bracket ->
                new BracketExporter(bracket, extraPropertiesContainer.getExtraProperties(bracket))
                .toJson()
                .ifPresent(bracketArray::addValue));
        // The "brackets" key appears only when at least one bracket exported successfully.
        if (!bracketArray.isEmpty()) {
            groupJson.addProperty("brackets", bracketArray);
        }
    }

    private void setLabelPlacements(
            final JsonObject groupJson,
            final CustomGroupDisplayProperties customGroupDisplayProperties) {
        // The labelPlacements object gets up to three keys, one for each placement that is
        // present. If a LabelPlacements value exists but all three placements are absent, no key
        // is written.
        customGroupDisplayProperties.getLabelPlacements().ifPresent(
                lp -> {
                    final JsonObject placementsJson = new JsonObject();
                    lp.getGeneralLabel().ifPresent(
                            placement -> addLabelPlacement("generalLabel", placement, placementsJson)
                    );
                    lp.getRepetitionValue().ifPresent(
                            placement -> addLabelPlacement(
                                    "repetitionValue", placement, placementsJson
                            )
                    );
                    lp.getRepetitionPattern().ifPresent(
                            placement -> addLabelPlacement(
                                    "repetitionPattern", placement, placementsJson
                            )
                    );
                    if (!placementsJson.isEmpty()) {
                        groupJson.addProperty("labelPlacements", placementsJson);
                    }
                }
        );
    }

    private void addLabelPlacement(
            final String propertyName,
            final LabelPlacement labelPlacement,
            final JsonObject placementJson) {
        // Each placement becomes an object with "alignment", taken from the alignment's toString,
        // and "position", passed through as returned.
        final JsonObject propertiesJson = new JsonObject();
        propertiesJson.addProperty("alignment", labelPlacement.alignment().toString());
        propertiesJson.addProperty("position", labelPlacement.position());
        placementJson.addProperty(propertyName, propertiesJson);
    }
}
