/*
 * Provides the copy command by forwarding to BasicActions.CCCPListener.doCopy. It takes its label
 * from the "copy" resource and has two key strokes: SwingUtil's command stroke for C, and Insert
 * with the platform's menu shortcut modifier.
 */
package beldetia.marvin.swing.action;

import beldetia.marvin.swing.BasicActions;
import beldetia.marvin.swing.MAction;
import beldetia.marvin.util.SwingUtil;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.KeyStroke;

public class CopyAction extends MAction {

    private final BasicActions.CCCPListener listener;

    /**
     * getString throws MissingResourceException when the bundle has no "copy" key, before the
     * listener is stored.
     */
    public CopyAction(final ResourceBundle resources, final BasicActions.CCCPListener listener) {
        super("copy", resources.getString("copy"),
                new KeyStroke[]{SwingUtil.getCommandKeyStroke(KeyEvent.VK_C),
                                KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask())});
        this.listener = listener;
    }

    @Override
    protected void doAction(final ActionEvent ev) {
        this.listener.doCopy();
    }

}
