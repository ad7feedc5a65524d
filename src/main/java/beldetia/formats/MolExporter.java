package beldetia.formats;

import beldetia.calculations.clean.Cleaner;
import beldetia.marvin.io.MolExportException;
import beldetia.marvin.io.MolExportModule;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

/**
 * Writes molecules to a file or a stream in a format given by a format string
 * {@code "fmt:opts"}. The format may start with the encodings {@code base64:} and
 * {@code gzip:}, applied in that order to the output of the format, and may be preceded by a
 * character set for text formats.
 */
public class MolExporter implements Closeable {

    /** {@link #close(int)} flag: close the output stream. */
    public static final int C_CLOSE_STREAM = 1;
    /** {@link #close(int)} flag: flush the output stream. */
    public static final int C_FLUSH_STREAM = 2;

    private final MolExportModule module;
    /** Whether the last record written did not end its line. */
    private boolean unterminated;
    private final OutputStream out;
    private final Charset charset;
    private final String[] fields;
    private final ByteArrayOutputStream encoded;
    private final boolean base64;
    private final boolean gzip;

    /**
     * Writes a file.
     *
     * @param filename the file's path
     * @param fmt      the format string
     */
    public MolExporter(String filename, String fmt) throws IOException {
        this(new FileOutputStream(filename), fmt);
    }

    /**
     * Writes a stream.
     *
     * @param fmt the format string
     * @throws MolExportException if the format is unknown or cannot be written
     */
    public MolExporter(OutputStream os, String fmt) throws IOException {
        this(os, fmt, false, null);
    }

    /**
     * Writes a stream, with the given data fields of each molecule after each single-line
     * record (for SMILES-like formats), separated by tabs.
     *
     * @param append whether the output continues an earlier one, so no file header is written
     * @param fields the data fields to write, or null
     * @throws MolExportException if the format is unknown or cannot be written
     */
    public MolExporter(OutputStream os, String fmt, boolean append, String[] fields) throws IOException {
        String[] eo = MFileFormatUtil.getEncodingFromOptions(fmt);
        String[] fo = MFileFormatUtil.splitFormatAndOptions(eo[1]);
        String format = fo[0] == null ? null : fo[0].toLowerCase();
        boolean b64 = false;
        boolean gz = false;
        while (format != null && (format.startsWith("base64:") || format.startsWith("gzip:"))) {
            b64 |= format.startsWith("base64:");
            gz |= format.startsWith("gzip:");
            format = format.substring(format.indexOf(':') + 1);
        }
        if (format == null) {
            throw new MolExportException("No output format given");
        }
        this.base64 = b64;
        this.gzip = gz;
        this.out = os;
        this.charset = eo[0] != null ? Charset.forName(eo[0]) : StandardCharsets.UTF_8;
        this.fields = fields;
        this.module = MFileFormatUtil.createExportModule(format, eo[0]);
        this.encoded = b64 || gz ? new ByteArrayOutputStream() : null;
        String opts = fo[1] == null ? format : format + ":" + fo[1];
        Object header = module.open(opts);
        if (!append) {
            output(header);
        }
    }

    /**
     * Writes a molecule.
     *
     * @throws MolExportException if the molecule cannot be written in the format
     */
    public void write(Molecule mol) throws IOException {
        // 0D structures get 2D coordinates (and wedges for their stereo) in formats that store
        // coordinates
        if (mol.getDim() == 0 && mol.getAtomCount() > 0 && module.isCleanable()) {
            mol = mol.cloneMoleculeWithDocument();
            Cleaner.clean(mol, 2);
        }
        Object o = module.convert(mol);
        if (fields != null && o instanceof String s) {
            o = appendFields(s, mol);
        }
        // records that do not end a line (CXON, CDXML) are put on lines of their own
        if (unterminated && o instanceof String) {
            output("\n");
        }
        unterminated = o instanceof String s && !s.isEmpty() && !s.endsWith("\n");
        output(o);
    }

    /**
     * Writes the values of the fields after a single-line record, separated by tabs.
     */
    private String appendFields(String s, Molecule mol) {
        String line = s.endsWith("\n") ? s.substring(0, s.length() - 1) : s;
        if (line.indexOf('\n') >= 0) {
            return s;
        }
        StringBuilder sb = new StringBuilder(line);
        for (String f : fields) {
            Object v = mol.getPropertyObject(f);
            sb.append('\t').append(v == null ? "" : v.toString().replace('\n', ' '));
        }
        return sb.append('\n').toString();
    }

    private void output(Object o) throws IOException {
        if (o == null) {
            return;
        }
        byte[] b = toBytes(o);
        (encoded != null ? encoded : out).write(b);
    }

    private byte[] toBytes(Object o) throws MolExportException {
        if (o instanceof byte[] b) {
            return b;
        }
        if (o instanceof String s) {
            return s.getBytes(charset);
        }
        throw new MolExportException("Cannot write " + o.getClass().getName() + " to a stream");
    }

    /**
     * Flushes the output stream.
     */
    public void flush() throws IOException {
        out.flush();
    }

    /**
     * Writes the file trailer and closes the output stream.
     */
    @Override
    public void close() throws IOException {
        close(C_CLOSE_STREAM);
    }

    /**
     * Writes the file trailer (and the encoded output) and then flushes or closes the output
     * stream, as the flags say.
     *
     * @param flags {@link #C_CLOSE_STREAM}, {@link #C_FLUSH_STREAM}, or 0
     */
    public void close(int flags) throws IOException {
        output(module.close());
        if (encoded != null) {
            byte[] b = encoded.toByteArray();
            encoded.reset();
            out.write(encode(b, gzip, base64));
        }
        if ((flags & C_CLOSE_STREAM) != 0) {
            out.close();
        } else if ((flags & C_FLUSH_STREAM) != 0) {
            out.flush();
        }
    }

    private static byte[] encode(byte[] b, boolean gzip, boolean base64) throws IOException {
        if (gzip) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
                gz.write(b);
            }
            b = bos.toByteArray();
        }
        return base64 ? Base64.getEncoder().encode(b) : b;
    }

    // Conversion of single structures ---------------------------------------------------------

    /**
     * Converts a molecule to a string in the given format, with the file header and trailer.
     *
     * @throws MolExportException if the molecule cannot be written in the format
     */
    public static String exportToFormat(Molecule mol, String fmt) throws IOException {
        Object o = exportToObject(mol, fmt);
        return o instanceof byte[] b ? new String(b, StandardCharsets.UTF_8) : (String) o;
    }

    /**
     * Converts the main molecule of a document to a string in the given format.
     */
    public static String exportToFormat(MDocument doc, String fmt) throws IOException {
        return exportToFormat((Molecule) doc.getMainMoleculeGraph(), fmt);
    }

    /**
     * Converts a molecule to bytes in the given format.
     */
    public static byte[] exportToBinFormat(Molecule mol, String fmt) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        MolExporter e = new MolExporter(bos, fmt);
        e.write(mol);
        e.close();
        return bos.toByteArray();
    }

    /**
     * Converts a molecule in the given format: a String for text formats, a byte array for
     * binary ones.
     */
    public static Object exportToObject(Molecule mol, String fmt) throws IOException {
        byte[] b = exportToBinFormat(mol, fmt);
        MFileFormat f = MFileFormatUtil.getFormat(MFileFormatUtil.stripEncodings(
                MFileFormatUtil.splitFormatAndOptions(
                        MFileFormatUtil.getEncodingFromOptions(fmt)[1])[0]));
        boolean encoded = fmt.toLowerCase().contains("base64:");
        if (f != null && f.isBinary() && !encoded
                || fmt.toLowerCase().contains("gzip:") && !encoded) {
            return b;
        }
        String enc = MFileFormatUtil.getEncodingFromOptions(fmt)[0];
        return new String(b, enc != null ? Charset.forName(enc) : StandardCharsets.UTF_8);
    }

    /**
     * Converts a molecule to a string in the given format.
     *
     * @throws IllegalArgumentException if the molecule cannot be written in the format
     */
    public static String toFormat(Molecule mol, String fmt) {
        try {
            return exportToFormat(mol, fmt);
        } catch (IOException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
