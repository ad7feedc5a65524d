package beldetia.common.swing.io.ui.accessory;

import java.beans.PropertyChangeListener;

/**
 * The accessory of the molecule file chooser; it follows the chooser's property changes (the
 * selected file, the number of fragments to save).
 */
public interface MoleculeFileChooserAccessory extends PropertyChangeListener {
}
