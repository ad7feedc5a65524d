/*
 * Provides the cut command by forwarding to BasicActions.CCCPListener.doCut. It takes its label
 * from the "cut" resource and is bound to SwingUtil's command stroke for X and to Shift+Delete.
 */
package beldetia.marvin.swing.action;

import beldetia.marvin.swing.BasicActions;
import beldetia.marvin.swing.MAction;
import beldetia.marvin.util.SwingUtil;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.KeyStroke;

public class CutAction extends MAction {

    private final BasicActions.CCCPListener listener;

    /**
     * The listener is not checked for null, so a null listener fails only when the action fires.
     */
    public CutAction(final ResourceBundle resources, final BasicActions.CCCPListener listener) {
        super("cut", resources.getString("cut"),
                new KeyStroke[]{SwingUtil.getCommandKeyStroke(KeyEvent.VK_X),
                                KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.SHIFT_DOWN_MASK)});
        this.listener = listener;
    }

    @Override
    protected void doAction(ActionEvent ev) {
        this.listener.doCut();
    }

}
