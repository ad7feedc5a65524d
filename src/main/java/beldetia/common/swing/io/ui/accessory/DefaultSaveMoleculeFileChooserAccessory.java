package beldetia.common.swing.io.ui.accessory;

import beldetia.common.swing.io.ui.accessory.output.MoleculeFileChooserOutputAccessory;
import beldetia.common.swing.io.util.SaveStructureType;
import beldetia.common.swing.io.util.SaveType;

import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The accessory of the save dialogs. A structure of several fragments can be saved as one
 * molecule, as separate molecules or into separate files (the last two in advanced mode only); an
 * existing file can be overwritten or, when the structure is saved as molecules, appended to.
 */
public class DefaultSaveMoleculeFileChooserAccessory extends JPanel implements MoleculeFileChooserOutputAccessory {

    private static final long serialVersionUID = 1L;

    private final JRadioButton single = new JRadioButton("Save as one molecule", true);
    private final JRadioButton multiple = new JRadioButton("Save fragments as separate molecules");
    private final JRadioButton files = new JRadioButton("Save fragments into separate files");
    private final JRadioButton overwrite = new JRadioButton("Overwrite", true);
    private final JRadioButton append = new JRadioButton("Append");
    private int fragCount = 1;
    private boolean advanced;
    private boolean special;
    private File selectedFile;

    public DefaultSaveMoleculeFileChooserAccessory() {
        super(new GridLayout(0, 1));
        ButtonGroup structure = new ButtonGroup();
        structure.add(single);
        structure.add(multiple);
        structure.add(files);
        ButtonGroup save = new ButtonGroup();
        save.add(overwrite);
        save.add(append);
        add(single);
        add(multiple);
        add(files);
        add(overwrite);
        add(append);
        update();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("fragCountChange".equals(evt.getPropertyName()) && evt.getNewValue() instanceof Integer) {
            fragCount = (Integer) evt.getNewValue();
        } else if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(evt.getPropertyName())) {
            selectedFile = evt.getNewValue() instanceof File ? (File) evt.getNewValue() : null;
        }
        update();
    }

    private void update() {
        boolean choices = advanced && !special && fragCount > 1;
        multiple.setEnabled(choices);
        files.setEnabled(choices);
        if (!choices) {
            single.setSelected(true);
        }
        append.setEnabled(isAppendPossible());
        if (!append.isEnabled()) {
            overwrite.setSelected(true);
        }
    }

    @Override
    public SaveStructureType getStructureType() {
        if (multiple.isSelected()) {
            return SaveStructureType.MULTIPLE_MOLECULE;
        }
        return files.isSelected() ? SaveStructureType.MULTIPLE_FILE : SaveStructureType.SINGLE_MOLECULE;
    }

    @Override
    public SaveType getSaveType() {
        return append.isSelected() ? SaveType.APPEND : SaveType.OVERWRITE;
    }

    @Override
    public void setPreferredSaveType(SaveType saveType) {
        if (saveType == SaveType.APPEND && isAppendPossible()) {
            append.setSelected(true);
        } else {
            overwrite.setSelected(true);
        }
    }

    /**
     * @return true if the selected file exists and the structure is not saved into separate files
     */
    @Override
    public boolean isAppendPossible() {
        return selectedFile != null && selectedFile.isFile() && !files.isSelected();
    }

    @Override
    public int getFragCount() {
        return fragCount;
    }

    @Override
    public void setAdvanced(boolean advanced) {
        this.advanced = advanced;
        update();
    }

    @Override
    public boolean isAdvanced() {
        return advanced;
    }

    @Override
    public void setSpecialMolecule(boolean isSpecial) {
        special = isSpecial;
        update();
    }
}
