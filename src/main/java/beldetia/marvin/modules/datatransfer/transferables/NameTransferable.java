/*
 * Handles a molecule exchanged as a chemical name under the chemical/x-iupac-name type, which is
 * registered natively as "MolName". Pasting parses the clipboard text through the inherited
 * reader. Only a non-empty molecule is accepted.
 */
package beldetia.marvin.modules.datatransfer.transferables;

import beldetia.struc.Molecule;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.SystemFlavorMap;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NameTransferable extends StructureTransferable {

    private static final Logger LOG = LoggerFactory.getLogger(NameTransferable.class);

    public NameTransferable() {
        format = "name";
        try {
            extraFlavor = new DataFlavor("chemical/x-iupac-name");
        } catch (ClassNotFoundException e) {
            // If the flavor cannot be built, the error is logged and extraFlavor stays unset.
            LOG.error("ClassNotFoundException", e);
        }
    }

    @Override
    public void registerNativeNames() {
        SystemFlavorMap map = (SystemFlavorMap) SystemFlavorMap.getDefaultFlavorMap();
        map.addUnencodedNativeForFlavor(extraFlavor, "MolName");
        map.addFlavorForUnencodedNative("MolName", extraFlavor);
    }

    @Override
    public void setProperties(Properties properties) {
        // The image service URL is removed from the caller's own Properties object before the
        // parent stores it. A null argument throws NullPointerException here.
        properties.remove("imageImportServiceURL");
        super.setProperties(properties);
    }

    @Override
    protected Object getDataFromClipboard(DataFlavor flv) {
        InputStream is = getInputStreamFromClipboard();
        Object mol = null;
        if (is != null) {
            mol = createMoleculeFromInputStream(is);
            // Empty molecules and results that are not Molecule objects both end up as null, so
            // parsing unrelated text does not paste an empty structure.
            if (mol instanceof Molecule m && !m.isEmpty()) {
                return m;
            }
        }
        return null;
    }

}
