/*
 * Select-all command that calls BasicActions.SelectAllListener.doSelectAll, labelled from the
 * "selectAll" resource.
 */
package beldetia.marvin.swing.action;

import beldetia.marvin.swing.BasicActions;
import beldetia.marvin.swing.MAction;
import beldetia.marvin.util.SwingUtil;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

public class SelectAllAction extends MAction {

    private final BasicActions.SelectAllListener listener;

    public SelectAllAction(final ResourceBundle resources, final BasicActions.SelectAllListener listener) {
        // Unlike the clipboard actions, only one key stroke is passed rather than an array.
        super("selectAll", resources.getString("selectAll"), SwingUtil.getCommandKeyStroke(KeyEvent.VK_A));
        this.listener = listener;
    }

    @Override
    protected void doAction(final ActionEvent ev) {
        this.listener.doSelectAll();
    }

}
