package com.beldetia.noam.importers;

/**
 * How much of a document an import keeps; STYLED_DOCUMENT is the default used by the builder and
 * by Importer's short parse methods.
 */
public enum ImportFlavor {

    /**
     * With this option only chemically relevant data is imported, e.g. atoms,
     * bonds, stereocenters, electrons, "reaction arrows", "structure arrows".
     * 
     * <br> The following elements are disregarded: 
     * <ul>
     * <li>Styling attributes: color, font, ...</li>
     * <li>Special, non-structural elements: e.g. group graphics, shapes, brackets, explicit "sgroup brackets"</li>
     * <li>Text</li>    
     * </ul>
     */
    CHEMICAL_CONTENT,
    /**
     * With this option all chemical data is imported as well as many graphical
     * elements, e.g. non-structural shapes, brackets, axes. Texts, color,
     * fonts, etc. are not imported.
     */
    CHEMICAL_AND_GRAPHICAL_CONTENT,
    /**
     * With this option data as well its style
     * (color, text, font, etc.) are imported.
     */
    STYLED_DOCUMENT, 
    /**
     * With this option similarly as with 
     * {@link ImportFlavor#STYLED_DOCUMENT} data as well its style 
     * are imported first, but then non-styled elements get default styling
     * (as if importing without style).
     */
    STYLED_DOCUMENT_WITH_DEFAULTS;
}
