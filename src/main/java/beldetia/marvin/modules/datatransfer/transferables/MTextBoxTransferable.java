/*
 * Holds a single text box for an in-process transfer under one flavor keyed on the MTextBox class.
 * It never converts the box to any other form.
 */
package beldetia.marvin.modules.datatransfer.transferables;

import beldetia.struc.graphics.MTextBox;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

public class MTextBoxTransferable implements Transferable {

    private static final DataFlavor MTEXT_BOX =
            new DataFlavor(MTextBox.class, "Marvin Text Box");

    private static final DataFlavor[] FLAVORS = new DataFlavor[]{MTEXT_BOX};

    public static DataFlavor[] getSupportedDataFlavors() {
        // A clone is returned so callers cannot alter the shared flavor array.
        return FLAVORS.clone();
    }

    private final MTextBox textBox;

    public MTextBoxTransferable(MTextBox textBox) {
        this.textBox = textBox;
        // The null check comes after the assignment, but the constructor still throws, so no
        // instance ever holds a null box.
        if (textBox == null) {
            throw new IllegalArgumentException("Null textBox not allowed");
        }
    }

    @Override
    public Object getTransferData(DataFlavor flavor) {
        // Any other flavor yields null instead of throwing UnsupportedFlavorException.
        return isMTextBoxFlavor(flavor) ? textBox : null;
    }

    public static boolean isMTextBoxFlavor(DataFlavor flavor) {
        return MTEXT_BOX.equals(flavor);
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return getSupportedDataFlavors();
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        for (DataFlavor f : FLAVORS) {
            if (f.equals(flavor)) {
                return true;
            }
        }
        return false;
    }
}
