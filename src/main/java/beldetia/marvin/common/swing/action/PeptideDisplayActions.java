package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.paint.internal.util.MStringTokenizer;
import beldetia.marvin.swing.ToggleButtonActionGroup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

/**
 * The choice of how peptide sequences are shown: not at all, with 1-letter or with 3-letter
 * amino acid codes. The labels come from the "peptideDisplayLabels" key of the display options
 * bundle.
 */
public class PeptideDisplayActions extends ToggleButtonActionGroup implements ActionListener {

    private static final long serialVersionUID = 1L;

    /** The display types, in the order of the choices. */
    static final String[] TYPES = {"off", "1-letter", "3-letter"};

    private static final ResourceBundle RESOURCES = MolPanel.getResourceBundle(DispOptsActions.class.getName());

    private final MolPanel molPanel;

    public PeptideDisplayActions(final MolPanel panel) {
        super("peptideDisplay", TYPES, MStringTokenizer.getStringArrayRC("peptideDisplayLabels", RESOURCES));
        molPanel = panel;
        addActionListener(this);
    }

    /**
     * Passes the chosen display type on to the panel.
     */
    @Override
    public void actionPerformed(final ActionEvent ev) {
        int i = getSelectedIndex();
        if (i >= 0) {
            molPanel.setPeptideDisplayType(TYPES[i]);
        }
    }
}
