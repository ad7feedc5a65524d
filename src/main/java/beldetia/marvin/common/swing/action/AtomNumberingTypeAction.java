package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.paint.internal.util.MStringTokenizer;
import beldetia.marvin.swing.ToggleButtonActionGroup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

/**
 * Selects the style of atom numbers.
 */
public class AtomNumberingTypeAction extends ToggleButtonActionGroup implements ActionListener {

    private static final long serialVersionUID = -571592574452435682L;
    private final MolPanel molPanel;

    /**
     * Creates a <code>AtomNumberingTypeAction</code> with
     * the specified resource bundle and paint panel.
     *
     * @param rc resource bundle
     * @param panel paint panel
     */
    public AtomNumberingTypeAction(final ResourceBundle rc, final MolPanel panel) {
        // The option values are "0", "1", "1"; the second and third share a value, so only the
        // selected index tells them apart.
        super("atomNumberingType",
              new String[] {String.valueOf(0), String.valueOf(1), String.valueOf(1)},
              MStringTokenizer.getStringArrayRC("atomNumberingTypeSubLabels", rc));
        molPanel = panel;
        // The group registers itself as listener, so a selection change reaches actionPerformed.
        addActionListener(this);
    }

    /**
     * Selects the style of atom numbers.
     *
     * @param e action event
     */
    public void actionPerformed(final ActionEvent e) {
        // Passes the index, not the option value, so choices whose values are equal still reach
        // the panel as distinct numbers.
        molPanel.doSetAtomNumberingType(getSelectedIndex());
    }

}
