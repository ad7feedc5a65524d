/*
 * Reads a whole CXON document into a given `MDocument` from the stream handed over by
 * `initMolImport`. Reading a single molecule is unsupported, so callers must go through document
 * import, which `isDocumentImporter` signals.
 */
package beldetia.marvin.io.formats.cxon;

import beldetia.formats.MolInputStream;
import beldetia.marvin.io.MolImportModule;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import com.beldetia.noam.connector.NOAMImporter;
import com.beldetia.noam.importers.DocumentImporterContext;

import java.io.IOException;
import java.util.Arrays;

public class CxonImport extends MolImportModule {

    private MolInputStream istream;
    
    public CxonImport() {}

    @Override
    public void setOptions(String opts) {

    }

    @Override
    public void initMolImport(MolInputStream mis) {
        this.istream = mis;
    }

    @Override
    public boolean isDocumentImporter() {
        return true;
    }

    @Override
    public MDocument readDocument(MDocument doc) throws IOException {
        NOAMImporter importer = new NOAMImporter();
        // `istream` must have been set by `initMolImport` beforehand.
        importer.importDocument(istream, doc, DocumentImporterContext.builder().asCxon().build());
        // The document is tagged "cxon:P" while each of its molecules is tagged plain "cxon".
        doc.setInputFormat("cxon:P");
        Arrays.asList(doc.getAllMolecules()).forEach((mol) -> mol.setInputFormat("cxon"));
        return doc;
    }

    @Override
    public boolean readMol(Molecule mol) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("Method is not supported for CXON format.");
    }

    @Override
    public Molecule createMol() {
        // Hands out an R-group molecule tagged as CXON input.
        RgMolecule mol = new RgMolecule();
        mol.setInputFormat("cxon");
        return mol;
    }


}
