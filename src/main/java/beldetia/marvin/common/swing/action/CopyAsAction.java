/*
 * Action bound to the command-key stroke for K from SwingUtil; running it calls the panel's
 * doCopyAs. Its id and its caption key are both copyAs.
 */
package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.MAction;
import beldetia.marvin.util.SwingUtil;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

public class CopyAsAction extends MAction {

	private static final long serialVersionUID = -8947413609081436565L;
	private final MolPanel molPanel;

    public CopyAsAction(final ResourceBundle rc, final MolPanel panel) {
        super("copyAs", rc.getString("copyAs"),
                SwingUtil.getCommandKeyStroke(KeyEvent.VK_K));
        molPanel = panel;
    }

    @Override
    protected void doAction(final ActionEvent ev) {
        molPanel.doCopyAs();
    }
}
