package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.swing.SketchPanel;

import java.awt.event.ActionEvent;

/**
 * Saves the structure to a file and format the user chooses.
 */
public class SaveAsAction extends AbstractSaveAction {

    private static final long serialVersionUID = 1L;

    public SaveAsAction() {
        super();
    }

    public SaveAsAction(SketchPanel panel) {
        super(panel);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        getPanel().doSaveAs();
    }
}
