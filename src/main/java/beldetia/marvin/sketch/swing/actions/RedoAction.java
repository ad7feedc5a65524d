/*
 * Redoes through the panel and is enabled only while an editor exists and reports that redo is
 * possible. Enablement is recomputed at construction with a panel and on each sketch change event
 * that is null or of type 0.
 */
package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.collecting.UsageDataManager;
import beldetia.marvin.collecting.data.ActionHelper;
import beldetia.marvin.collecting.data.UsageAction;
import beldetia.marvin.sketch.swing.SketchChangeEvent;
import beldetia.marvin.sketch.swing.SketchPanel;

import java.awt.event.ActionEvent;

/**
 * Redoes the most recently undone task.
 */
public class RedoAction extends AbstractContextAction {
	private static final long serialVersionUID = 1336351184809482865L;

	public RedoAction() {
		super();
	}

	public RedoAction(SketchPanel panel) {
		super(panel);
		update();
	}

	private void update() {
		setEnabled(getEditor() != null && getEditor().isRedoEnabled());
	}

	@Override
	public void stateChanged(SketchChangeEvent e) {
		// Only null events and type-0 events refresh the state; other types leave it unchanged.
		if (e == null || e.getType() == 0) {
			update();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The panel is used without a check here, so one must be attached before the action fires.
		UsageDataManager.collect(getEditor(), ActionHelper.createWithSource(UsageAction.REDO, e.getSource()));
		getPanel().redo();
	}
}
