/*
 * Copies the sketch selection to the clipboard through the panel, first recording a COPY usage
 * event tagged with the event source. Nothing happens when no panel is attached.
 */
package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.collecting.UsageDataManager;
import beldetia.marvin.collecting.data.ActionHelper;
import beldetia.marvin.collecting.data.UsageAction;
import beldetia.marvin.sketch.swing.SketchPanel;

import java.awt.event.ActionEvent;

/**
 * Makes copy (to clipboard) of selection.
 */
public class CopyAction extends AbstractClipboardAction {
	private static final long serialVersionUID = -3466613248584819260L;

	public CopyAction() {
		super();
	}

	public CopyAction(SketchPanel panel) {
		super(panel);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		SketchPanel sketchPanel = getPanel();
		if (sketchPanel != null) {
			// Usage is recorded before the copy, so the record exists even if doCopy throws.
			UsageDataManager.collect(getEditor(), ActionHelper.createWithSource(UsageAction.COPY, e.getSource()));
			sketchPanel.doCopy();
		}
	}

}
