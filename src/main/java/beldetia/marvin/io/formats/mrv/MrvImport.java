package beldetia.marvin.io.formats.mrv;

import beldetia.marvin.io.MolImportModule;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import com.beldetia.noam.connector.NOAMImporter;
import com.beldetia.noam.importers.DocumentImporterContext;

import java.io.IOException;

/**
 * Reads an MRV document (one record of {@link MrvRecordReader}) through the NOAM importer and
 * converts it to a Marvin document.
 */
public class MrvImport extends MolImportModule {

    @Override
    public boolean isDocumentImporter() {
        return true;
    }

    @Override
    public MDocument readDocument(MDocument doc) throws IOException {
        new NOAMImporter().importDocument(getMolInputStream(), doc,
                DocumentImporterContext.builder().asMrv().build());
        doc.setInputFormat("mrv");
        for (Molecule mol : doc.getAllMolecules()) {
            mol.setInputFormat("mrv");
        }
        return doc;
    }

    @Override
    public boolean readMol(Molecule mol) {
        throw new UnsupportedOperationException("MRV is read as whole documents.");
    }

    /**
     * An RgMolecule is used so R-group content can be held.
     */
    @Override
    public Molecule createMol() {
        RgMolecule mol = new RgMolecule();
        mol.setInputFormat("mrv");
        return mol;
    }
}
