package beldetia.common.swing.io.ui.accessory.input;

import beldetia.common.swing.io.ui.accessory.MoleculeFileChooserAccessory;

/**
 * The accessory of an open dialog: it shows the structures of the selected file and lets the user
 * choose which ones are read.
 */
public interface MoleculeFileChooserInputAccessory extends MoleculeFileChooserAccessory {

    /**
     * @return the record indices chosen, or null when every record is read
     */
    int[] getSelectedStructureIndicies();

    /**
     * Chooses every record.
     */
    void setAllMoleculeSelected();

    /**
     * @return true if every record is chosen
     */
    boolean isSelected();

    /**
     * @return the number of records of the selected file
     */
    int getNumberOfMolecules();
}
