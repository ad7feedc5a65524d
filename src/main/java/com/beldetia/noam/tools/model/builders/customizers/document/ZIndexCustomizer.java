/*
 * Collects stacking indices keyed by reference id and later writes them into a document's z-order
 * display properties. Indices are given explicitly or appended one above the current highest
 * value. customize then resolves each id through the builder context's storage.
 */
package com.beldetia.noam.tools.model.builders.customizers.document;

import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.Referenceable;
import com.beldetia.noam.model.display.DisplayProperties;
import com.beldetia.noam.tools.model.builders.BuilderContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ZIndexCustomizer implements DocumentCustomizer {

    /**
     * Holds one index per reference id, so adding the same id again replaces its earlier index.
     */
    private final Map<String, Integer> zOrder;
    private final BuilderContext context;

    public ZIndexCustomizer(BuilderContext context) {
        this.zOrder = new HashMap<>();
        this.context = context;
    }

    public void add(int index, String referenceId) {
        zOrder.put(referenceId, index);
    }

    /**
     * Appends above the highest stored index: stored values 2 and 5 give 6, and the first call on
     * an empty map gives 1.
     */
    public void add(String referenceId) {
        if (zOrder.isEmpty()) {
            zOrder.put(referenceId, 1);
        } else {
            int max = Collections.max(zOrder.values());
            zOrder.put(referenceId, max + 1);
        }
    }

    @Override
    public void customize(ChemicalDocument subject, DisplayProperties properties) {
        // Ids are looked up in storage only here, so the elements need to be registered only by
        // the time customize runs. Entries are visited in HashMap order, not index order.
        zOrder.entrySet().forEach(entry -> {
            Referenceable element = context.getStorage().getElement(entry.getKey());
            properties.getZOrderDisplayProperties().set(element, entry.getValue());
        });
    }
}
