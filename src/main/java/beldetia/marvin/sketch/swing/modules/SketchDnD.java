package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.common.swing.DnD;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.modules.datatransfer.ClipboardHandler;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.Molecule;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Drop handler of the sketcher: a dropped file is opened, other dropped data is read as a
 * structure; a structure dropped on an empty sketch becomes the sketch, otherwise it is added to
 * it.
 */
public class SketchDnD implements DnD.Handler {

    @Override
    public boolean importData(MolPanel panel, Transferable transferable) {
        SketchPanel sketch = (SketchPanel) panel;
        try {
            if (transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                List<?> files = (List<?>) transferable.getTransferData(DataFlavor.javaFileListFlavor);
                if (files.isEmpty()) {
                    return false;
                }
                sketch.setMol((File) files.get(0), null);
                return true;
            }
            Object data = ClipboardHandler.getObjectFromTransferable(transferable);
            if (!(data instanceof Molecule)) {
                return false;
            }
            Molecule dropped = (Molecule) data;
            Molecule current = sketch.getEditor().getMol();
            if (current == null || current.isEmpty()) {
                sketch.setMol(dropped);
            } else {
                current.fuse(dropped, true);
                sketch.getEditor().fireMoleculeChanged("SketchEvent-MoleculeDropped", current);
            }
            return true;
        } catch (IOException | UnsupportedFlavorException e) {
            panel.getErrorDisplay().error("Cannot import the dropped data", e);
            return false;
        }
    }
}
