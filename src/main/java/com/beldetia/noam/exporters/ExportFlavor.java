package com.beldetia.noam.exporters;

/**
 * Chooses how much styling the format exporter writes alongside the chemical content.
 */
public enum ExportFlavor {
    /**
     * Only exports the chemical content of the document.
     */
    CHEMICAL_CONTENT,
    /**
     * Exports the given document with its styling attributes and the styling attributes of the present elements.
     */
    STYLED_DOCUMENT,
    /**
     * Exports the given document with its styling attributes, and the styling attributes of the present elements that are
     * different from the default styling attributes of their type.
     */
    STYLED_DOCUMENT_WITH_DEFAULTS
}
