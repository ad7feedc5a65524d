package beldetia.marvin.io.fieldaccess;

import beldetia.formats.MFileFormatUtil;
import beldetia.formats.MolExporter;
import beldetia.license.LicenseHandler;
import beldetia.marvin.io.MPropHandler;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import java.io.IOException;

/**
 * A field accessor that adds the generated fields <code>$MolName</code>, <code>$GenName</code>
 * and <code>$SMILES</code>, each when enabled, to the fields of another accessor (or, without
 * one, to the properties of the main molecule).
 */
public class MFieldAccessorWrapper implements MFieldAccessor {

    /** The molecule name field. */
    public static final String MOL_NAME = "$MolName";
    /** The generated (IUPAC) name field. */
    public static final String GEN_NAME = "$GenName";
    /** The SMILES field. */
    public static final String SMILES = "$SMILES";

    private final MFieldAccessor accessor;
    private boolean molNameEnabled;
    private boolean genNameEnabled;
    private boolean smilesEnabled;

    /**
     * @param fa the accessor of the other fields, or null to read molecule properties
     */
    public MFieldAccessorWrapper(MFieldAccessor fa) {
        accessor = fa;
    }

    public void setMolNameEnabled(boolean b) {
        molNameEnabled = b;
    }

    public void setGenNameEnabled(boolean b) {
        genNameEnabled = b;
    }

    public void setSMILESEnabled(boolean b) {
        smilesEnabled = b;
    }

    @Override
    public String getFieldValue(MDocument doc, String field) {
        if (doc == null) {
            return null;
        }
        Molecule mol = doc.getPrimaryMolecule();
        if (molNameEnabled && MOL_NAME.equals(field)) {
            return doc.getMainMoleculeGraph().getName();
        }
        if (genNameEnabled && GEN_NAME.equals(field)) {
            if (!LicenseHandler.getInstance().isLicensed("Structure to Name")) {
                return null;
            }
            try {
                return MolExporter.exportToFormat(mol, "name");
            } catch (IOException e) {
                return e.getMessage();
            }
        }
        if (smilesEnabled && SMILES.equals(field)) {
            try {
                return MFileFormatUtil.convertToSmilingFormat(mol)[0];
            } catch (Exception e) {
                return e.getMessage();
            }
        }
        if (accessor != null) {
            return accessor.getFieldValue(doc, field);
        }
        return mol != null ? MPropHandler.getPropertyString(mol, field) : null;
    }
}
