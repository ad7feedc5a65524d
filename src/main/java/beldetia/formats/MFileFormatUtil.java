package beldetia.formats;

import beldetia.marvin.io.MolExportException;
import beldetia.marvin.io.MolExportModule;
import beldetia.struc.Molecule;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Format names, format strings and format recognition.
 * <p>
 * A format string is {@code "fmt:opts"}: the format name, then the options after a colon. The
 * name may start with the encodings {@code base64:} and {@code gzip:}, as in
 * {@code "base64:gzip:mrv"}, and may be preceded by a character set, as in
 * {@code "ISO-8859-1:sdf"}. A file name may carry a format string in braces:
 * {@code "file.txt{smiles}"}.
 */
public final class MFileFormatUtil {

    /** Import option asking for all records to be fused into one multi-set molecule. */
    private static final String MULTISET = "MULTISET";

    private static final Pattern SMILES_TOKEN = Pattern.compile(
            "(\\[[^\\[\\]]+\\]|Cl|Br|[BCNOPSFIbcnops*]|%\\d\\d|[0-9=#$:.\\-+/\\\\()@>~&!,;])+");

    private static final Pattern SMARTS_FEATURE = Pattern.compile("[~&;!]|\\[#|\\$\\(|\\[[^\\]]*,");

    /** A line of the abbreviated group format: name, SMILES, attachment atoms, optional other name. */
    private static final Pattern ABBREVGROUP_LINE = Pattern.compile(
            "\\S+\\s+\\S+\\s+\\d+(,\\d+)*(\\s+(leftName|rightName)=\\S+)?");

    private static final Pattern PDB_RECORD = Pattern.compile(
            "(HEADER|COMPND|TITLE |REMARK|CRYST1|ATOM  |HETATM|MODEL )");

    private MFileFormatUtil() {
    }

    // Registry queries ------------------------------------------------------------------------

    /**
     * The format with the given name or file extension, case insensitively.
     *
     * @return the format, or null if none is known
     */
    public static MFileFormat getFormat(String nameOrExtension) {
        if (nameOrExtension == null) {
            return null;
        }
        String s = nameOrExtension.toLowerCase(Locale.ROOT);
        for (MFileFormat f : MFileFormat.getFormats()) {
            if (f.getName().equals(s)) {
                return f;
            }
        }
        for (MFileFormat f : MFileFormat.getFormats()) {
            if (f.getExtensionList().contains(s)) {
                return f;
            }
        }
        return null;
    }

    /**
     * The formats whose flags, masked, equal the given flags.
     *
     * @param extension a file extension the formats must have, or null for any
     * @param flags     the flags wanted ({@code MFileFormat.F_...})
     * @param mask      the flags looked at
     */
    public static MFileFormat[] findFormats(String extension, long flags, long mask) {
        List<MFileFormat> l = new ArrayList<>();
        for (MFileFormat f : MFileFormat.getFormats()) {
            if ((f.getFlags() & mask) == flags
                    && (extension == null
                        || f.getExtensionList().contains(extension.toLowerCase(Locale.ROOT)))) {
                l.add(f);
            }
        }
        return l.toArray(new MFileFormat[0]);
    }

    /**
     * The names of all known formats.
     */
    public static String[] getMolfileFormats() {
        return MFileFormat.getFormats().stream().map(MFileFormat::getName).toArray(String[]::new);
    }

    /**
     * Creates a module that writes the given format.
     *
     * @param fmt the format name or format string
     */
    public static MolExportModule createExportModule(String fmt) throws MolExportException {
        return createExportModule(fmt, null);
    }

    /**
     * Creates a module that writes the given format in the given encoding.
     *
     * @param fmt the format name or format string
     * @param enc the output encoding, or null for the default
     * @throws MolExportException if the format is unknown or cannot be written
     */
    public static MolExportModule createExportModule(String fmt, String enc)
            throws MolExportException {
        MFileFormat f = getFormat(stripEncodings(splitFormatAndOptions(fmt)[0]));
        if (f == null) {
            throw new MolExportException("Unknown format: " + fmt);
        }
        try {
            return f.createExportModule(enc);
        } catch (MolFormatException e) {
            throw new MolExportException(e.getMessage(), e);
        }
    }

    /**
     * Whether 0D structures should be cleaned before writing them in the given format: true
     * for formats that store coordinates and for images.
     */
    public static boolean isOutputCleanable(String fmt) {
        MFileFormat f = getFormat(stripEncodings(splitFormatAndOptions(fmt)[0]));
        return f != null
                && (f.getFlags() & (MFileFormat.F_COORDINATES | MFileFormat.F_IMAGE)) != 0;
    }

    /**
     * Converts a molecule to SMILES, or SMARTS for a query.
     *
     * @return the string and the name of the format used
     */
    public static String[] convertToSmilingFormat(Molecule mol) throws IOException {
        String fmt = mol.isQuery() ? "smarts" : "smiles";
        return new String[] {MolExporter.exportToFormat(mol, fmt), fmt};
    }

    // File names ------------------------------------------------------------------------------

    /**
     * The extension of the file name if a known format has it, else null.
     */
    public static String getKnownExtension(String filename) {
        String ext = extensionOf(filename);
        return ext != null && getFormatByExtension(ext) != null ? ext : null;
    }

    /**
     * The format given by the extension of the file name, for input whose format is taken from
     * the name rather than recognized from the contents.
     *
     * @return the format name, or null if the extension is not known
     */
    public static String getUnguessableFormat(String filename) {
        String ext = extensionOf(filename);
        MFileFormat f = ext == null ? null : getFormatByExtension(ext);
        return f == null ? null : f.getName();
    }

    private static MFileFormat getFormatByExtension(String ext) {
        for (MFileFormat f : MFileFormat.getFormats()) {
            if (f.getExtensionList().contains(ext)) {
                return f;
            }
        }
        return null;
    }

    private static String extensionOf(String filename) {
        if (filename == null) {
            return null;
        }
        String name = new File(filename).getName();
        if (name.toLowerCase(Locale.ROOT).endsWith(".gz")) {
            name = name.substring(0, name.length() - 3);
        }
        int i = name.lastIndexOf('.');
        return i < 0 || i == name.length() - 1 ? null
                : name.substring(i + 1).toLowerCase(Locale.ROOT);
    }

    /**
     * Whether the string is a URL or the name of a file rather than a structure: it holds no
     * line break and is a URL, an existing file, or a name with a known extension.
     */
    public static boolean isURLOrFileName(String s) {
        if (s == null || s.isEmpty() || s.indexOf('\n') >= 0 || s.indexOf('\r') >= 0) {
            return false;
        }
        if (s.matches("[A-Za-z][A-Za-z0-9+.\\-]+://.*") || s.startsWith("file:")) {
            return true;
        }
        return new File(s).exists() || getKnownExtension(s) != null;
    }

    // Format strings --------------------------------------------------------------------------

    /**
     * Splits {@code "file{opts}"} into the file name and the format string.
     *
     * @return the file name and the format string, null when there is none
     */
    public static String[] splitFileAndOptions(String s) {
        if (s != null && s.endsWith("}")) {
            int i = s.lastIndexOf('{');
            if (i > 0) {
                return new String[] {s.substring(0, i), s.substring(i + 1, s.length() - 1)};
            }
        }
        return new String[] {s, null};
    }

    /**
     * Splits a format string into the format (with its encodings) and the options.
     *
     * @return the format, null when empty; the options, null when there is no colon after the
     * format
     */
    public static String[] splitFormatAndOptions(String s) {
        if (s == null) {
            return new String[2];
        }
        int start = 0;
        String lower = s.toLowerCase(Locale.ROOT);
        while (lower.startsWith("base64:", start) || lower.startsWith("gzip:", start)) {
            start = s.indexOf(':', start) + 1;
        }
        int i = s.indexOf(':', start);
        String fmt = i < 0 ? s : s.substring(0, i);
        return new String[] {fmt.isEmpty() ? null : fmt, i < 0 ? null : s.substring(i + 1)};
    }

    /**
     * Splits off a leading character set from a format string, as in {@code "UTF-16:smiles"}.
     *
     * @return the character set, or null; and the rest of the string
     */
    public static String[] getEncodingFromOptions(String s) {
        if (s != null) {
            int i = s.indexOf(':');
            String first = i < 0 ? s : s.substring(0, i);
            if (!first.isEmpty() && getFormat(first) == null
                    && !first.equalsIgnoreCase("base64") && !first.equalsIgnoreCase("gzip")
                    && isCharset(first)) {
                return new String[] {first, i < 0 ? null : s.substring(i + 1)};
            }
        }
        return new String[] {null, s};
    }

    private static boolean isCharset(String name) {
        try {
            return Charset.isSupported(name);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Removes the options that the importer handles rather than the format: {@code MULTISET}
     * (fuse all records into one molecule, bit 1 of the result).
     *
     * @param fmtopts the format and the options, as split by
     *                {@link #splitFormatAndOptions(String)}; the options are updated
     * @return bit flags of the options removed
     */
    public static int preprocessFormatAndOptions(String[] fmtopts) {
        if (fmtopts[1] == null) {
            return 0;
        }
        int result = 0;
        List<String> rest = new ArrayList<>();
        for (String o : fmtopts[1].split(",", -1)) {
            if (o.equals(MULTISET)) {
                result |= 1;
            } else {
                rest.add(o);
            }
        }
        fmtopts[1] = String.join(",", rest);
        return result;
    }

    /**
     * The format name without its leading encodings.
     */
    static String stripEncodings(String fmt) {
        if (fmt == null) {
            return null;
        }
        int i = fmt.lastIndexOf(':');
        return i < 0 ? fmt : fmt.substring(i + 1);
    }

    // Recognition -----------------------------------------------------------------------------

    /**
     * Recognizes the format of a text.
     *
     * @return the format name, or null if not recognized
     */
    public static String recognizeFormat(String text) {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        return recognizeFormat(b, b.length);
    }

    /**
     * Recognizes the format from the first bytes of the input: binary signatures first, then
     * the markers of the text formats, then SMILES and SMARTS from the first line, and last an
     * abbreviated group line.
     *
     * @return the format name, or null if not recognized
     */
    public static String recognizeFormat(byte[] b, int len) {
        if (startsWith(b, len, 0, "VjCD0100")) {
            return "cdx";
        }
        if (startsWith(b, len, 0, "aXlW")) {
            return "accord";
        }
        String t = new String(b, 0, len, StandardCharsets.ISO_8859_1);
        if (t.startsWith("\u00ef\u00bb\u00bf")) {
            t = t.substring(3);
        }
        String s = t.strip();
        if (s.isEmpty()) {
            return null;
        }
        if (s.startsWith("<")) {
            if (s.contains("<CDXML")) {
                return "cdxml";
            }
            return s.contains("<cml") || s.contains("<MDocument") || s.contains("<MChemicalStruct")
                    ? "mrv" : null;
        }
        if (s.startsWith("{")) {
            return "cxon";
        }
        if (s.startsWith("$RXN")) {
            return "rxn";
        }
        if (s.startsWith("$RDFILE") || s.startsWith("$MFMT") || s.startsWith("$RFMT")) {
            return "rdf";
        }
        if (s.startsWith("$MDL")) {
            return "rgf";
        }
        if (s.startsWith("InChI=")) {
            return "inchi";
        }
        String[] lines = t.split("\r\n|\r|\n", 6);
        if (lines.length > 3 && (lines[3].contains("V2000") || lines[3].contains("V3000"))) {
            return t.contains("\n$$$$") ? "sdf" : "mol";
        }
        if (PDB_RECORD.matcher(s).lookingAt()) {
            return "pdb";
        }
        String first = s.lines().findFirst().orElse("");
        String[] tokens = first.split("\\s+", 2);
        String token = tokens[0];
        if (!SMILES_TOKEN.matcher(token).matches() || !token.matches(".*[A-Za-z*\\[].*")) {
            return ABBREVGROUP_LINE.matcher(first.strip()).matches() ? "abbrevgroup" : null;
        }
        boolean smarts = SMARTS_FEATURE.matcher(token).find();
        boolean extended = tokens.length > 1 && tokens[1].startsWith("|");
        return (extended ? "cx" : "") + (smarts ? "smarts" : "smiles");
    }

    private static boolean startsWith(byte[] b, int len, int off, String sig) {
        if (len < off + sig.length()) {
            return false;
        }
        for (int i = 0; i < sig.length(); i++) {
            if (b[off + i] != sig.charAt(i)) {
                return false;
            }
        }
        return true;
    }
}
