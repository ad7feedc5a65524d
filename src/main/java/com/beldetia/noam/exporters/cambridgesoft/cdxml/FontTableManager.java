package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.display.NoamFont;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Handles the font families that are used in a document. Each family gets one entry of the CDXML
 * font table, with an id taken from the global id manager when the manager is built.
 */
class FontTableManager {

    private final Map<String, String> fontIds = new LinkedHashMap<>();

    FontTableManager(GlobalIdManager idManager, List<NoamFont> fonts) {
        fonts.forEach(font -> font.getFontFamily()
                .ifPresent(family -> fontIds.computeIfAbsent(family, f -> idManager.getNextId())));
    }

    /**
     * Returns the font table id of the family, if the family is in the table.
     */
    public Optional<String> getFontIndex(String family) {
        return Optional.ofNullable(fontIds.get(family));
    }

    /**
     * Returns the font families with their ids, in the order of first use.
     */
    public Map<String, String> getFontIds() {
        return fontIds;
    }
}
