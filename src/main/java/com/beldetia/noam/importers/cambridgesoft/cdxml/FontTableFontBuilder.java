/*
 * Collects a font table entry's id and name as raw strings and builds a CdxmlFont record from
 * them. build() returns empty when either value is missing or the id is not a valid int; for
 * example, id "3" works, while "3a" does not.
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.tools.model.builders.Builder;

import java.util.Optional;

class FontTableFontBuilder implements Builder<FontTableFontBuilder.CdxmlFont> {
    private String name;
    private String id;

    void setName(String name) {
        this.name = name;
    }

    void setId(String id) {
        this.id = id;
    }

    Optional<CdxmlFont> build() {
        if (null == id || null == name) return Optional.empty();
        try {
            int parsedId = Integer.parseInt(id);
            return Optional.of(new CdxmlFont(parsedId, name));
        } catch (NumberFormatException e) {
            return Optional.empty();
        }
    }

    record CdxmlFont(Integer id, String name) {
    }
}
