/*
 * Supplies a QueryImporter wired to a new QueryParserFactory and gives the format a display name
 * through toString.
 */
package com.beldetia.noam.importers.beldetia.query;

import com.beldetia.noam.importers.Importer;
import com.beldetia.noam.importers.ImporterFactory;
import com.beldetia.noam.parsers.beldetia.query.QueryParserFactory;

/**
 * {@link ImporterFactory} for query parser.
 *
 */
public final class QueryImporterFactory implements ImporterFactory {

    @Override
    public Importer getImporter() {

        // Each call builds a new importer and parser factory, so callers never share an instance.
        return new QueryImporter(new QueryParserFactory());
    }

    @Override
    public String toString() {

        return "BeldeTia Query Language";
    }
}
