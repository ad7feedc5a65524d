/*
 * Action with id and caption key copyMRV and no key stroke. When run, it copies the molecule to
 * the clipboard as MRV only if its panel is a ViewPanel; for any other panel it does nothing.
 */
package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.MAction;
import beldetia.marvin.view.swing.ViewPanel;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

public class CopyMrvAction extends MAction {

	private static final long serialVersionUID = -6013601351711370070L;

	private static final String ID_COPY_MRV = "copyMRV"; //$NON-NLS-1$
	
	private final MolPanel molPanel;
	
	public CopyMrvAction(final ResourceBundle rc, final MolPanel molPanel) {
		super(ID_COPY_MRV, 
				rc.getString(ID_COPY_MRV));
		this.molPanel = molPanel;
	}

	@Override
	protected void doAction(final ActionEvent ev) {
		if (molPanel instanceof ViewPanel) {
			((ViewPanel)molPanel).putMoleculeAsMRVToClipboard();
		}
	}
}
