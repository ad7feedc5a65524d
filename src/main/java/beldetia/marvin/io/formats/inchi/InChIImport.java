package beldetia.marvin.io.formats.inchi;

import beldetia.marvin.io.MolImportModule;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import com.beldetia.noam.connector.NOAMImporter;
import com.beldetia.noam.importers.DocumentImporterContext;

import java.io.IOException;

/**
 * Restores the structure of an InChI (one record of {@link InChIRecordReader}) through the NOAM
 * importer, which calls the native InChI library.
 */
public class InChIImport extends MolImportModule {

    @Override
    public boolean isDocumentImporter() {
        return true;
    }

    @Override
    public MDocument readDocument(MDocument doc) throws IOException {
        new NOAMImporter().importDocument(getMolInputStream(), doc,
                DocumentImporterContext.builder().asInChI().build());
        doc.setInputFormat("inchi");
        for (Molecule mol : doc.getAllMolecules()) {
            mol.setInputFormat("inchi");
        }
        return doc;
    }

    @Override
    public boolean readMol(Molecule mol) {
        throw new UnsupportedOperationException("InChI is read as whole documents.");
    }
}
