/*
 * Action bound to the command-key stroke for D from SwingUtil; running it calls the panel's
 * doCopyAsOLEDirect. Its id and its caption key are both copyAsOLE.
 */
package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.MAction;
import beldetia.marvin.util.SwingUtil;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

public class CopyAsOLEAction extends MAction {

	private static final long serialVersionUID = -2474189542416246017L;
	private final MolPanel molPanel;

    public CopyAsOLEAction(final ResourceBundle rc, final MolPanel panel) {
        super("copyAsOLE", rc.getString("copyAsOLE"),
                SwingUtil.getCommandKeyStroke(KeyEvent.VK_D));
        molPanel = panel;
    }

    @Override
    protected void doAction(final ActionEvent ev) {
        molPanel.doCopyAsOLEDirect();
    }
}
