/*
 * Declares how to read a string from a parse-tree node, with a default strict variant that rejects
 * missing or blank results.
 */
package com.beldetia.noam.importers;

import java.util.Objects;

import org.antlr.v4.runtime.tree.ParseTree;

public interface ValueParser<T extends ParseTree> {

    public String parseString(T valueHolder); 
     
    /**
     * A null holder gives NullPointerException, while a null or blank result such as "  " gives
     * IllegalArgumentException; any other string is returned unchanged.
     */
    default String strictParseString(T valueHolder) {
        Objects.requireNonNull(valueHolder, "Missing input");
        String parsed = parseString(valueHolder);
        if (parsed == null || parsed.isBlank()) {
            throw new IllegalArgumentException("Parsed input null or empty.");
        }
        return parsed;
    }
    
}
