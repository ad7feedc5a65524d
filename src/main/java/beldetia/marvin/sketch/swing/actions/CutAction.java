/*
 * Cuts the selection through the panel's doCut, recording a CUT usage event tagged with the event
 * source beforehand. With no panel attached it does nothing, not even logging.
 */
package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.collecting.UsageDataManager;
import beldetia.marvin.collecting.data.ActionHelper;
import beldetia.marvin.collecting.data.UsageAction;
import beldetia.marvin.sketch.swing.SketchPanel;

import java.awt.event.ActionEvent;

/**
 * Makes copy of selection to clipboard and removes selection from document afterwards.
 */
public class CutAction extends AbstractClipboardAction {
	private static final long serialVersionUID = 8360961674940233404L;

	public CutAction() {
		super();
	}

	public CutAction(SketchPanel panel) {
		super(panel);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (getPanel() != null) {
			// Logging comes first, so the record exists even if doCut throws.
			UsageDataManager.collect(getEditor(), ActionHelper.createWithSource(UsageAction.CUT, e.getSource()));
			getPanel().doCut();
		}
	}
}
