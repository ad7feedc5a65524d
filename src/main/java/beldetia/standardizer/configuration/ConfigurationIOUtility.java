package beldetia.standardizer.configuration;

import beldetia.formats.MFileFormatUtil;
import beldetia.formats.MolExporter;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.standardizer.StandardizerLogger;
import beldetia.struc.Molecule;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/** 
 * Utility class for {@link StandardizerConfiguration} to encode and decode molecules. 
 */
public class ConfigurationIOUtility {

    private static final String DEFAULT_FORMAT = "cxsmarts";

    private static final String FALLBACK_FORMAT = "base64:gzip:mrv";

    /**
     * System file separator
     */
    private static final String FILE_SEP = System.getProperty("file.separator");

    /** 
     * Encoded representation of a molecule
     */
    public static class MoleculeStringRepresentation {

        /** 
         * Encoded molecule
         */
        private String molecule;

        /** 
         * Used format
         */
        private String format;

        /**
         * Creates the encoded representation of the molecule
         */
        MoleculeStringRepresentation() {}

        /**
         * Returns the encoded molecule.
         * @return String
         */
        public String getMolecule() {
            return molecule;
        }

        /**
         * Sets the encoded molecule.
         * @param molecule String
         */
        void setMolecule(String molecule) {
            this.molecule = molecule;
        }

        /**
         * Returns the used format.
         * @return String
         */
        public String getFormat() {
            return format;
        }

        /**
         * Sets the used format for encoding.
         * @param format String
         */
        void setFormat(String format) {
            this.format = format;
        }

    }

    /**
     * Decode the encoded molecule using the default format.
     * @param molecule String
     * @return List&lt;Molecule&gt;
     * @throws IOException if an error occurs during reading the encoded string
     */
    public static List<Molecule> decode(String molecule) throws IOException {
        return ConfigurationIOUtility.decode(molecule, DEFAULT_FORMAT);
    }

    /**
     * Decode the encoded molecule using the default format.
     * @param molecule String
     * @param format String
     * @return List&lt;Molecule&gt;
     * @throws IOException if an error occurs during reading the encoded string
     */
    public static List<Molecule> decode(String molecule, String format) throws IOException {
        // The format argument is ignored here and the default format is passed on instead. The
        // fallback chain in the three-argument method still applies.
        return ConfigurationIOUtility.decode(molecule, DEFAULT_FORMAT, null);
    }

    /**
     * Decode the encoded molecule. 
     * The string can be a file path. In that case the parentPath will be used.
     * If the parameter is not a file path the method tries to decode the molecule
     * using the following formats:
     * <ul>
     * <li>provided format if it is not null</li>
     * <li>{@link #DEFAULT_FORMAT}</li>
     * <li>{@link #FALLBACK_FORMAT}</li>
     * <li>null</li>
     * </ul>
     * @param molecule String file path or molecule string in an import format.
     * @param format String
     * @param parentPath String the directory of the standardizer configuration.
     * @return List&lt;Molecule&gt;
     * @throws IOException if error occurs during reading the molecule.
     */
    public static List<Molecule> decode(String molecule, String format, String parentPath) throws IOException {
        List<Molecule> result = null;
        // Escaped line breaks are turned into real ones before anything else, so a molecule stored
        // on one line with literal "\n" sequences can be read as a multi-line format. The
        // double-escaped form is replaced first; otherwise its inner "\n" would be replaced alone
        // and leave a stray backslash.
        molecule = molecule.replace("\\\\n", "\n");
        molecule = molecule.replace("\\n", "\n");
        // Only strings that look like a URL or file name go to the file reader. Anything else is
        // decoded in memory and never touches the file system.
        if (!MFileFormatUtil.isURLOrFileName(molecule)) {
            // try with the following source
            String[] sources = {format, DEFAULT_FORMAT, FALLBACK_FORMAT, null};
            for (String current : sources) {
                try {
                    // Any exception from one format is swallowed so the next format can be tried.
                    // If every attempt fails or yields nothing, the result is null or an empty
                    // list, never an exception.
                    result = read(molecule, current);
                } catch (Exception e) {
                    result = null;
                }
                // An empty result counts as a failure, because some formats may parse garbage into
                // zero molecules without throwing.
                if (result != null && !result.isEmpty()) {
                    break;
                }
            }
        } else {
            result = ConfigurationIOUtility.readFile(molecule, parentPath);
        }
        
        return result;
    }

    /**
     * Reads from a molecule file the structures
     * @param structure String
     * @param dir String the directory of the standardizer configuration.
     * @return List&lt;Molecule&gt;
     * @throws IOException if error occurs during reading the molecule.
     */
    private static List<Molecule> readFile(String structure, String dir) throws IOException {
        // The importer is closed only when reading finishes normally. If read throws, the importer
        // is not closed on that path.
        MolImporter importer = ConfigurationIOUtility.getMolImporter(structure, dir);

        List<Molecule> result = new ArrayList<Molecule>();

        Molecule molecule = null;
        while ((molecule = importer.read()) != null) {
            result.add(molecule);
        }
        importer.close();
        
        return result;
    }

    /**
     * Creates an importer for read the molecule from a file.
     * @param structure String
     * @param dir String the directory of the standardizer configuration.
     * @return MolImporter
     * @throws IOException if an error occurs during reading the molecule.
     */
    private static MolImporter getMolImporter(String structure, String dir) throws IOException {
        MolImporter importer = null;

        String path = getPath(structure, dir);

        // If the resolved path is not a readable file, the original string is parsed as structure
        // text. This covers strings that look like file names but are really query text, such as
        // SMARTS.
        if (new File(path).canRead()) {
            importer = new MolImporter(path);
        } else {
            // special use case: smarts text (not file path) is set in "structure" field
            importer = new MolImporter(new ByteArrayInputStream(structure.getBytes()));
        }
        // Query mode is set so that query features in the configuration, such as SMARTS patterns,
        // are kept when the molecules are read.
        importer.setQueryMode(true); 

        return importer;
    }

    /**
     * Returns the real path of the file.
     * @param path String
     * @param dir String the directory of the standardizer configuration.
     * @return String
     */
    private static String getPath(String path, String dir) {
        // Relative paths are resolved against the configuration's directory, so a configuration
        // can point to files next to it. For example, dir "/cfg" and path "a.mrv" give
        // "/cfg/a.mrv".
        if (dir != null && !new File(path).isAbsolute()) {
            return dir + FILE_SEP + path;
        } else {
            return path;
        }
    }

    /**
     * Decodes an encoded molecule using the default format.
     * @param molecule String
     * @return Molecule
     * @throws IOException if an error occurs during reading the encoded string
     */
    public static Molecule decodeMolecule(String molecule) throws IOException {
        return decodeMolecule(molecule, null);
    }

    /**
     * Decodes an encoded molecule using the provided format.
     * @param molecule String
     * @param format String
     * @return Molecule
     * @throws IOException if an error occurs during reading the encoded string
     */
    public static Molecule decodeMolecule(String molecule, String format) throws IOException {
        return decodeMolecule(molecule, format, null);
    }

    /**
     * Decodes an encoded molecule using the provided format.
     * @param molecule String
     * @param format String
     * @param path String the directory of standardizer configuration file.
     * @return Molecule
     * @throws IOException if an error occurs during reading the encoded string
     */
    public static Molecule decodeMolecule(String molecule, String format, String path) throws IOException {
        Molecule result = null;

        List<Molecule> molecules = ConfigurationIOUtility.decode(molecule, format, path);
        // Exactly one structure is required. Zero molecules also throw, with the same "multiple
        // structures" message. A null list from decode makes this line throw NullPointerException.
        if (molecules.size() == 1) {
            result = molecules.get(0);
        } else {
            throw new MolFormatException("Multiple structures defined in parameter ");
        }

        return result; 
    }

    /**
     * Reads a molecule from a string representation
     * @param molecule String
     * @param format String
     * @return List&lt;Molecule&gt;
     * @throws IOException if an error occurs during reading the molecule.
     */
    private static List<Molecule> read(String molecule, String format) throws IOException {
        List<Molecule> result = new ArrayList<Molecule>();

        MolImporter importer = null;
        try {
            // With a null format, MolImporter has to detect the format from the content.
            if (format != null) {
                importer = new MolImporter(new ByteArrayInputStream(molecule.getBytes(StandardCharsets.UTF_8)), format);
            } else {
                importer = new MolImporter(new ByteArrayInputStream(molecule.getBytes()));
            }

            Molecule current = null;
            while ((current = importer.read()) != null) {
                result.add(current);
            }
        } finally {
            if (importer != null) {
                try {
                    importer.close();
                } catch (IOException e) {
                    // A failure to close is only logged, so it cannot hide an exception thrown
                    // while reading or replace the result.
                    StandardizerLogger.getLogger().log(Level.SEVERE, "Standardizer could not close molecule importer", e);
                }
            }
        }

        return result;
    }

    /**
     * Encodes the molecule using the default format
     * @param molecule Molecule
     * @return MoleculeStringRepresentation
     * @throws IOException if an error occurs during reading the molecule.
     */
    public static MoleculeStringRepresentation encode(Molecule molecule) throws IOException {
        List<Molecule> list = new ArrayList<Molecule>();
        list.add(molecule);

        return ConfigurationIOUtility.encode(list);
    }

    /** 
     * Encodes the molecule using the provided format
     * @param molecule Molecule
     * @param format String
     * @return MoleculeStringRepresentation
     * @throws IOException if an error occurs during reading the molecule.
     */
    public static MoleculeStringRepresentation encode(Molecule molecule, String format) throws IOException {
        List<Molecule> list = new ArrayList<Molecule>();
        list.add(molecule);

        return ConfigurationIOUtility.encode(list, format);
    }

    /**
     * Encodes the list of molecules. If an error occurs during encoding the default format
     * the method uses the fallback format.
     * @param molecules List&lt;Molecule&gt;
     * @return MoleculeStringRepresentation
     * @throws IOException if an error occurs during reading the molecule.
     */
    public static MoleculeStringRepresentation encode(List<Molecule> molecules) throws IOException {
        return ConfigurationIOUtility.encode(molecules, DEFAULT_FORMAT);
    }

    /**
     * Encodes the list of molecules. If an error occurs during encoding the default format
     * the method uses the fallback format.
     * @param format String
     * @param molecules List&lt;Molecule&gt;
     * @return MoleculeStringRepresentation
     * @throws IOException if an error occurs during reading the molecule.
     */
    public static MoleculeStringRepresentation encode(List<Molecule> molecules, String format) throws IOException {
        MoleculeStringRepresentation result = null;
        
        try {
            // Any failure in the requested format, including a runtime exception, triggers a retry
            // with the fallback format. An exception from the fallback propagates to the caller.
            result = ConfigurationIOUtility.write(molecules, format);
        } catch (Exception e) {
            // use fallback if with the selected format there is a problem
            result = ConfigurationIOUtility.write(molecules, FALLBACK_FORMAT);
        }
        
        return result;
    }

    /**
     * Encodes the molecules using the provided format.
     * @param list List&lt;Molecule&gt;
     * @param format String
     * @return MoleculeStringRepresentation
     * @throws IOException if an error occurs during reading the molecule.
     */
    private static MoleculeStringRepresentation write(List<Molecule> list, String format) throws IOException {
        ByteArrayOutputStream out = null;
        MolExporter exporter = null;

        MoleculeStringRepresentation result = null;

        // A null format falls back to the default, so isSingleLine below never receives null.
        if (format == null) { 
            format = DEFAULT_FORMAT;
        }
        try {
            out = new ByteArrayOutputStream();
            exporter = new MolExporter(out, format);
            for (Molecule molecule : list) {
                exporter.write(molecule);
            }
            exporter.flush();
        } finally {
            if (exporter != null) {
                try {
                    exporter.close();
                } catch (IOException e) {
                    StandardizerLogger.getLogger().log(Level.SEVERE, "Standardizer could not close molecule importer", e);
                }
            }
            // The result is built inside finally, so the string is produced even after the
            // exporter has been closed. Closing first matters because the exporter may write its
            // last bytes on close.
            if (out != null) {
                try {
                    result = new MoleculeStringRepresentation();
                    String stringRepresentation = out.toString(StandardCharsets.UTF_8);
                    if (isSingleLine(format)) {
                        // Line breaks are removed for single-line formats so the value fits on one
                        // configuration line. Several molecules therefore end up concatenated
                        // unless the format separates them itself.
                        stringRepresentation = stringRepresentation.replaceAll("\\r|\\n", "");
                    }
                    result.setMolecule(stringRepresentation);
                    result.setFormat(format);
                    // Closing a ByteArrayOutputStream has no effect. The catch exists only because
                    // the method's signature declares IOException.
                    out.close();
                } catch (IOException e) {
                    StandardizerLogger.getLogger().log(Level.SEVERE, "Standardizer could not close molecule importer", e);
                }
            }
        }
    
        return result;
    }

    /**
     * Returns true if the format is a single line format.
     * @param format String
     * @return boolean
     */
    private static boolean isSingleLine(String format) {
        return (format.equalsIgnoreCase("smarts")
                || format.equalsIgnoreCase("cxsmarts")
                || format.equalsIgnoreCase("smiles")
                || format.equalsIgnoreCase("cxsmiles")
                || format.equalsIgnoreCase("base64:gzip:mrv")
                || format.equalsIgnoreCase("abbrevgroup"));
    }
}
