package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.paint.DispOptConsts;
import beldetia.marvin.paint.internal.util.MStringTokenizer;
import beldetia.marvin.swing.ToggleButtonActionGroup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

/**
 * Selects the actual color scheme.
 */
public class ColorSchemeActions extends ToggleButtonActionGroup implements ActionListener, DispOptConsts {

    private static final long serialVersionUID = 4926808801181146259L;
    private final MolPanel molPanel;

    /**
     * Creates a <code>ColorSchemeActions</code>
     * with the specified resource bundle and paint panel.
     *
     * @param rc resource bundle
     * @param panel paint panel
     */
    public ColorSchemeActions(
        final ResourceBundle rc, final MolPanel panel
    ) {
        // The option values come from COLOR_SCHEMES and the labels from the bundle; their order
        // must match.
        super("colorScheme",
              COLOR_SCHEMES,
              MStringTokenizer.getStringArrayRC("colorSchemeLabels", rc));
        molPanel = panel;
        // The group listens to itself, so any selection change reaches actionPerformed.
        addActionListener(this);
    }

    /**
     * Sets the actual palette for drawing the molecule.
     *
     * @param ev action event
     */
    public void actionPerformed(final ActionEvent ev) {
        // Passes the index, which assumes the panel numbers schemes in COLOR_SCHEMES order.
        molPanel.doSetColorScheme(getSelectedIndex());
    }

}
