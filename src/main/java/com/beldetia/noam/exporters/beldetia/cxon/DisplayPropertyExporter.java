/*
 * Collects document-wide display settings into one JSON object. toJson first writes top-level
 * values such as background, scale and z-order. It then nests the results of the atom, bond,
 * molecule, reaction and group exporters under their own keys, each only when that exporter
 * returns something. The propertiesJson target and the context come from
 * AbstractDisplayPropertyExporter. Per-element custom overrides are always read from the document,
 * even when a separate DisplayProperties object was supplied.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.DocumentExporterContext;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonArray;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.Referenceable;
import com.beldetia.noam.model.display.AtomDisplayProperties;
import com.beldetia.noam.model.display.BondDisplayProperties;
import com.beldetia.noam.model.display.DisplayProperties;
import com.beldetia.noam.model.display.MoleculeDisplayProperties;
import com.beldetia.noam.model.display.ReactionDisplayProperties;

import java.util.List;
import java.util.Optional;

class DisplayPropertyExporter extends AbstractDisplayPropertyExporter {

    private final DisplayProperties displayProperties;
    private final ChemicalDocument document;

    /**
     * Uses the document's own display properties. The other constructor lets a caller supply a
     * different set while still taking custom overrides from this document.
     */
    DisplayPropertyExporter(ChemicalDocument document, DocumentExporterContext context) {
        super(context);
        this.document = document;
        this.displayProperties = document.getDisplayProperties();
    }

    DisplayPropertyExporter(DisplayProperties displayProperties, ChemicalDocument document, DocumentExporterContext context) {
        super(context);
        this.displayProperties = displayProperties;
        this.document = document;
    }

    @Override
    public Optional<JsonObject> toJson() {
        exportDisplayProperties(displayProperties);
        exportAtomDisplayProperties(displayProperties.getAtomDisplayProperties());
        exportBondDisplayProperties(displayProperties.getBondDisplayProperties());
        exportMoleculeDisplayProperties(displayProperties.getMoleculeDisplayProperties());
        exportReactionDisplayProperties(displayProperties.getReactionDisplayProperties());
        exportGroupDisplayProperties();
        // If no step wrote anything the result is empty, so the caller can omit the display
        // section.
        return propertiesJson.isEmpty() ? Optional.empty() : Optional.of(propertiesJson);
    }

    private void exportDisplayProperties(DisplayProperties dp) {

        // Scalar settings are copied only when present. Boolean and Double values are unboxed
        // before writing, and the journal style goes under journalStyleName.
        dp.getDefaultFillColor().ifPresent(backgroundColor -> propertiesJson.addProperty("background", backgroundColor));
        dp.getSaveProperties().ifPresent(v -> propertiesJson.addProperty("saveProperties", v.booleanValue()));
        dp.getScale().ifPresent(v -> propertiesJson.addProperty("scale", v.doubleValue()));
        getExportedPropertyLabelFont(dp).ifPresent(json -> propertiesJson.addProperty("propertyLabelFont", json));
        dp.getJournalStyle().ifPresent(journalStyle -> propertiesJson.addProperty("journalStyleName", journalStyle));

        List<Referenceable> zOrderedElements = dp.getZOrderDisplayProperties().getElementsInZOrder();
        // The z-index key appears only when at least one element is ordered. Ids are added in list
        // order, so for elements A, B and C the array holds their three ids in that same sequence.
        if (!zOrderedElements.isEmpty()) {
            JsonArray zOrderValue = new JsonArray();
            zOrderedElements.stream().map(Referenceable::getReferenceId).forEach(zOrderValue::addValue);
            propertiesJson.addArray("z-index", zOrderValue);
        }
    }

    private Optional<JsonObject> getExportedPropertyLabelFont(DisplayProperties dp) {
        return dp.getPropertyLabelFont().flatMap(propertyLabelFont -> new FontExporter(propertyLabelFont).toJson());
    }

    private void exportAtomDisplayProperties(AtomDisplayProperties adp) {
        // The atom, bond and molecule exporters each receive the defaults together with the
        // document's custom display properties and the export context.
        AtomDisplayPropertiesExporter exporter = new AtomDisplayPropertiesExporter(adp, document.getCustomDisplayProperties(), context);
        exporter.toJson()
            .ifPresent(json -> propertiesJson.addProperty("atomDisplayProperties", json));
    }

    private void exportBondDisplayProperties(BondDisplayProperties bdp) {
        BondDisplayPropertiesExporter exporter = new BondDisplayPropertiesExporter(bdp, document.getCustomDisplayProperties(), context);
        exporter.toJson()
            .ifPresent(json -> propertiesJson.addProperty("bondDisplayProperties", json));
    }

    private void exportMoleculeDisplayProperties(MoleculeDisplayProperties mdp) {
        MoleculeDisplayPropertyExporter exporter = new MoleculeDisplayPropertyExporter(mdp, document.getCustomDisplayProperties(), context);
        exporter.toJson()
            .ifPresent(json -> propertiesJson.addProperty("moleculeDisplayProperties", json));
    }

    private void exportReactionDisplayProperties(ReactionDisplayProperties rdp) {
        // The reaction exporter is given the whole document rather than only its custom
        // properties.
        ReactionDisplayPropertyExporter exporter = new ReactionDisplayPropertyExporter(rdp, document, context);
        exporter.toJson()
            .ifPresent(json -> propertiesJson.addProperty("reactionDisplayProperties", json));
    }

    private void exportGroupDisplayProperties() {
        // Group output depends only on the document's custom display properties and its
        // extra-properties container. The display properties held by this exporter are not
        // consulted here.
        GroupDisplayPropertyExporter exporter = new GroupDisplayPropertyExporter(document.getCustomDisplayProperties(), document.getExtraPropertiesContainer());
        exporter.toJson()
            .ifPresent(json -> propertiesJson.addProperty("groupDisplayProperties", json));
    }
}
