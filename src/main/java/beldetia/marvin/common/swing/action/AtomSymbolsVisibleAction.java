package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.ToggleButtonAction;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

/**
 * Toggles the atom labels (element symbol, atom number) visibility.
 */
public class AtomSymbolsVisibleAction extends ToggleButtonAction {

    private static final long serialVersionUID = -2408600855348430602L;
    private final MolPanel molPanel;

    /**
     * Creates an <code>AtomSymbolsVisibleAction</code>
     * with the specified resource bundle and paint panel.
     *
     * @param rc resource bundle
     * @param panel paint panel
     */
    public AtomSymbolsVisibleAction(final ResourceBundle rc, final MolPanel panel) {
        // The label key is the command name followed by "Label".
        super("atomSymbolsVisible", rc.getString("atomSymbolsVisibleLabel"));
        molPanel = panel;
    }

    /**
     * Changes atom label (element symbol, atom number) visibility.
     *
     * @param ev action event
     */
    protected void doAction(final ActionEvent ev) {
        // Forwards the toggle's current selection to the panel.
        molPanel.doSetAtomSymbolsVisible(isSelected());
    }

}
