/*
 * Action that calls the panel's doSource command. Its label comes from the "source" key of the
 * supplied bundle, and it keeps no state besides the panel reference.
 */
package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.MAction;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

public class SourceAction extends MAction {

    private static final long serialVersionUID = 1852497627497555650L;
    private final MolPanel molPanel;

    public SourceAction(ResourceBundle rc, MolPanel p) {
        super("source", rc.getString("source"));
        this.molPanel = p;
    }

    @Override
    protected void doAction(ActionEvent ev) {
        this.molPanel.doSource();
    }
}
