package beldetia.marvin.io;

import beldetia.formats.MolInputStream;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads structures of one format. The importer initializes a module either with a whole stream
 * or with one record at a time, then asks it for a molecule or, when it is a document importer,
 * for a whole document.
 */
public abstract class MolImportModule {

    /**
     * The view that suits the records of a format best.
     */
    public enum PreferredView {
        Default, Matrix, Spreadsheet
    }

    private MolInputStream molInputStream;
    private String options;
    private boolean queryMode;

    /**
     * Reads the next structure into the given molecule.
     *
     * @return false when there is no more structure to read
     */
    public abstract boolean readMol(Molecule m) throws IOException;

    /**
     * Creates an empty molecule of the type this format reads into.
     */
    public Molecule createMol() {
        return new Molecule();
    }

    /**
     * Initializes the module to read the given stream.
     */
    public void initMolImport(MolInputStream mis) throws IOException {
        molInputStream = mis;
    }

    /**
     * Initializes the module to read one record: its bytes, or else its text in the record's
     * encoding.
     *
     * @param fname the path of the input file, or null
     */
    public void initMolImport(MRecord record, String fname) throws IOException {
        byte[] data = record.getMolBytes();
        if (data == null) {
            String s = record.getMolString();
            String enc = record.getEncoding();
            data = s == null ? new byte[0]
                    : enc != null ? s.getBytes(enc) : s.getBytes(StandardCharsets.UTF_8);
        }
        initMolImport(new MolInputStream(new ByteArrayInputStream(data), record.getFormat(),
                record.getEncoding(), fname));
    }

    /**
     * The stream given at initialization.
     */
    protected MolInputStream getMolInputStream() {
        return molInputStream;
    }

    /**
     * Sets the format options.
     *
     * @throws IllegalArgumentException if the options are not valid for the format
     */
    public void setOptions(String opts) throws IllegalArgumentException {
        options = opts;
    }

    /**
     * The format options set, or null.
     */
    public String getOptions() {
        return options;
    }

    /**
     * Query mode reads structures as queries, for formats that can hold both.
     */
    public void setQueryMode(boolean q) {
        queryMode = q;
    }

    public boolean isQueryMode() {
        return queryMode;
    }

    /**
     * Whether the module reads whole documents with {@link #readDocument(MDocument)}.
     */
    public boolean isDocumentImporter() {
        return false;
    }

    /**
     * Reads the next document into the given one. The default reads a molecule into the
     * document's main molecule.
     *
     * @return the document, or null when there is no more structure to read
     */
    public MDocument readDocument(MDocument doc) throws IOException {
        Molecule m = (Molecule) doc.getMainMoleculeGraph();
        return readMol(m) ? doc : null;
    }

    /**
     * The view that suits the records of this format best.
     */
    public PreferredView getPreferredView() {
        return PreferredView.Default;
    }
}
