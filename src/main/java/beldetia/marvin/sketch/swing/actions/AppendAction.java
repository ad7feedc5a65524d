/*
 * Asks the sketch panel to append a structure to the existing molecule. The action is enabled only
 * while a panel is attached, and both the panel constructor and setSketchPanel re-run that check.
 */
package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.swing.SketchPanel;

import java.awt.event.ActionEvent;

/**
 * Appends new structure to existing molecule.
 */
public class AppendAction extends AbstractSketchAction {
	private static final long serialVersionUID = -6655959725362338417L;

	public AppendAction(SketchPanel panel) {
		super(panel);
		init();
	}

	public AppendAction() {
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
			getPanel().doAppend();
		}
	}


	private void init() {
		setEnabled(getPanel() != null);
	}
}
