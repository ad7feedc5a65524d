/*
 * Copies the selection in a chosen format through the panel. Usage is logged with
 * logActionInProgress, not collect as in the copy and cut actions, and nothing runs without a
 * panel.
 */
package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.collecting.UsageDataManager;
import beldetia.marvin.collecting.data.ActionHelper;
import beldetia.marvin.collecting.data.UsageAction;
import beldetia.marvin.sketch.swing.SketchPanel;

import java.awt.event.ActionEvent;

/**
 * Makes copy (to clipboard) of selection in various formats.
 */
public class CopyAsAction extends AbstractClipboardAction {
	private static final long serialVersionUID = 6782651588097065287L;

	public CopyAsAction() {
		super();
	}

	public CopyAsAction(SketchPanel panel) {
		super(panel);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (getPanel() != null) {
			UsageDataManager.logActionInProgress(getEditor(), ActionHelper.createWithSource(UsageAction.COPY_AS, e.getSource()));
			getPanel().doCopyAs();
		}
	}
}
