/*
 * Collects atom-level display settings into the inherited propertiesJson object. These are the
 * label font, atom numbering, visibility and lone-pair switches, charge and peptide modes, three
 * colours, and a customized array of per-atom overrides. Each setting is written only when
 * present, and nested values go to FontExporter, AtomNumberingExporter and
 * CustomAtomDisplayPropertiesExporter. The result is empty when nothing was written, so callers
 * can leave the section out.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.DocumentExporterContext;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.display.AtomDisplayProperties;
import com.beldetia.noam.model.display.CustomDisplayProperties;

import java.util.List;
import java.util.Optional;

class AtomDisplayPropertiesExporter extends AbstractDisplayPropertyExporter {

    private final AtomDisplayProperties properties;

    private final CustomDisplayProperties customProperties;

    AtomDisplayPropertiesExporter(AtomDisplayProperties atomDisplayProperties,
                                  CustomDisplayProperties customDisplayProperties,
                                  DocumentExporterContext context) {
        super(context);
        this.properties = atomDisplayProperties;
        this.customProperties = customDisplayProperties;
    }

    @Override
    public Optional<JsonObject> toJson() {
        exportLabelFont();
        exportAtomNumbering();
        properties.getAtomPropertiesVisible().ifPresent(v ->
            propertiesJson.addProperty("atomPropertiesVisible", v));
        properties.getAtomMappingVisible().ifPresent(v ->
            propertiesJson.addProperty("atomMappingVisible", v));
        properties.getLonePairsVisible().ifPresent(v ->
            propertiesJson.addProperty("lonePairsVisible", v));
        properties.getCalculateLonePairs().ifPresent(v ->
            propertiesJson.addProperty("calculateLonePairs", v));
        properties.getLonePairsAsLine().ifPresent(v ->
            propertiesJson.addProperty("lonePairsAsLine", v));
        // Charge and peptide are written through toString rather than passed as raw values like
        // the switches above.
        properties.getCharge().ifPresent(v ->
            propertiesJson.addProperty("charge", v.toString()));
        properties.getPeptide().ifPresent(v ->
            propertiesJson.addProperty("peptide", v.toString()));
        exportMapColor();
        exportChargeColor();
        exportStereoColor();

        exportCustomizedProperties();

        // Returning empty instead of an empty object means a section with no set property and no
        // customized atoms is left out entirely.
        return propertiesJson.isEmpty() ? Optional.empty() : Optional.of(propertiesJson);
    }

    private void exportAtomNumbering() {
        properties
            .getAtomNumbering()
            .flatMap(atomNumbering -> new AtomNumberingExporter(atomNumbering).toJson())
            .ifPresent(atomNumbering -> propertiesJson.addProperty("atomNumbering", atomNumbering));
    }

    private void exportLabelFont() {
        properties
            .getLabelFont()
            .flatMap(documentFont -> new FontExporter(documentFont).toJson())
            .ifPresent(labelFont -> propertiesJson.addProperty("labelFont", labelFont));
    }

    private void exportMapColor() {
        // All three colour settings are written as hex strings via toHexString.
        properties.getMapColor()
            .ifPresent(color -> propertiesJson.addProperty("mapColor", color.toHexString()));
    }

    private void exportChargeColor() {
        properties.getChargeColor()
            .ifPresent(color -> propertiesJson.addProperty("chargeColor", color.toHexString()));
    }

    private void exportStereoColor() {
        properties.getStereoLabelColor()
            .ifPresent(color -> propertiesJson.addProperty("stereoColor", color.toHexString()));
    }

    private void exportCustomizedProperties() {
        // Returns early, without building the stream, when no atom has custom settings.
        if (customProperties.getCustomizedAtoms().isEmpty()) {
            return;
        }
        List<JsonObject> customAtomDisplayPropertiesJsons = customProperties
            .getCustomizedAtoms()
            .stream()
            .map(this::generateCustomAtomDisplayProperty)
            .flatMap(Optional::stream)
            .toList();

        // If every per-atom export came back empty, no customized key is added at all.
        if (!customAtomDisplayPropertiesJsons.isEmpty()) {
            propertiesJson.addArray("customized", customAtomDisplayPropertiesJsons);
        }
    }

    private Optional<JsonObject> generateCustomAtomDisplayProperty(Atom atom) {
        // Looks up this atom's overrides in the custom properties; an atom with no entry there
        // yields empty.
        return customProperties.getDisplayProperties(atom)
            .flatMap(customAtomDisplayProperties -> new CustomAtomDisplayPropertiesExporter(customAtomDisplayProperties, atom)
                .toJson());
    }

}
