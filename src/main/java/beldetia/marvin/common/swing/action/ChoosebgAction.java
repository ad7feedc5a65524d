package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.MAction;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

/**
 * Shows a color chooser that allows the user to pick the background color.
 */
public class ChoosebgAction extends MAction {

    private static final long serialVersionUID = -2510066086453104564L;
    private final MolPanel molPanel;

    /**
     * Creates an <code>ChoosebgAction</code>
     * with the specified resource bundle and paint panel.
     *
     * @param rc resource bundle
     * @param panel paint panel
     */
    public ChoosebgAction(final ResourceBundle rc, final MolPanel panel) {
        // The command and the label key share the same string.
        super("choosebg", rc.getString("choosebg"));
        molPanel = panel;
    }

    /**
     * Shows a background color chooser dialogue.
     *
     * @param ev action event
     */
    protected void doAction(final ActionEvent ev) {
        // The panel itself opens the chooser and applies the color that is picked.
        molPanel.doChoosebg();
    }

}
