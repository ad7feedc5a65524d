package beldetia.formats;

import beldetia.core.spi.StructureImporterIface;
import beldetia.struc.MDocument;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The importer service of the structure model, listed in {@code META-INF/services}.
 */
@SuppressWarnings("removal")
public class StructureImporterUtil implements StructureImporterIface {

    @Override
    public MDocument parseMRV(String mrv) throws IOException {
        return MolImporter.importDoc(mrv.getBytes(StandardCharsets.UTF_8), "mrv");
    }
}
