package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.sketch.swing.DialogFactory;
import beldetia.marvin.sketch.swing.SketchPanel;

import javax.swing.SwingUtilities;

/**
 * Makes the generic groups dialog of a sketch panel, owned by the panel's window.
 */
public class GenericsDialogFactoryImpl implements DialogFactory<GenericGroupsDialog> {

    private SketchPanel panel;

    @Override
    public void setSketchPanel(SketchPanel panel) {
        this.panel = panel;
    }

    @Override
    public GenericGroupsDialog createDialog() {
        return new GenericGroupsDialog(SwingUtilities.getWindowAncestor(panel), new GenericsActionFactory(panel));
    }

    @Override
    public void showDialog() {
        createDialog().open();
    }
}
