package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.ToggleButtonAction;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

/**
 * Turns amino acid bond coloring behavior on or off.
 */
public class AminoAcidBondColoringAction extends ToggleButtonAction {

    private static final long serialVersionUID = 2146042075966145352L;
    private final MolPanel molPanel;

    /**
     * Creates a <code>AminoAcidBondColoringAction</code>
     * using the specified resource bundle and paint panel.
     *
     * @param rc resource bundle
     * @param panel paint panel
     */
    public AminoAcidBondColoringAction(
        final ResourceBundle rc, final MolPanel panel
    ) {
        // The label key is the same string as the action command, with no "Label" suffix, unlike
        // the sibling toggle actions.
        super("aminoAcidBondColoring", rc.getString("aminoAcidBondColoring"));
        molPanel = panel;
        // Starts selected, so the button shows coloring as on before any click; this does not
        // itself call the panel.
        setSelected(true);
    }

    /**
     * Changes the state of amino acid bond coloring
     * behavior if it's necessary.
     *
     * @param ev action event
     */
    protected void doAction(final ActionEvent ev) {
        // Forwards the current selection to the panel on every action, even if it has not changed.
        molPanel.setAminoAcidBondColoring(isSelected());
    }

}
