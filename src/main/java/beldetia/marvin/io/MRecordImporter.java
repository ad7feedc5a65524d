package beldetia.marvin.io;

import beldetia.common.util.MProgressMonitor;
import beldetia.formats.MFileFormat;
import beldetia.formats.MFileFormatUtil;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolInputStream;
import beldetia.struc.MDocument;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.Molecule;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the structures of a molecule stream, record by record. The format of the stream picks
 * the import module and the record reader from the format registry; a format without a record
 * reader is read by its import module straight from the stream.
 * <p>
 * The records read are kept, so {@link #seekRecord(int, MProgressMonitor)} can go back to any
 * of them; the data fields of a record are set as properties of its molecule.
 */
public class MRecordImporter implements Closeable {

    private final MolInputStream inputStream;
    private final String format;
    private final String options;
    private final MolImportModule module;
    private final MRecordReader recordReader;
    private final List<MRecord> records = new ArrayList<>();
    /** Index of the next record to import. */
    private int recordIndex = 0;
    private boolean endReached = false;

    /**
     * @param mis  the input, with its format given or recognizable
     * @param opts the format options, or null
     * @throws MolFormatException if the format is unknown or cannot be read
     */
    public MRecordImporter(MolInputStream mis, String opts) throws IOException {
        inputStream = mis;
        String fmt = mis.getFormat();
        if (fmt == null) {
            throw new MolFormatException("Molecule format cannot be recognized.");
        }
        MFileFormat f = MFileFormatUtil.getFormat(fmt);
        if (f == null) {
            throw new MolFormatException("Unknown format: " + fmt);
        }
        format = f.getName();
        options = opts;
        module = f.createImportModule();
        try {
            module.setOptions(opts);
        } catch (IllegalArgumentException e) {
            throw new MolFormatException(e.getMessage(), e);
        }
        recordReader = f.createRecordReader(mis, opts);
        if (recordReader == null) {
            module.initMolImport(mis);
        }
    }

    /**
     * The format name.
     */
    public String getFormat() {
        return format;
    }

    /**
     * The format options, or null.
     */
    public String getOptions() {
        return options;
    }

    public MolImportModule getMolImportModule() {
        return module;
    }

    /**
     * The record reader, or null when the import module reads the stream itself.
     */
    public MRecordReader getRecordReader() {
        return recordReader;
    }

    public MolInputStream getMolInputStream() {
        return inputStream;
    }

    /**
     * Creates an empty molecule of the type the format reads into.
     */
    public Molecule createMol() {
        return module.createMol();
    }

    /**
     * Reads the next structure.
     *
     * @param m the molecule to read into, or null for a new one; a document importer reads a
     *          new document and copies its main molecule into m
     * @return the molecule, or null at the end of the input
     */
    public Molecule readMol(Molecule m) throws IOException, MRecordParseException {
        if (module.isDocumentImporter()) {
            MDocument doc = readDoc();
            if (doc == null) {
                return null;
            }
            Molecule main = (Molecule) doc.getMainMoleculeGraph();
            if (m == null) {
                return main;
            }
            main.clonecopy(m);
            return m;
        }
        if (m == null) {
            m = module.createMol();
        }
        if (recordReader == null) {
            if (isEndReached() || !module.readMol(m)) {
                endReached = true;
                return null;
            }
            recordIndex++;
            return m;
        }
        MRecord rec = nextRecord();
        if (rec == null) {
            return null;
        }
        module.initMolImport(rec, inputStream.getPath());
        if (!module.readMol(m)) {
            throw new MolFormatException("Cannot read record " + recordIndex);
        }
        setFields(m, rec);
        return m;
    }

    /**
     * Reads the next document; document importers read it whole, others read a molecule into
     * a new document.
     *
     * @return the document, or null at the end of the input
     */
    public MDocument readDoc() throws IOException, MRecordParseException {
        if (!module.isDocumentImporter()) {
            Molecule m = readMol(null);
            if (m == null) {
                return null;
            }
            return m.getDocument() != null ? m.getDocument() : new MDocument(m);
        }
        MRecord rec = null;
        if (recordReader == null) {
            if (isEndReached()) {
                return null;
            }
        } else {
            rec = nextRecord();
            if (rec == null) {
                return null;
            }
            module.initMolImport(rec, inputStream.getPath());
        }
        MDocument doc = module.readDocument(new MDocument(module.createMol()));
        if (doc == null && recordReader != null) {
            throw new MolFormatException("Cannot read record " + recordIndex);
        }
        if (doc == null) {
            endReached = true;
            return null;
        }
        if (recordReader == null) {
            recordIndex++;
        } else if (doc.getMainMoleculeGraph() instanceof Molecule m) {
            setFields(m, rec);
        }
        return doc;
    }

    /**
     * Skips the next record.
     *
     * @return false at the end of the input
     */
    public boolean skipRecord() throws IOException, MRecordParseException {
        if (recordReader == null) {
            return readMol(null) != null;
        }
        return nextRecord() != null;
    }

    /**
     * The position of the next record in the input.
     */
    public long tell() throws IOException, MRecordParseException {
        if (recordReader != null && !isEndReached()) {
            return records.get(recordIndex).getStartPosition();
        }
        return inputStream.getFilePointer();
    }

    /**
     * Whether there are no more records.
     */
    public boolean isEndReached() throws IOException, MRecordParseException {
        if (endReached) {
            return true;
        }
        if (recordReader != null) {
            endReached = recordIndex >= records.size() && !readAhead();
        } else {
            endReached = isStreamEnd();
        }
        return endReached;
    }

    /**
     * Goes to the record with the given 0-based index: back to a record read before, or forward
     * by skipping.
     *
     * @param pmon progress monitor, or null
     */
    public void seekRecord(int index, MProgressMonitor pmon) throws IOException, MRecordParseException {
        if (recordReader != null && index <= records.size()) {
            recordIndex = index;
            endReached = false;
            return;
        }
        if (index < recordIndex) {
            throw new IOException("Cannot go back to record " + (index + 1) + " in format " + format);
        }
        while (recordIndex < index && skipRecord()) {
            if (pmon != null && pmon.isCanceled()) {
                break;
            }
        }
    }

    /**
     * The 0-based index of the next record.
     */
    public int getRecordCount() {
        return recordIndex;
    }

    /**
     * The display settings stored in the input for all records, or null.
     */
    public MPropertyContainer getGlobalProperties() {
        return recordReader instanceof MPropertyReader pr ? pr.getMarvinProperties() : null;
    }

    @Override
    public void close() throws IOException {
        if (recordReader != null) {
            recordReader.close();
        }
        inputStream.close();
    }

    private MRecord nextRecord() throws IOException, MRecordParseException {
        if (recordIndex >= records.size() && !readAhead()) {
            endReached = true;
            return null;
        }
        return records.get(recordIndex++);
    }

    private boolean readAhead() throws IOException, MRecordParseException {
        MRecord rec = recordReader.nextRecord();
        if (rec == null) {
            return false;
        }
        rec.setFormat(format);
        if (rec.getEncoding() == null) {
            rec.setEncoding(inputStream.getEncoding());
        }
        records.add(rec);
        return true;
    }

    /**
     * Whether only white space (text formats) or nothing (binary formats) is left.
     */
    private boolean isStreamEnd() throws IOException {
        boolean binary = MFileFormatUtil.getFormat(format).isBinary();
        inputStream.mark(1 << 16);
        try {
            int c;
            do {
                c = inputStream.read();
            } while (c >= 0 && !binary && Character.isWhitespace(c));
            return c < 0;
        } finally {
            inputStream.reset();
        }
    }

    /**
     * Sets the data fields of the record as properties of its molecule.
     */
    private static void setFields(Molecule m, MRecord rec) {
        MPropertyContainer pc = rec.getPropertyContainer();
        if (pc != null) {
            for (String key : pc.getKeys()) {
                m.properties().set(key, pc.get(key));
            }
        }
    }
}
