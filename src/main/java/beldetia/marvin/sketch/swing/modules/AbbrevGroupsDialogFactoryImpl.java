package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.sketch.swing.AbbrevGroupsDialog;
import beldetia.marvin.sketch.swing.DialogFactory;
import beldetia.marvin.sketch.swing.SketchPanel;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * Makes the abbreviated groups dialog of a sketch panel, owned by the panel's window.
 */
public class AbbrevGroupsDialogFactoryImpl implements DialogFactory<AbbrevGroupsDialog> {

    private SketchPanel panel;

    @Override
    public void setSketchPanel(SketchPanel panel) {
        this.panel = panel;
    }

    @Override
    public AbbrevGroupsDialog createDialog() {
        Window owner = SwingUtilities.getWindowAncestor(panel);
        if (owner instanceof Dialog) {
            return new AbbrevGroupsDialogImpl((Dialog) owner, panel);
        }
        return new AbbrevGroupsDialogImpl((Frame) owner, panel);
    }

    @Override
    public void showDialog() {
        createDialog().open();
    }
}
