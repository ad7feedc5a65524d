/*
 * Asks the panel to open a file. The action is enabled only while a panel is attached, and that
 * state is refreshed by the panel constructor and by setSketchPanel.
 */
package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.swing.SketchPanel;

import java.awt.event.ActionEvent;

/**
 * Opens a file via the <code>SketchPanel</code>.
 */
public class OpenAction extends AbstractSketchAction {
	private static final long serialVersionUID = -3121825265895837142L;

	public OpenAction(SketchPanel panel) {
		super(panel);
		init();
	}

	public OpenAction() {
		super();
	}

	@Override
	public void setSketchPanel(SketchPanel panel) {
		super.setSketchPanel(panel);
		init();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The null check covers a trigger that arrives before any panel is set.
		if (getPanel() != null) {
			getPanel().doOpen();
		}
	}


	private void init() {
		setEnabled(getPanel() != null);
	}
}
