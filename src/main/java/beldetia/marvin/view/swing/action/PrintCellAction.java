/*
 * Action labelled from the bundle key printCell that ignores its event and hands each activation
 * to the view panel's doPrintCell, which does the actual printing.
 */
package beldetia.marvin.view.swing.action;

import beldetia.marvin.swing.MAction;
import beldetia.marvin.view.swing.ViewPanel;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

public class PrintCellAction extends MAction {

    private final ViewPanel viewPanel;

    public PrintCellAction(ResourceBundle rc, ViewPanel p) {
        super("printCell", rc.getString("printCell"));
        viewPanel = p;
    }

    @Override
    protected void doAction(ActionEvent ev) {
        viewPanel.doPrintCell();
    }

}
