package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.sketch.swing.DialogFactory;
import beldetia.marvin.sketch.swing.PeriodicSystemDialog;
import beldetia.marvin.sketch.swing.SketchPanel;

import javax.swing.SwingUtilities;

/**
 * Makes the periodic system dialog of a sketch panel, owned by the panel's window.
 */
public class PeriodicSystemDialogFactoryImpl implements DialogFactory<PeriodicSystemDialog> {

    private SketchPanel panel;

    @Override
    public void setSketchPanel(SketchPanel panel) {
        this.panel = panel;
    }

    @Override
    public PeriodicSystemDialog createDialog() {
        return new PeriodicSystemDialogImpl(SwingUtilities.getWindowAncestor(panel), panel);
    }

    @Override
    public void showDialog() {
        createDialog().open();
    }
}
