/*
 * Setters for font index, face flags and size that are shared by builders of text styling.
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

interface FontBuildable {
    void setFontIndex(Integer fontIndex);

    void setFontFace(Integer face);

    void setFontSize(Integer fontSize);

}
