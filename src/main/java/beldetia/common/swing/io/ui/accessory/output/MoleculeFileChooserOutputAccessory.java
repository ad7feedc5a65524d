package beldetia.common.swing.io.ui.accessory.output;

import beldetia.common.swing.io.ui.accessory.MoleculeFileChooserAccessory;
import beldetia.common.swing.io.util.SaveStructureType;
import beldetia.common.swing.io.util.SaveType;

/**
 * The accessory of a save dialog: whether the fragments are saved as one molecule, as separate
 * molecules or into separate files, and whether an existing file is overwritten or appended to.
 */
public interface MoleculeFileChooserOutputAccessory extends MoleculeFileChooserAccessory {

    SaveStructureType getStructureType();

    SaveType getSaveType();

    void setPreferredSaveType(SaveType saveType);

    /**
     * @return true if the chosen file can be appended to
     */
    boolean isAppendPossible();

    /**
     * @return the number of fragments of the structure saved
     */
    int getFragCount();

    /**
     * @param advanced true to offer the choices of the structure type
     */
    void setAdvanced(boolean advanced);

    boolean isAdvanced();

    /**
     * @param isSpecial true for a structure that is saved only as one molecule
     */
    void setSpecialMolecule(boolean isSpecial);
}
