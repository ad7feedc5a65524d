/*
 * Holds the document's color table in insertion order and resolves CDXML color indices against it.
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.model.graphical.Color;

import java.util.Optional;

class ColorManager {
    public static final int CDXML_COLORTABLE_INDEX_OFFSET = 2;

    private final java.util.List<Color> colorTable = new java.util.ArrayList<>();

    void add(Color color) {
        colorTable.add(color);
    }

    /**
     * Indices 0 and 1 are fixed to black and white without touching the table. An index n of 2 or
     * more reads table entry n-2, so index 4 returns the third color added. Any index out of
     * range, including a negative one, returns empty.
     */
    java.util.Optional<Color> getColor(int index) {
        int colorTableIndex = index - CDXML_COLORTABLE_INDEX_OFFSET;
        // colortable indexing is offset by 2
        // index=0 -> colortable index=-2 -> Color.BLACK
        if (0 == index) return java.util.Optional.of(Color.BLACK);
        // index=1 -> colortable index=-1 -> Color.WHITE
        else if (1 == index) return java.util.Optional.of(Color.WHITE);
        else if (0 <= colorTableIndex && colorTableIndex < colorTable.size())
            return Optional.of(colorTable.get(colorTableIndex));
        else return java.util.Optional.empty();
    }
}
