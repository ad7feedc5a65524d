package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.swing.SketchPanel;

import java.awt.event.ActionEvent;

/**
 * Saves the structure to its file, asking for a file if it has none.
 */
public class SaveAction extends AbstractSaveAction {

    private static final long serialVersionUID = 1L;

    public SaveAction() {
        super();
    }

    public SaveAction(SketchPanel panel) {
        super(panel);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        getPanel().doSave();
    }
}
