package beldetia.marvin.modules.datatransfer;

import beldetia.struc.Molecule;

import java.awt.datatransfer.Transferable;
import java.util.Properties;

/**
 * A clipboard format of Marvin: it puts a molecule on the clipboard (copy) or reads one from the
 * clipboard's contents (paste).
 */
public interface MTransferable extends Transferable {

    /**
     * @param mol the molecule copied
     */
    void setMolecule(Molecule mol);

    /**
     * @param properties the export or import settings
     */
    void setProperties(Properties properties);

    /**
     * @param transfer the clipboard contents read on paste
     */
    void setTransfer(Transferable transfer);

    /**
     * @return true if the format can be pasted
     */
    boolean isInputAvailable();

    /**
     * Registers the native clipboard names of the format's flavors.
     */
    void registerNativeNames();
}
