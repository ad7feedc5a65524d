/*
 * Shows the default confidentiality alert, 350 pixels wide, above the base dialog's OK/Cancel bar,
 * and reports a search-or-calculation choice as one of two int constants. Each constructor only
 * forwards its owner, title and modality to AbstractDialog.
 */
package beldetia.marvin.sketch.swing.modules.searchdialog;

import beldetia.marvin.uif.util.swing.AbstractDialog;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

public class ChemicalizeDialog extends AbstractDialog {
	
	private final ButtonGroup bg = null;
	private final JRadioButton rb1 = new JRadioButton("Search");
	private final JRadioButton rb2 = new JRadioButton("Calculation");
	public static final int SEARCH = 0;
	public static final int CALCULATION = 1;
	private final int ALERT_WIDTH = 350;

	public ChemicalizeDialog(Dialog dialog) {
		super(dialog);
	}

	public ChemicalizeDialog(Dialog dialog, String title) {
		super(dialog, title);
	}

	public ChemicalizeDialog(Dialog dialog, String title, boolean modal) {
		super(dialog, title, modal);

	}

	public ChemicalizeDialog(Frame frame) {
		super(frame);
	}

	public ChemicalizeDialog(Frame frame, String title) {
		super(frame, title);
	}

	public ChemicalizeDialog(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
	}

	/* (non-Javadoc)
	 * @see beldetia.marvin.uif.util.swing.AbstractDialog#buildButtonBar()
	 */
	@Override
	protected JComponent buildButtonBar() {
		return buildOKCancelButtonBar();
	}

	/* (non-Javadoc)
	 * @see beldetia.marvin.uif.util.swing.AbstractDialog#buildContentPanel()
	 */
	@Override
	protected JComponent buildContentPanel() {
		return StackedPanelFactory.stackVertically(new DefaultConfidentialityPanel(ALERT_WIDTH));
	}

	/**
	 * Returns SEARCH only when rb1 is selected; every other state, including neither button
	 * selected, yields CALCULATION.
	 */
	public int getChoice() {
		if (rb1.isSelected()) {
			return SEARCH;
		} else {
			return CALCULATION;
		}
	}

}
