package beldetia.marvin.modules.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.util.Iterator;

/**
 * Takes data of the clipboard into a component.
 */
public interface TransferDataImporter {

    /**
     * @return the flavors the importer takes, in order of preference
     */
    Iterator<DataFlavor> getSupportedFlavors();

    /**
     * @param transferData the data of the clipboard in the flavor
     * @param flavor the flavor
     * @return true if the data was taken
     */
    boolean importTransferData(Object transferData, DataFlavor flavor);
}
