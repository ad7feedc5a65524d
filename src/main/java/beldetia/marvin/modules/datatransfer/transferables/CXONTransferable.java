/*
 * Sets up a structure transferable that exchanges the "cxon" format under the application/json
 * MIME type, and maps that flavor to the clipboard's native name "CXON" in both directions of the
 * default flavor map.
 */
package beldetia.marvin.modules.datatransfer.transferables;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.SystemFlavorMap;

public class CXONTransferable extends StructureTransferable {

    public CXONTransferable() {
        try {
            extraFlavor = new DataFlavor("application/json");
        } catch (ClassNotFoundException e) {
        }
        format = "cxon";
    }

    @Override
    public void registerNativeNames() {
        SystemFlavorMap map = (SystemFlavorMap) SystemFlavorMap.getDefaultFlavorMap();
        map.addUnencodedNativeForFlavor(extraFlavor, "CXON");
        map.addFlavorForUnencodedNative("CXON", extraFlavor);
    }
}
