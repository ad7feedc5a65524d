package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.model.graphical.Color;
import com.beldetia.noam.tools.model.builders.converters.ColorConverter;

/**
 * Converter class for converting color indices to colors in the model
 */
class CdxmlColorConverter implements ColorConverter {

    /**
     * This must be set before convert(). CdxmlBuilderContext sets it at construction.
     */
    private ColorManager colorManager;

    void setColorManager(final ColorManager colorManager) {
        this.colorManager = colorManager;
    }

    @Override
    public Color convert(final String value) {
        // value is an index into the color table
        final int colorIndex = Integer.parseInt(value);
        // An index the manager cannot resolve throws NoSuchElementException rather than returning
        // null.
        return this.colorManager.getColor(colorIndex).orElseThrow();
    }

}
