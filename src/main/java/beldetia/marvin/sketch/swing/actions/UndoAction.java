/*
 * Undoes through the panel, with enablement tied to whether the editor reports that undo is
 * possible. Enablement is recomputed at construction with a panel and on each null or type-0
 * sketch change event. Performing the action records an UNDO usage event first.
 */
package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.collecting.UsageDataManager;
import beldetia.marvin.collecting.data.ActionHelper;
import beldetia.marvin.collecting.data.UsageAction;
import beldetia.marvin.sketch.swing.SketchChangeEvent;
import beldetia.marvin.sketch.swing.SketchPanel;

import java.awt.event.ActionEvent;

/**
 * Undoes the last task done.
 */
public class UndoAction extends AbstractContextAction {
	private static final long serialVersionUID = -1387890292048603216L;

	public UndoAction() {
		super();
	}

	public UndoAction(SketchPanel panel) {
		super(panel);
		update();
	}

	private void update() {
		setEnabled(getEditor() != null && getEditor().isUndoEnabled());
	}

	@Override
	public void stateChanged(SketchChangeEvent e) {
		// Other event types leave the enabled state as it is.
		if (e == null || e.getType() == 0) {
			update();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Without a panel, neither logging nor undo happens.
		if (getPanel() != null) {
			UsageDataManager.collect(getEditor(), ActionHelper.createWithSource(UsageAction.UNDO, e.getSource()));
			getPanel().undo();
		}
	}
}
