/*
 * Base for a dialect: a subclass supplies a constant-to-text map and a text-to-constant map, which
 * the field initializers fetch once per instance and both lookups then read.
 */
package com.beldetia.noam.tools.homology;

import com.beldetia.noam.model.homology.HomologyName;

import java.util.Map;
import java.util.Optional;

public abstract class HomologyDialect {

    private final Map<HomologyName, String> dictionary = getRecords();
    private final Map<String, HomologyName> recognizerDictionary = getRecognizerRecords();

    HomologyDialect() {}

    protected abstract Map<HomologyName, String> getRecords();

    protected abstract Map<String, HomologyName> getRecognizerRecords();

    public Optional<HomologyName> getHomology(String homologyInDialect) {
        if (homologyInDialect==null) {
            return Optional.empty();
        }
        // Upper-casing makes recognition case-insensitive, e.g. "alkyl" matches the key "ALKYL";
        // null input returns empty.
        return Optional.ofNullable(recognizerDictionary.get(homologyInDialect.toUpperCase()));
    }
    
    
    public Optional<String> getHomologyInDialect(HomologyName homology) {
        return Optional.ofNullable(dictionary.get(homology));
    }
}
