/*
 * Action labelled from the bundle key saveSelected that ignores its event and calls the view
 * panel's doSaveSelected, and also has a keyboard shortcut.
 */
package beldetia.marvin.view.swing.action;

import beldetia.marvin.swing.MAction;
import beldetia.marvin.view.swing.ViewPanel;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.KeyStroke;

public class SaveSelectedAction extends MAction {

    private final ViewPanel viewPanel;

    public SaveSelectedAction(ResourceBundle rc, ViewPanel p) {
        // The shortcut is the platform's menu key plus S, e.g. Ctrl+S or Cmd+S; SaveAllAction uses
        // the same key with Shift added.
        super("saveSelected",
              rc.getString("saveSelected"),
              KeyStroke.getKeyStroke(KeyEvent.VK_S,
                                     Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        viewPanel = p;
    }

    @Override
    protected void doAction(ActionEvent ev) {
        viewPanel.doSaveSelected();
    }

}
