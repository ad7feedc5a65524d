/*
 * Opens a dialog for editing the document style of the panel's first document together with the
 * user settings. The dialog shows the settings' UI component. Closing is driven by the settings'
 * exit listener, which hides and disposes the dialog and then refreshes the canvas.
 */
package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.modules.documentstyle.DocumentStyleSettings;
import beldetia.marvin.sketch.swing.modules.documentstyle.swing.DocumentStyleSettingsUI;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public class DocumentStyleAction extends AbstractSketchAction {

	private static final long serialVersionUID = 1L;

	public DocumentStyleAction() {
		super();
	}

	public DocumentStyleAction(SketchPanel panel) {
		super(panel);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The owner is the window holding the canvas. APPLICATION_MODAL blocks input to the
		// application's other windows while the dialog is open.
		JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(getCanvas()), Dialog.ModalityType.APPLICATION_MODAL);
		DocumentStyleSettings documentStyleSettings = new DocumentStyleSettings(getPanel().getDocument(0), getPanel().getUserSettings());
		documentStyleSettings.addExitListener(() -> {
			dialog.setVisible(false);
			dialog.dispose();
			getPanel().updateCanvas();
		});

		DocumentStyleSettingsUI ui = documentStyleSettings.getUI();
		dialog.add(ui.getComponent());
		dialog.setTitle( MolPanel.getResourceBundle(DocumentStyleSettingsUI.class.getName()).getString("Title"));
		dialog.setResizable(false);
		dialog.pack();
		dialog.setLocationRelativeTo(getPanel());
		// Because the dialog is modal, this call blocks until the exit listener hides it.
		dialog.setVisible(true);
	}
}
