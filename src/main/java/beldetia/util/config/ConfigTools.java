package beldetia.util.config;

import beldetia.common.util.CLQ;
import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helpers of the command-line tools and of configurations: input importers, query molecules,
 * writing with error handling.
 */
public final class ConfigTools {

    private static final Logger logger = Logger.getLogger(ConfigTools.class.getName());

    private ConfigTools() {
    }

    /**
     * Returns the importers of the input arguments: the arguments that no option took. An
     * existing file is read as a file, any other argument as a molecule string. Without input
     * arguments the standard input is read.
     *
     * @param clq the command line, after the options were looked up
     * @throws IOException if an input can not be opened or recognized
     */
    public static MolImporter[] getTargetMolImporters(CLQ clq) throws IOException {
        String[] inputs = clq.getUnusedArgs();
        if (inputs.length == 0) {
            return new MolImporter[] {new MolImporter(System.in)};
        }
        MolImporter[] importers = new MolImporter[inputs.length];
        for (int i = 0; i < inputs.length; i++) {
            if (new File(inputs[i]).exists()) {
                importers[i] = new MolImporter(inputs[i]);
            } else {
                importers[i] = new MolImporter(new ByteArrayInputStream(inputs[i].getBytes(StandardCharsets.UTF_8)));
            }
        }
        return importers;
    }

    /**
     * Reads query molecules.
     *
     * @param source a file path (type "path") or the molecules themselves (type "string")
     * @param type "path" or "string"
     * @param dir the directory a relative path is resolved against, or null
     * @return the molecules read
     * @throws IOException if the source can not be read
     */
    public static Molecule[] getQueryMolecules(String source, String type, String dir) throws IOException {
        MolImporter importer;
        if ("path".equals(type)) {
            File file = new File(source);
            if (dir != null && !file.isAbsolute()) {
                file = new File(dir, source);
            }
            importer = new MolImporter(file.getPath());
        } else {
            byte[] bytes = source.getBytes(StandardCharsets.UTF_8);
            try {
                // Structures written in base64:gzip: form (as the action string writer writes
                // clean templates) are decoded; the importer recognizes the gzip data.
                byte[] decoded = Base64.getMimeDecoder().decode(source.trim());
                if (decoded.length > 1 && decoded[0] == 0x1f && (decoded[1] & 0xff) == 0x8b) {
                    bytes = decoded;
                }
            } catch (IllegalArgumentException e) {
                // plain structure text
            }
            importer = new MolImporter(new ByteArrayInputStream(bytes));
        }
        List<Molecule> molecules = new ArrayList<Molecule>();
        try {
            importer.setQueryMode(true);
            Molecule mol;
            while ((mol = importer.read()) != null) {
                molecules.add(mol);
            }
        } finally {
            importer.close();
        }
        return molecules.toArray(new Molecule[0]);
    }

    /**
     * Writes a molecule. With ignoreError a failure is logged and the molecule is skipped,
     * otherwise the failure is thrown.
     *
     * @throws IOException if writing fails and errors are not ignored
     */
    public static void writeMol(Molecule mol, MolExporter exporter, boolean ignoreError) throws IOException {
        try {
            exporter.write(mol);
        } catch (IOException | RuntimeException e) {
            if (!ignoreError) {
                throw e;
            }
            logger.log(Level.SEVERE, "Molecule can not be written: " + e.getMessage(), e);
        }
    }
}
