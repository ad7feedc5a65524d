/*
 * Converts a set of atom query constraints into a JSON object, with one property for each
 * constraint that is present. toJson calls a fixed series of private export steps, and each step
 * writes into the same object. Integer counts pass through a lower-bound check: a -1 that passes
 * is written as the text AS_DRAWN, and a value below the bound is logged as a warning and left
 * out. When no constraint ends up written, the result is empty rather than an empty object.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonExporter;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.model.atomquery.AtomQueries;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class AtomQueryExporter implements JsonExporter<JsonObject> {

    private static final Logger LOG = LoggerFactory.getLogger(AtomQueryExporter.class);

    private final AtomQueries queries;

    AtomQueryExporter(AtomQueries queries) {
        this.queries = queries;
    }

    @Override
    public Optional<JsonObject> toJson() {
        JsonObject json = new JsonObject();
        exportAromaticity(json);
        exportConnections(json);
        exportTotalHydrogenCount(json);
        exportImplicitHydrogenCount(json);
        exportRingCount(json);
        exportRingBondCount(json);
        exportSmallestRingSize(json);
        exportSmarts(json);
        exportSubstitutionCount(json);
        exportUnsaturated(json);
        // Returning empty for an object with no properties means a caller using ifPresent adds no
        // query key at all.
        return json.isEmpty() ? Optional.empty()
                : Optional.of(json);
    }

    private void exportAromaticity(JsonObject json) {
        queries.getAromaticity().ifPresent(q -> json.addProperty(
                "aromaticity",
                q.toString()));
    }

    private void exportConnections(JsonObject json) {
        queries.getConnections().ifPresent(q -> addPositiveIntProperty(
                "connections",
                q,
                json));
    }

    private void exportTotalHydrogenCount(JsonObject json) {
        queries.getHydrogenCount().ifPresent(
                q -> addPositiveIntProperty(
                        "totalHydrogenCount",
                        q,
                        json));
    }

    private void exportImplicitHydrogenCount(JsonObject json) {
        queries.getImplicitHydrogenCount().ifPresent(
                q -> addPositiveIntProperty(
                        "implicitHydrogenCount",
                        q,
                        json));
    }

    private void exportRingCount(JsonObject json) {
        queries.getRingCount().ifPresent(q -> addPositiveIntProperty(
                "ringCount",
                q,
                json));
    }

    private void exportRingBondCount(JsonObject json) {
        // Ring bond count uses a lower bound of -1, so -1 is accepted and written as AS_DRAWN,
        // unlike the counts routed through addPositiveIntProperty.
        queries.getRingBondCount().ifPresent(
                value -> addLowBoundedIntProperty(
                        "ringBondCount",
                        value,
                        json,
                        -1));
    }

    private void exportSmallestRingSize(JsonObject json) {
        queries.getSmallestRingSize().ifPresent(q -> addPositiveIntProperty(
                "smallestRingSize",
                q,
                json));
    }

    private void exportSmarts(JsonObject json) {
        // The SMARTS text is copied as given, with no bound check.
        queries.getSmarts().ifPresent(q -> json.addProperty("smarts", q));
    }

    private void exportSubstitutionCount(JsonObject json) {
        queries.getSubstitutionCount().ifPresent(
                value -> addLowBoundedIntProperty(
                        "substitutionCount",
                        value,
                        json,
                        -1));
    }

    private void exportUnsaturated(JsonObject json) {
        queries.getUnsaturated().ifPresent(q -> json.addProperty(
                "unsaturated",
                q));
    }

    /**
     * A lower bound of 0 rejects every negative value, including -1, so AS_DRAWN never appears for
     * these properties and a -1 is only logged.
     */
    private void addPositiveIntProperty(String property, int value, JsonObject json) {
        addLowBoundedIntProperty(property, value, json, 0);
    }

    private void addLowBoundedIntProperty(
            String property,
            int value,
            JsonObject json,
            int lowBound) {
        // Example: with lowBound -1, value -1 passes and is written as "AS_DRAWN", value 3 is
        // written as the number 3, and value -2 fails and only logs a warning; with lowBound 0 the
        // -1 branch cannot be reached.
        if (value >= lowBound) {
            if (value == -1) {
                json.addProperty(
                        property,
                        "AS_DRAWN");
            } else {
                json.addProperty(
                        property,
                        value);
            }
        } else {
            LOG.warn(
                    "Not allowed {} value: {}",
                    property,
                    value);
        }
    }

}
