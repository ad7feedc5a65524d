package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.swing.SketchPanel;

import java.awt.event.ActionEvent;

/**
 * Opens the preferences of the sketch panel.
 */
public class PreferencesAction extends AbstractSketchAction {

    private static final long serialVersionUID = 1L;

    public PreferencesAction() {
    }

    public PreferencesAction(SketchPanel panel) {
        super(panel);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        getPanel().doPreferences();
    }
}
