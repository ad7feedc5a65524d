package beldetia.marvin.uif.dialog.model;

import beldetia.marvin.uif.util.swing.AbstractDialog;

import java.awt.Window;

/**
 * Creates a dialog for a model, so a dialog model can open sub-dialogs without knowing their
 * classes.
 */
public interface DialogProvider {

    /**
     * @param owner the owner window of the dialog
     * @param dialogModel the model of the dialog, of the type the provider expects
     */
    AbstractDialog create(Window owner, Object dialogModel);
}
