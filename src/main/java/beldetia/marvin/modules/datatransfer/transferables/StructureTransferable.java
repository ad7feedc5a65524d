package beldetia.marvin.modules.datatransfer.transferables;

import java.awt.datatransfer.DataFlavor;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * A text format of a structure that also has a flavor of its own (the extra flavor): the
 * structure is given as text for the string flavor and as a stream of that text for the extra
 * flavor.
 */
public class StructureTransferable extends StringTransferable {

    @Override
    protected Object getDataToClipboard(DataFlavor flv) {
        if (extraFlavor != null && extraFlavor.equals(flv)) {
            return new ByteArrayInputStream(getMoleculeString().getBytes(StandardCharsets.UTF_8));
        }
        return super.getDataToClipboard(flv);
    }
}
