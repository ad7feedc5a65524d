/*
 * Reads CXON documents one after another from a stream that cannot seek. It reads characters until
 * the braces balance, imports that text as a document and returns its main molecule graph, or null
 * at end of input. The reader wraps the same stream, and `close` closes both.
 */
package beldetia.marvin.io.formats.cxon;

import beldetia.formats.MolInputStream;
import beldetia.marvin.io.formats.MoleculeImporterIface;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import com.beldetia.noam.connector.NOAMImporter;
import com.beldetia.noam.importers.DocumentImporterContext;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Arrays;

public class UnseekableCxonImport implements MoleculeImporterIface{

    private final MolInputStream mis;
    private final Reader reader;
    
    public UnseekableCxonImport(MolInputStream mis) {
        this.mis = mis;
        // Decodes with the platform default charset; `nextDocumentSource` re-encodes with the same
        // default before import.
        this.reader = new InputStreamReader(mis);
    }
    
    @Override
    public void close() throws IOException {
        mis.close();
        reader.close();
    }

    @Override
    public Molecule read() throws IOException {
        MDocument doc = readDocument();
        if (doc == null) {
            return null;
        }
        // The cast assumes the main graph of a CXON document is a `Molecule`.
        return (Molecule) doc.getMainMoleculeGraph();
    }
    
    private MDocument readDocument() throws IOException {
        byte[] source = nextDocumentSource();

        // only the opening brace is present: no further document in the stream
        if (source.length <= 1)  {
            return null;
        }

        NOAMImporter importer = new NOAMImporter();
        MDocument doc = importer.importDocument(source, DocumentImporterContext.builder().asCxon().build());
        doc.setInputFormat("cxon");
        Arrays.asList(doc.getAllMolecules()).forEach((mol) -> mol.setInputFormat("cxon"));

        return doc;

    }
    
    private byte[] nextDocumentSource() throws IOException {
        // Starts with "{" because `skipUntilDocumentStarts` has already consumed the opening
        // brace.
        StringBuilder sb = new StringBuilder("{");
        int bracketCounter = 0;
        int character = -1;
        
        // Returns 0 at end of input, so the loop never runs and the source stays "{". For the
        // input x{"a":{}}, it consumes "x{" and returns 1, then depth goes 2 and back to 0, and
        // the source is {"a":{}}.
        bracketCounter = skipUntilDocumentStarts();
        // The depth is tested before each read, so reading stops right after the closing brace.
        while (bracketCounter != 0 && (character = reader.read()) >= 0) {
            if (character == '{') {
                bracketCounter++;
            }
            if (character == '}') {
                bracketCounter--;
            }
            sb.append((char)character);
        }
        String source = sb.toString();
        return source.getBytes();
    }
    
    /**
     * Discards every character before the next opening brace, including any separators between
     * documents, and returns 1 once that brace is found.
     */
    private int skipUntilDocumentStarts() throws IOException {
        int character;
        while ((character = reader.read()) >= 0) {
            if (character == '{') {
                return 1;
            }
        }
        return 0;
    }
}
