package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.ToggleButtonAction;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

/**
 * Toggles the visibility of absolute stereo descriptors.
 */
public class AbsLabelVisibleAction extends ToggleButtonAction {

    private static final long serialVersionUID = 1816620439134386507L;
    private final MolPanel molPanel;

    /**
     * Creates a <code>AbsLabelVisibleAction</code>
     * with the specified resource bundle and paint panel.
     *
     * @param rc resource bundle
     * @param panel paint panel
     */
    public AbsLabelVisibleAction(
        final ResourceBundle rc, final MolPanel panel
    ) {
        // The first argument is the action command and the second the label from the bundle; a
        // missing key throws MissingResourceException when the action is built.
        super("absLabelVisible", rc.getString("absLabelVisibleLabel"));
        molPanel = panel;
    }

    /**
     * Changes the visibility of absolute stereo descriptors.
     *
     * @param ev action event
     */
    protected void doAction(final ActionEvent ev) {
        // Passes the toggle's current selection, so the panel follows whatever state the button
        // shows after the click.
        molPanel.doSetAbsLabelVisible(isSelected());
    }

}
