/*
 * Action labelled from the bundle key printAll that ignores its event and hands each activation to
 * the view panel's doPrintAll, which does all the printing.
 */
package beldetia.marvin.view.swing.action;

import beldetia.marvin.swing.MAction;
import beldetia.marvin.view.swing.ViewPanel;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

public class PrintAllAction extends MAction {

    private final ViewPanel viewPanel;

    public PrintAllAction(ResourceBundle rc, ViewPanel p) {
        super("printAll", rc.getString("printAll"));
        viewPanel = p;
    }

    @Override
    protected void doAction(ActionEvent ev) {
        viewPanel.doPrintAll();
    }

}
