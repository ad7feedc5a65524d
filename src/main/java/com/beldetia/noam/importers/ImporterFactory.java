/*
 * Supplies the Importer that parses one particular format.
 */
package com.beldetia.noam.importers;

public interface ImporterFactory {
    Importer getImporter();
}
