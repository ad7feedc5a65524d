/*
 * Stores font table entries in insertion order and finds them by their declared id, not by list
 * position. With duplicate ids, the first entry added wins, and an unknown id returns empty.
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

import java.util.Optional;

class FontManager {
    private final java.util.List<FontTableFontBuilder.CdxmlFont> fontTable = new java.util.ArrayList<>();

    void add(FontTableFontBuilder.CdxmlFont font) {
        fontTable.add(font);
    }

    Optional<FontTableFontBuilder.CdxmlFont> getFont(int index) {
        return fontTable.stream().filter(cdxmlFont -> cdxmlFont.id() == index).findFirst();
    }
}
