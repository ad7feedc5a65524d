/*
 * Builds the top-level JSON object for a chemical document by running a fixed series of export
 * steps, each writing zero or more keys into one JsonObject created in toJson. Schema URL and
 * version come from static fields read once from a CxonSchemaProvider. Electrons, electron flows,
 * reactions, Markush structures, calculation boxes, attached data and graphical elements are each
 * handed to a per-item exporter, and an item's result is kept only when its Optional is present.
 * The export flavor in the context decides whether graphical objects and display properties are
 * written.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.cxon.CxonSchemaProvider;
import com.beldetia.noam.exporters.DocumentExporterContext;
import com.beldetia.noam.exporters.ExportFlavor;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonArray;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.display.DisplayProperties;
import com.beldetia.noam.model.graphical.GraphicalElement;

import java.util.Optional;
import java.util.stream.Stream;

class DocumentExporter {

    /**
     * One provider shared by all instances; the URL and version below are read from it once, when
     * the class is initialised, so every exported document carries the same values.
     */
    private static final CxonSchemaProvider cxonSchemaProvider = new CxonSchemaProvider();
    private static final String cxonSchemaUrl = cxonSchemaProvider.getSchemaUrl();
    private static final String cxonSchemaVersion = cxonSchemaProvider.getVersionAsString();

    private final ChemicalDocument document;
    private final DocumentExporterContext context;

    public DocumentExporter(ChemicalDocument document, DocumentExporterContext context) {
        this.document = document;
        this.context = context;
    }

    /**
     * Every step writes into the same json object. Most steps skip their key when there is nothing
     * to write, but reactions and markushStructures are always passed to addArray, even when their
     * array is empty.
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        exportSchema(json);
        exportVersion(json);
        exportTitle(json);
        exportComment(json);
        exportMolecules(json);
        exportGraphicalElectrons(json);
        exportReactionExtraProperties(json);
        exportMarkushExtraProperties(json);
        exportCalculationBoxes(json);
        exportAttachedData(json);
        exportGraphicalObjects(json);
        exportDisplayProperties(json);

        return json;
    }

    private void exportSchema(JsonObject json) {
        json.addProperty("$schema", cxonSchemaUrl);
    }

    private void exportVersion(JsonObject json) {
        json.addProperty("$version", cxonSchemaVersion);
    }

    private void exportTitle(JsonObject json) {
        // The title key is omitted when the Optional is empty; the comment step below follows the
        // same rule.
        document.getTitle().ifPresent(title -> json.addProperty("title", title));
    }

    private void exportComment(JsonObject json) {
        document.getComment().ifPresent(c -> json.addProperty("comment", c));
    }

    private void exportMolecules(JsonObject json) {
        // MoleculesExporter receives the whole extra-properties container rather than one item's
        // properties; the molecules key is added only when it returns a value.
        new MoleculesExporter(document.getMolecules(), document.getExtraPropertiesContainer()).toJson()
            .ifPresent(molecules -> json.addProperty("molecules", molecules));
    }

    private void exportGraphicalElectrons(JsonObject json) {
        // The wrapper is skipped only when both lists are empty; if just one has items, both
        // arrays are still passed to addArray, one of them from an empty stream.
        if (document.getElectrons().isEmpty() && document.getElectronFlows().isEmpty()) {
            return;
        }
        JsonObject graphicalElectrons = new JsonObject();
        graphicalElectrons.addArray("electrons", getExportedElectrons());
        graphicalElectrons.addArray("electronFlows", getExportedElectronFlows());
        json.addProperty("graphicalElectrons", graphicalElectrons);
    }

    /**
     * Lazy stream, consumed when addArray reads it. Each electron is paired with its own extra
     * properties from the document, and electrons whose exporter returns empty are dropped.
     */
    private Stream<JsonObject> getExportedElectrons() {
        return document.getElectrons().stream()
            .map(electron -> new ElectronExporter(electron, document.getExtraProperties(electron)).toJson())
            .filter(Optional::isPresent)
            .map(Optional::get);
    }

    private Stream<JsonObject> getExportedElectronFlows() {
        return document.getElectronFlows().stream()
            .map(eFlow -> new ElectronFlowExporter(eFlow, document.getExtraProperties(eFlow)).toJson())
            .filter(Optional::isPresent)
            .map(Optional::get);
    }

    /**
     * There is no emptiness check here, so "reactions" is handed to addArray even when the
     * document has no reactions or every ReactionExporter returns empty.
     */
    private void exportReactionExtraProperties(JsonObject json) {
        JsonArray propsJson = new JsonArray();
        document.getReactions().stream()
            .map(reaction -> new ReactionExporter(reaction, document.getExtraPropertiesContainer()).toJson())
            .filter(Optional::isPresent)
            .map(Optional::get)
            .forEach(propsJson::addValue);
        json.addArray("reactions", propsJson);
    }

    private void exportMarkushExtraProperties(JsonObject json) {
        JsonArray propsJson = new JsonArray();
        document.getMarkushStructures().stream()
            .map(markush -> new MarkushExporter(markush, document.getExtraPropertiesContainer()).toJson())
            .filter(Optional::isPresent)
            .map(Optional::get)
            .forEach(propsJson::addValue);
        json.addArray("markushStructures", propsJson);
    }

    /**
     * Two guards: an early return when there are no boxes, and a second check after export.
     * Example: two boxes whose exporters both return empty leave no calculationBoxes key.
     */
    private void exportCalculationBoxes(JsonObject json) {
        if (document.getCalculationBoxes().isEmpty()) {
            return;
        }
        JsonArray jsonArray = new JsonArray();
        document.getCalculationBoxes().stream()
            .map(calculationBox -> new CalculationBoxExporter(calculationBox,
                document.getExtraProperties(calculationBox)).toJson())
            .filter(Optional::isPresent)
            .map(Optional::get)
            .forEach(jsonArray::addValue);
        if (!jsonArray.isEmpty()) {
            json.addArray("calculationBoxes", jsonArray);
        }
    }

    private void exportAttachedData(JsonObject json) {
        if (document.getAttachedData().isEmpty()) {
            return;
        }
        // AttachedDataExporter is given no extra properties, unlike the other item exporters; the
        // stream is lazy and runs inside addArray.
        Stream<JsonObject> attachdata = document.getAttachedData().stream()
            .map(data -> new AttachedDataExporter(data).toJson())
            .filter(Optional::isPresent)
            .map(Optional::get);
        json.addArray("attachedData", attachdata);
    }

    private void exportGraphicalObjects(JsonObject json) {
        // The CHEMICAL_CONTENT flavor leaves out all graphical objects; display properties below
        // follow the same rule.
        if (context.getExportFlavor() == ExportFlavor.CHEMICAL_CONTENT) {
            return;
        }
        // The visitor collects one JSON object per element whose exporter returns a value, in the
        // order the document returns its graphical elements.
        ExporterGraphicalElementVisitor graphicalVisitor = new ExporterGraphicalElementVisitor(
            document.getExtraPropertiesContainer());
        for (GraphicalElement graphicalElement : document.getGraphicalElements()) {
            graphicalElement.accept(graphicalVisitor);
        }
        JsonArray graphicalObjects = graphicalVisitor.getJsonArrayForGraphObjects();
        // The key is added only when at least one element produced JSON.
        if (!graphicalObjects.isEmpty()) {
            json.addProperty("graphicalObjects", graphicalObjects);
        }
    }

    private void exportDisplayProperties(JsonObject json) {
        if (context.getExportFlavor() == ExportFlavor.CHEMICAL_CONTENT) {
            return;
        }
        Optional<JsonObject> exportedOpt;
        // With STYLED_DOCUMENT_WITH_DEFAULTS, defaults are applied to the object returned by
        // copy() rather than to the document's own display properties. Every other flavor that
        // reaches here exports the document's own properties unchanged.
        if (context.getExportFlavor() == ExportFlavor.STYLED_DOCUMENT_WITH_DEFAULTS) {
            DisplayProperties copy = document.getDisplayProperties().copy();
            context.getDisplayDefaults().setDefaultsOptionally(copy);
            exportedOpt = new DisplayPropertyExporter(copy, document, context).toJson();
        } else {
            exportedOpt = new DisplayPropertyExporter(document, context).toJson();
        }
        // The displayProperties key is omitted when the exporter returns empty.
        exportedOpt.ifPresent(o -> json.addProperty("displayProperties", o));
    }

}
