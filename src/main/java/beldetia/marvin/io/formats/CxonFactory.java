package beldetia.marvin.io.formats;

import java.io.IOException;
import java.io.InputStream;

/**
 * Creates CXON importers that read a stream front to back, without seeking.
 */
public interface CxonFactory {

    /**
     * @param is      the input, a {@link beldetia.formats.MolInputStream}
     * @param options the format options, or null
     */
    MoleculeImporterIface createImporter(InputStream is, String options) throws IOException;
}
