package beldetia.common.swing.io.ui.accessory;

import beldetia.common.swing.io.ui.accessory.component.MoleculeViewComponent;
import beldetia.common.swing.io.ui.accessory.input.MoleculeFileChooserInputAccessory;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;

import javax.swing.JPanel;

/**
 * The accessory of the open dialog: the structures of the selected file.
 */
public class DefaultOpenMoleculeFileChooserAccessory extends JPanel implements MoleculeFileChooserInputAccessory {

    private static final long serialVersionUID = 1L;

    private final MoleculeViewComponent view;

    /**
     * @param withoutMolSelector true to take every record without offering a choice
     */
    public DefaultOpenMoleculeFileChooserAccessory(boolean withoutMolSelector) {
        super(new BorderLayout());
        view = new MoleculeViewComponent(true, withoutMolSelector);
        add(view, BorderLayout.CENTER);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        view.propertyChange(evt);
    }

    @Override
    public int[] getSelectedStructureIndicies() {
        return view.getSelectedStructureIndicies();
    }

    @Override
    public void setAllMoleculeSelected() {
        view.setAllMoleculeSelected();
    }

    @Override
    public boolean isSelected() {
        return view.isSelected();
    }

    @Override
    public int getNumberOfMolecules() {
        return view.getNumberOfMolecules();
    }
}
