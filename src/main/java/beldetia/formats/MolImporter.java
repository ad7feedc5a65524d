package beldetia.formats;

import beldetia.common.util.MProgressMonitor;
import beldetia.marvin.io.MDocSource;
import beldetia.marvin.io.MRecordImporter;
import beldetia.marvin.io.MRecordParseException;
import beldetia.marvin.io.MolImportModule;
import beldetia.struc.MDocument;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.Molecule;

import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.NoSuchElementException;
import javax.swing.ProgressMonitorInputStream;

/**
 * Reads molecules from a file, a stream or a string, in a format given by name or recognized
 * from the file name and the contents.
 * <p>
 * The format is given as a format string {@code "fmt:opts"}; a file name may also carry it in
 * braces, as in {@code "input.txt{smiles}"}. Without one, a known file extension decides,
 * else the contents.
 */
public class MolImporter implements MDocSource, Closeable, Iterable<Molecule> {

    private final MRecordImporter importer;
    private final File file;

    /**
     * Opens a file; the name may carry a format string in braces.
     *
     * @throws FileNotFoundException if there is no such file
     * @throws MolFormatException    if the format is unknown or cannot be recognized
     */
    public MolImporter(String filename) throws IOException {
        this(filename, null, null);
    }

    /**
     * Opens a file, showing the reading progress in a dialog over the parent component.
     *
     * @param msg the progress message; {@code %p} stands for the path
     */
    public MolImporter(String filename, Component parent, String msg) throws IOException {
        String[] fo = MFileFormatUtil.splitFileAndOptions(filename);
        File f = new File(fo[0]);
        if (!f.isFile()) {
            throw new FileNotFoundException(fo[0]);
        }
        InputStream in = new FileInputStream(f);
        if (parent != null) {
            in = new ProgressMonitorInputStream(parent,
                    msg == null ? f.getPath() : msg.replace("%p", f.getPath()), in);
        }
        file = f;
        importer = open(in, fo[1], f.getPath());
    }

    /**
     * Opens a file in the given format.
     *
     * @param opts the format string, or null to recognize the format
     */
    public MolImporter(File f, String opts) throws IOException {
        if (!f.isFile()) {
            throw new FileNotFoundException(f.getPath());
        }
        file = f;
        importer = open(new FileInputStream(f), opts, f.getPath());
    }

    /**
     * Reads a stream, recognizing its format from the contents (or the format given by a
     * {@link MolInputStream}).
     */
    public MolImporter(InputStream is) throws IOException {
        this(is, null);
    }

    /**
     * Reads a stream in the given format.
     *
     * @param opts the format string, or null to recognize the format
     */
    public MolImporter(InputStream is, String opts) throws IOException {
        file = null;
        importer = open(is, opts, null);
    }

    private static MRecordImporter open(InputStream is, String opts, String path) throws IOException {
        String[] eo = MFileFormatUtil.getEncodingFromOptions(opts);
        String[] fo = MFileFormatUtil.splitFormatAndOptions(eo[1]);
        MolInputStream mis;
        if (is instanceof MolInputStream m && fo[0] == null) {
            mis = m;
        } else {
            String fmt = fo[0];
            if (fmt == null && path != null) {
                fmt = MFileFormatUtil.getUnguessableFormat(path);
            }
            mis = new MolInputStream(is, fmt, eo[0], path);
        }
        try {
            return new MRecordImporter(mis, fo[1]);
        } catch (IOException | RuntimeException e) {
            mis.close();
            throw e;
        }
    }

    // Single structures -----------------------------------------------------------------------

    /**
     * Reads the first structure of a string, recognizing its format.
     *
     * @throws MolFormatException if the format is not recognized or there is no structure
     */
    public static Molecule importMol(String s) throws MolFormatException {
        return importMol(s, null);
    }

    /**
     * Reads the first structure of a string in the given format.
     *
     * @param opts the format string, or null to recognize the format
     * @throws MolFormatException if the string cannot be read
     */
    public static Molecule importMol(String s, String opts) throws MolFormatException {
        if (s == null) {
            throw new MolFormatException("No structure given");
        }
        return importMol(s.getBytes(StandardCharsets.UTF_8), opts);
    }

    /**
     * Reads the first structure of the bytes, recognizing its format.
     */
    public static Molecule importMol(byte[] b) throws MolFormatException {
        return importMol(b, null);
    }

    /**
     * Reads the first structure of the bytes in the given format.
     */
    public static Molecule importMol(byte[] b, String opts) throws MolFormatException {
        MDocument doc = importDoc(b, opts);
        return doc.getPrimaryMolecule();
    }

    /**
     * Reads the first document of the bytes, recognizing its format.
     */
    public static MDocument importDoc(byte[] b) throws MolFormatException {
        return importDoc(b, null);
    }

    /**
     * Reads the first document of the bytes in the given format.
     *
     * @throws MolFormatException if the bytes cannot be read or hold no structure
     */
    public static MDocument importDoc(byte[] b, String opts) throws MolFormatException {
        try (MolImporter mi = new MolImporter(new ByteArrayInputStream(b), opts)) {
            MDocument doc = mi.nextDoc();
            if (doc == null) {
                throw new MolFormatException("No structure found");
            }
            return doc;
        } catch (MolFormatException e) {
            throw e;
        } catch (IOException e) {
            throw new MolFormatException(e.getMessage(), e);
        }
    }

    // Reading ---------------------------------------------------------------------------------

    /**
     * Reads the next molecule.
     *
     * @return the molecule, or null at the end of the input
     */
    public Molecule read() throws IOException {
        try {
            return importer.readMol(null);
        } catch (MRecordParseException e) {
            throw new MolFormatException(e.getMessage(), e);
        }
    }

    /**
     * Reads the next document.
     *
     * @return the document, or null at the end of the input
     */
    @Override
    public MDocument nextDoc() throws IOException {
        try {
            return importer.readDoc();
        } catch (MRecordParseException e) {
            throw new MolFormatException(e.getMessage(), e);
        }
    }

    /**
     * Skips the next record.
     *
     * @return false at the end of the input
     */
    public boolean skipRecord() throws IOException {
        try {
            return importer.skipRecord();
        } catch (MRecordParseException e) {
            throw new MolFormatException(e.getMessage(), e);
        }
    }

    /**
     * The position of the next record in the input.
     */
    public long tell() throws IOException {
        try {
            return importer.tell();
        } catch (MRecordParseException e) {
            throw new MolFormatException(e.getMessage(), e);
        }
    }

    @Override
    public boolean isEndReached() {
        try {
            return importer.isEndReached();
        } catch (IOException | MRecordParseException e) {
            return true;
        }
    }

    /**
     * Goes to the record with the given 0-based index.
     */
    @Override
    public void seekRecord(int index, MProgressMonitor pmon) throws IOException {
        try {
            importer.seekRecord(index, pmon);
        } catch (MRecordParseException e) {
            throw new MolFormatException(e.getMessage(), e);
        }
    }

    @Override
    public int getRecordCount() {
        return importer.getRecordCount();
    }

    /**
     * The number of records is not known before reading them all.
     */
    @Override
    public int getRecordCountMax() {
        return Integer.MAX_VALUE;
    }

    /**
     * Records read before are kept, so the importer can go back to them.
     */
    @Override
    public boolean isRewindable() {
        return importer.getRecordReader() != null;
    }

    /**
     * Query mode reads structures as queries, for formats that can hold both.
     */
    public void setQueryMode(boolean q) {
        importer.getMolImportModule().setQueryMode(q);
    }

    /**
     * The molecules still to be read. A record that can not be read is still an element: its
     * {@code next()} throws an {@link IllegalStateException} and the iteration goes on with the
     * following record; other reading errors end the iteration with an
     * {@link IllegalStateException}.
     */
    @Override
    public Iterator<Molecule> iterator() {
        return new Iterator<>() {
            private Molecule next;
            /** A record that could not be read: it is still an element, whose next() throws. */
            private MolFormatException failure;

            @Override
            public boolean hasNext() {
                if (next == null && failure == null) {
                    try {
                        next = read();
                    } catch (MolFormatException e) {
                        failure = e;
                    } catch (IOException e) {
                        throw new IllegalStateException(e.getMessage(), e);
                    }
                }
                return next != null || failure != null;
            }

            @Override
            public Molecule next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                if (failure != null) {
                    MolFormatException e = failure;
                    failure = null;
                    throw new IllegalStateException(e.getMessage(), e);
                }
                Molecule m = next;
                next = null;
                return m;
            }
        };
    }

    /**
     * Same as {@link #iterator()}.
     */
    public Iterator<Molecule> getMoleculeIterator() {
        return iterator();
    }

    // Properties ------------------------------------------------------------------------------

    /**
     * The file read, or null for a stream.
     */
    public File getFile() {
        return file;
    }

    /**
     * The path of the file read, or null for a stream.
     */
    public String getFileName() {
        return file == null ? null : file.getPath();
    }

    /**
     * The name of the format read.
     */
    public String getFormat() {
        return importer.getFormat();
    }

    /**
     * The format options, or null.
     */
    public String getOptions() {
        return importer.getOptions();
    }

    public MolImportModule getMolImportModule() {
        return importer.getMolImportModule();
    }

    /**
     * The display settings stored in the input for all records, or null.
     */
    public MPropertyContainer getGlobalProperties() {
        return importer.getGlobalProperties();
    }

    @Override
    public void close() throws IOException {
        importer.close();
    }
}
