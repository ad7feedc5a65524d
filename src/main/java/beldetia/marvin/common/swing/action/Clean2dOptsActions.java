package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.paint.DispOptConsts;
import beldetia.marvin.paint.internal.util.MStringTokenizer;
import beldetia.marvin.swing.ToggleButtonActionGroup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

/**
 * Selects the 2D cleaning option.
 */
public class Clean2dOptsActions extends ToggleButtonActionGroup implements ActionListener, DispOptConsts {

    private static final long serialVersionUID = -5772449732041706593L;
    private final MolPanel molPanel;

    /**
     * Creates a <code>Clean2dOptsActions</code>
     * with the specified resource bundle and paint panel.
     *
     * @param rc resource bundle
     * @param panel paint panel
     */
    public Clean2dOptsActions(final ResourceBundle rc, final MolPanel panel) {
        // Both the option values and their labels come from the bundle and must have the same
        // count and order.
        super("clean2dOpts",
              MStringTokenizer.getStringArrayRC("clean2dOpts", rc),
              MStringTokenizer.getStringArrayRC("clean2dOptLabels", rc));
        molPanel = panel;
        // The group listens to itself, so any selection change reaches actionPerformed.
        addActionListener(this);
    }

    /**
     * Changes the actual 2D cleaning option.
     *
     * @param ev action event
     */
    public void actionPerformed(final ActionEvent ev) {
        // Passes the selected option string itself, not its index.
        molPanel.doSetClean2dOpts((String) getValue());
    }

}
