/*
 * Reads a molecule from a file that was placed on the clipboard as a file list. The file list is
 * read under the platform's file-list flavor. The first file is opened as a molecule stream. The
 * parsed result is tagged with a property recording its file origin. Writing to the clipboard is
 * not offered.
 */
package beldetia.marvin.modules.datatransfer.transferables;

import beldetia.formats.MolInputStream;
import beldetia.marvin.modules.datatransfer.MarvinTransferable;
import beldetia.struc.Molecule;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileTransferable extends MarvinTransferable {

    private static final Logger LOG = LoggerFactory.getLogger(FileTransferable.class);

    public FileTransferable() {
        flavor = DataFlavor.javaFileListFlavor;
        format = "file";
    }

    @Override
    protected Object getDataFromClipboard(DataFlavor flv) {
        // A null stream means the clipboard gave no list, the first entry was not a File, or the
        // file could not be opened; each of these ends in a null result.
        InputStream is = getInputStreamFromClipboard();
        if (is != null) {
            Object ret = createMoleculeFromInputStream(is);
            // Only Molecule results get the marker property, because other results have no
            // property table to write to.
            if (ret instanceof Molecule) {
                addPropertyToMol((Molecule) ret, "ClipboardOriginIsFile", "true");
            }

            return ret;
        }
        return null;
    }

    private void addPropertyToMol(Molecule mol, String key, String val) {
        mol.properties().setString(key, val);
    }

    @Override
    protected Object getDataToClipboard(DataFlavor flv) {
        return null;
    }

    @Override
    protected InputStream getInputStreamFromClipboard() {
        Object data = null;
        InputStream is = null;
        try {
            // On failure, the error is logged and data stays null, so the instanceof check below
            // falls through and null is returned.
            data = transfer.getTransferData(flavor);
        } catch (UnsupportedFlavorException | IOException e) {
            LOG.error("getInputStreamFromClipboard()", e);
        }
        if (data instanceof List<?> list) {
            // Only the first file of the list is read; any other files are ignored.
            Object o = list.get(0);
            if (o instanceof File f) {
                try {
                    is = new MolInputStream(new FileInputStream(f), null, null, f.getAbsolutePath());
                } catch (IOException ex) {
                    System.err.println("cannot read file " + f.getPath());
                }
            }
        }
        return is;
    }
}
