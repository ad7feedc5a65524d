/*
 * Assigns each referenceable element an integer z-order and lists the elements sorted by it.
 */
package com.beldetia.noam.model.internal;

import com.beldetia.noam.model.Referenceable;
import com.beldetia.noam.model.display.ZOrderDisplayProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultZOrderDisplayProperties implements ZOrderDisplayProperties {

    private Map<Referenceable, Integer> zOrders = new HashMap<>();

    @Override
    public void set(Referenceable element, int zOrder) {
        zOrders.put(element, zOrder);
    }

    @Override
    public int get(Referenceable element) {
        // An element that was never set yields null from the map, and unboxing that null to int
        // throws NullPointerException.
        return zOrders.get(element);
    }

    @Override
    public List<Referenceable> getElementsInZOrder() {
        return zOrders.entrySet().stream()
                .sorted((x, y) -> x.getKey().getReferenceId().compareTo(y.getKey().getReferenceId()))
                .sorted((x, y) -> Integer.compare(x.getValue(), y.getValue()))
                .map(entry -> entry.getKey())
                .toList();
    }

}
