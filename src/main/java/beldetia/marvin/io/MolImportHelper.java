package beldetia.marvin.io;

import beldetia.formats.MolImporter;

import java.io.File;
import java.io.IOException;

/**
 * Opens molecule files for the file dialogs and viewers.
 */
public final class MolImportHelper {

    private MolImportHelper() {
    }

    /**
     * Opens a file; the path may carry a format string in braces.
     */
    public static MolImporter createMolImporter(String path) throws IOException {
        return new MolImporter(path);
    }

    /**
     * Opens a file in the given format.
     *
     * @param opts the format string, or null to recognize the format
     */
    public static MolImporter createMolImporter(File file, String opts) throws IOException {
        return new MolImporter(file, opts);
    }
}
