/*
 * Pastes clipboard content into the sketch through the panel, recording a PASTE usage event first.
 * Its popup instance is offered only for an empty selection document. Whenever propertyChanged
 * runs, enablement follows whether the current tool allows clipboard use.
 */
package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.collecting.UsageDataManager;
import beldetia.marvin.collecting.data.ActionHelper;
import beldetia.marvin.collecting.data.UsageAction;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.PopupActionProvider;
import beldetia.struc.MSelectionDocument;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Pastes molecule into sketch from clipboard.
 */
public class PasteAction extends AbstractClipboardAction implements PopupActionProvider {
	private static final long serialVersionUID = -2247766821181834720L;

	public PasteAction() {
		super();
	}

	public PasteAction(SketchPanel panel) {
		super(panel);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (getPanel() != null) {
			UsageDataManager.collect(getEditor(), ActionHelper.createWithSource(UsageAction.PASTE, e.getSource()));
			getPanel().doPaste();
		}
	}

	@Override
	public Action createLocalInstance(Context context) {
		MSelectionDocument seldoc = lookupSelectionDocument(context);
		// Returns this shared action only when a selection document is found and is empty. A
		// missing document or a non-empty one gives null.
		return (seldoc != null && seldoc.isEmpty()) ? this : null;
	}

	@Override
	protected void propertyChanged() {
		// Requires both a panel and a current tool; the enabled state is whatever the tool
		// reports.
		setEnabled(getPanel().getTool().isClipboardEnabled());
	}
}
