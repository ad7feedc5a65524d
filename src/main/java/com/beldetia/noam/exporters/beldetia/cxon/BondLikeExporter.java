/*
 * Shared base for exporters of bond-like objects, holding the bond and its extra properties for
 * subclasses to use from their own toJson. exportIdAndTypeProperty writes id and type.
 * exportExtraPropertiesAndQueries adds the properties and query objects only when their exporters
 * return something.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonExporter;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.model.BondLike;
import com.beldetia.noam.model.extra.ExtraProperties;

abstract class BondLikeExporter<T extends BondLike> implements JsonExporter<JsonObject> {

    /**
     * Protected, with the subclass's own bond type, so subclasses can read type-specific members
     * such as endpoints.
     */
    protected final T bond;

    private final ExtraProperties extraProperties;

    BondLikeExporter(T bond, ExtraProperties extraProperties) {
        this.bond = bond;
        this.extraProperties = extraProperties;
    }

    protected void exportIdAndTypeProperty(JsonObject jsonObject) {
        jsonObject
                .addProperty("id", bond.getReferenceId())
                .addProperty("type", bond.getType().name());
    }

    protected void exportExtraPropertiesAndQueries(JsonObject jsonObject) {
        if (!extraProperties.isEmpty()) {
            new ExtraPropertyExporter(extraProperties)
                    .toJson()
                    .ifPresent(json -> jsonObject.addProperty("properties", json));
        }
        // With no queries, BondQueryExporter is never built and no query key is written.
        if (bond.getQueries().isEmpty()) {
            return;
        }
        new BondQueryExporter(bond.getQueries())
                .toJson()
                .ifPresent(json -> jsonObject.addProperty("query", json));
    }

}
