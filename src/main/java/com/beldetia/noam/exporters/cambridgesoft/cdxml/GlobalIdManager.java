/*
 * Maps the model's reference ids to new export ids, and hands out fresh ids from the same
 * generator. Each old index keeps the first id it was given for the whole life of this manager.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.exporters.ReIndexer;
import com.beldetia.noam.model.utility.IdGenerator;

import java.util.HashMap;
import java.util.Map;

class GlobalIdManager implements ReIndexer {
    private final IdGenerator idGenerator = new IdGenerator(1);
    private final Map<String, String> indexMap = new HashMap<>();

    @Override
    public String getIndexFor(String oldIndex) {
        // A repeated lookup returns the stored id, so every element that refers to the same
        // reference id gets the same export id.
        if (indexMap.containsKey(oldIndex)) {
            return indexMap.get(oldIndex);
        }
        String newIndex = idGenerator.generateNextId();
        indexMap.put(oldIndex, newIndex);
        return newIndex;
    }

    public String getIdFor(String oldIndex) {
        return getIndexFor(oldIndex);
    }

    /**
     * This uses the same generator as the mapping, so fresh ids and mapped ids are drawn from one
     * sequence.
     */
    public String getNextId() {
        return idGenerator.generateNextId();
    }
}
