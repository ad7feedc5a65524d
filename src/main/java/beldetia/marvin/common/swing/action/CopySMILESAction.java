/*
 * Action bound to the command-key stroke for L from SwingUtil; running it calls the panel's
 * doCopySMILES. Its id and its caption key are both copySMILES.
 */
package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.MAction;
import beldetia.marvin.util.SwingUtil;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

public class CopySMILESAction extends MAction {

	private static final long serialVersionUID = 6213215105553776181L;
	private final MolPanel molPanel;

    public CopySMILESAction(final ResourceBundle rc, final MolPanel panel) {
        super("copySMILES", rc.getString("copySMILES"), 
				SwingUtil.getCommandKeyStroke(KeyEvent.VK_L));
        molPanel = panel;
    }

    @Override
    protected void doAction(final ActionEvent ev) {
        molPanel.doCopySMILES();
    }
}
