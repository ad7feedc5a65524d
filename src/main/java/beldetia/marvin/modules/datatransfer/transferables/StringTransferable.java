/*
 * Puts a molecule on the clipboard as text in a chosen molecule format, and parses clipboard text
 * back into a molecule. The format "source" means the molecule's own input format is used, falling
 * back to "mrv". Only the string flavor receives text, while any extra flavor receives an empty
 * stream.
 */
package beldetia.marvin.modules.datatransfer.transferables;

import beldetia.formats.MolExporter;
import beldetia.license.HasSpecialLicenseRule;
import beldetia.marvin.modules.datatransfer.MarvinTransferable;

import java.awt.datatransfer.DataFlavor;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

@HasSpecialLicenseRule
public class StringTransferable extends MarvinTransferable {

    public StringTransferable() {
        flavor = DataFlavor.stringFlavor;
        format = "source";
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flv) {
        if (extraFlavor != null) {
            return extraFlavor.equals(flv) || super.isDataFlavorSupported(flv);
        } else {
            return super.isDataFlavorSupported(flv);
        }
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        int count = 1;
        if (extraFlavor != null) {
            count++;
        }

        DataFlavor[] ret = new DataFlavor[count];
        ret[0] = flavor;
        if (extraFlavor != null) {
            ret[1] = extraFlavor;
        }

        return ret;
    }

    protected String getMoleculeString() {
        String ret;

        // The resolved format is written back to the field. After the first call, "source" is
        // gone, and later calls reuse the resolved format even for another molecule.
        if ("source".equals(format)) {
            format = molecule.getInputFormat();
            if (format == null) {
                format = "mrv";
            }
        }

        try {
            ret = MolExporter.exportToFormat(molecule, format);
        } catch (IOException e) {
            // An export failure puts an empty string on the clipboard instead of throwing.
            ret = "";
        }
        return ret;
    }

    @Override
    protected Object getDataToClipboard(DataFlavor flv) {
        // The check is against the fixed string flavor, not the field, so a subclass that changes
        // flavor still needs stringFlavor to get text.
        if (flv.equals(DataFlavor.stringFlavor)) {
            return getMoleculeString();
        }
        // Every other supported flavor, extraFlavor included, receives an empty byte stream.
        return new ByteArrayInputStream(new byte[]{});
    }

    @Override
    protected Object getDataFromClipboard(DataFlavor flv) {
        InputStream is = getInputStreamFromClipboard();
        if (is != null) {
            return createMoleculeFromInputStream(is);
        }
        return null;
    }

}
