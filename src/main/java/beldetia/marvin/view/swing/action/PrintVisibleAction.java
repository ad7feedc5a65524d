/*
 * Action labelled from the bundle key printVisible that ignores its event and hands each
 * activation to the view panel's doPrintVisible, which does the actual printing.
 */
package beldetia.marvin.view.swing.action;

import beldetia.marvin.swing.MAction;
import beldetia.marvin.view.swing.ViewPanel;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

public class PrintVisibleAction extends MAction {

    private final ViewPanel viewPanel;

    public PrintVisibleAction(ResourceBundle rc, ViewPanel p) {
        super("printVisible", rc.getString("printVisible"));
        viewPanel = p;
    }

    @Override
    protected void doAction(ActionEvent ev) {
        viewPanel.doPrintVisible();
    }

}
