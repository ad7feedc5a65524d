/*
 * Wraps a MoleculeViewComponent in a modal OK/Cancel option dialog so the user can pick which
 * structures of one file to load, and forwards selection queries to that view. The constructor
 * passes the file to the view as a property change and preselects all molecules. setVisible shows
 * the dialog only when the file does not hold exactly one molecule, and getValue and isSelected
 * both depend on whether it was shown.
 */
package beldetia.common.swing.io.input;

import beldetia.common.swing.io.ui.accessory.component.MoleculeViewComponent;
import beldetia.common.swing.io.ui.accessory.input.MoleculeFileChooserInputAccessory;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class InputChooser implements MoleculeFileChooserInputAccessory{

    private final JOptionPane pane;
    private final JDialog dialog;
    private final MoleculeViewComponent vc;
    /**
     * Set to true only when setVisible(true) actually displays the dialog.
     */
    private boolean dialogWasShown = false;

    public InputChooser(Component parent, File file, boolean checkLimit, boolean withoutMolChooser) {
        vc = new MoleculeViewComponent(checkLimit, withoutMolChooser);
        // The view loads the file through its ordinary property change handling, as if a chooser
        // had selected it.
        vc.propertyChange(new PropertyChangeEvent(this, "SelectedFileChangedProperty", null, file));
        vc.setAllMoleculeSelected();
        pane = new JOptionPane(vc, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        dialog = pane.createDialog(SwingUtilities.getWindowAncestor(parent), "Select molecules:");
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        vc.propertyChange(evt);
    }

    @Override
    public int[] getSelectedStructureIndicies() {
        return vc.getSelectedStructureIndicies();
    }

    @Override
    public void setAllMoleculeSelected() {
        vc.setAllMoleculeSelected();
    }

    @Override
    public boolean isSelected() {
        // False whenever the dialog was skipped, whatever the view reports.
        return dialogWasShown && vc.isSelected();
    }

    public void setVisible(boolean b) {
        if(vc.getNumberOfMolecules() != 1) {
            // The dialog from createDialog is modal, so showing it blocks until the user closes
            // it.
            dialog.setVisible(b);
            dialogWasShown = b;
        }
    }

    public Integer getValue() {
        if(dialogWasShown) {
            Object chosenOption = pane.getValue();
            // Closing the window without pressing a button leaves no chosen value, which counts as
            // cancel.
            if (null == chosenOption || JOptionPane.UNINITIALIZED_VALUE == chosenOption) {
                return JOptionPane.CANCEL_OPTION;
            }
            return (Integer)pane.getValue();
        } else {
            // A skipped dialog counts as OK, so a single-molecule file loads directly.
            return JOptionPane.OK_OPTION;
        }
    }

    @Override
    public int getNumberOfMolecules() {
        return vc.getNumberOfMolecules();
    }
}
