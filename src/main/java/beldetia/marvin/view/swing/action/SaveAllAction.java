/*
 * Action labelled from the bundle key saveAll that ignores its event and calls the view panel's
 * doSaveAll, and is also reachable by a keyboard shortcut.
 */
package beldetia.marvin.view.swing.action;

import beldetia.marvin.swing.MAction;
import beldetia.marvin.view.swing.ViewPanel;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.KeyStroke;

public class SaveAllAction extends MAction {
    private final ViewPanel viewPanel;
    public SaveAllAction(ResourceBundle rc, ViewPanel p) {
        // The shortcut is the platform's menu key plus Shift plus S, e.g. Ctrl+Shift+S, so it
        // differs from SaveSelectedAction's key only by Shift.
        super("saveAll",
              rc.getString("saveAll"),
              KeyStroke.getKeyStroke(KeyEvent.VK_S,
                                     Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()
                                     | InputEvent.SHIFT_MASK));
        viewPanel = p;
    }

    @Override
    protected void doAction(ActionEvent ev) {
        viewPanel.doSaveAll();
    }
}
