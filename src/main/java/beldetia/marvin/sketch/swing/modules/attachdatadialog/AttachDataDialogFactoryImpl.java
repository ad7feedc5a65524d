/*
 * Builds an attach-data dialog owned by the window that contains the sketch panel, and preloads it
 * with the data S-group, selection object and editor action captured at construction.
 * setSketchPanel must be called before createDialog or showDialog, since both the owner window and
 * the dialog's panel come from that field.
 */
package beldetia.marvin.sketch.swing.modules.attachdatadialog;

import beldetia.marvin.sketch.swing.AttachDataDialog;
import beldetia.marvin.sketch.swing.DialogFactory;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.uif.util.swing.AbstractDialog;
import beldetia.struc.sgroup.DataSgroup;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.SwingUtilities;

public class AttachDataDialogFactoryImpl implements DialogFactory<AttachDataDialog> {

    SketchPanel panel;
    private final DataSgroup dataSgroup;
    private final Object selObject;
    private final int editorAction;

    public AttachDataDialogFactoryImpl(DataSgroup dataSgroup, Object selObject, int editorAction) {
        this.dataSgroup = dataSgroup;
        this.selObject = selObject;
        this.editorAction = editorAction;
    }

    @Override
    public void setSketchPanel(SketchPanel panel) {
        this.panel = panel;
    }

    @Override
    public AttachDataDialog createDialog() {
        // The owner is whatever window holds the panel; the three stored values are pushed into
        // each new dialog, so every call yields a separate, fully configured instance.
        AttachDataDialog dialog = createDialog(SwingUtilities.getWindowAncestor(panel), panel);
        dialog.setDataSgroup(dataSgroup);
        dialog.setSelection(selObject);
        dialog.setEditorAction(editorAction);
        return dialog;
    }

    @Override
    public void showDialog() {
        // The cast assumes the dialog built here is an AbstractDialog, so that open can be called
        // on it.
        AbstractDialog dialog = (AbstractDialog) createDialog();
        dialog.open();
    }

    private AttachDataDialog createDialog(Window window, SketchPanel panel) {
        AttachDataDialogImpl dialog;
        if (window instanceof Frame) {
            dialog = new AttachDataDialogImpl((Frame) window, panel);
        } else if (window instanceof Dialog) {
            dialog = new AttachDataDialogImpl((Dialog) window, panel);
        } else {
            // When the panel sits in neither a Frame nor a Dialog, null is cast to Dialog to
            // select that constructor overload, giving a dialog with no owner.
            dialog = new AttachDataDialogImpl((Dialog) null, panel);
        }
        return dialog;
    }
}
