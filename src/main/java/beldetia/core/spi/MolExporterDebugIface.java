/*
 * Declares a molecule exporter with a file-and-options setup, write and close calls, and a direct
 * string export; it has no instance lookup.
 */
package beldetia.core.spi;

import beldetia.struc.Molecule;

import java.io.IOException;

public interface MolExporterDebugIface {

    void setFileAndOptions(String s, String sOptions) throws IOException;

    void write(Molecule molecule) throws IOException;

    void close() throws IOException;

    String exportToFormat(Molecule molecule, String sExportFormat) throws IOException;

    boolean isInitialized();
}
