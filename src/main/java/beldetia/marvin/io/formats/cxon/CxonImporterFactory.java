/*
 * Creates a streaming CXON importer; the stream must actually be a `MolInputStream`, or the cast
 * throws `ClassCastException`.
 */
package beldetia.marvin.io.formats.cxon;

import beldetia.formats.MolInputStream;
import beldetia.marvin.io.formats.CxonFactory;
import beldetia.marvin.io.formats.MoleculeImporterIface;

import java.io.IOException;
import java.io.InputStream;

public class CxonImporterFactory implements CxonFactory {

    @Override
    public MoleculeImporterIface createImporter(InputStream is, String options) throws IOException {
        MolInputStream mis = (MolInputStream) is;
        return new UnseekableCxonImport(mis);
    }

}
