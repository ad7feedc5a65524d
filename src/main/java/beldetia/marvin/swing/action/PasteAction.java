/*
 * Provides the paste command by forwarding to BasicActions.CCCPListener.doPaste. It takes its
 * label from the "paste" resource and is bound to SwingUtil's command stroke for V and to
 * Shift+Insert.
 */
package beldetia.marvin.swing.action;

import beldetia.license.HasSpecialLicenseRule;
import beldetia.marvin.swing.BasicActions;
import beldetia.marvin.swing.MAction;
import beldetia.marvin.util.SwingUtil;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.KeyStroke;

@HasSpecialLicenseRule
public class PasteAction extends MAction {

    private final BasicActions.CCCPListener listener;

    public PasteAction(final ResourceBundle resources, final BasicActions.CCCPListener listener) {
        // As in the copy and cut actions, the command stroke comes first in the array and the
        // Insert/Delete-based alternative second.
        super("paste", resources.getString("paste"), 
                new KeyStroke[] {
                    SwingUtil.getCommandKeyStroke(KeyEvent.VK_V), 
                    KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.SHIFT_DOWN_MASK)
                });
        this.listener = listener;
    }

    @Override
    protected void doAction(ActionEvent ev) {
        this.listener.doPaste();
    }

}
