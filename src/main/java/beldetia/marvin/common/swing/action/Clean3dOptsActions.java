package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.paint.DispOptConsts;
import beldetia.marvin.paint.internal.util.MStringTokenizer;
import beldetia.marvin.swing.ToggleButtonActionGroup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

/**
 * Selects the 3D cleaning option.
 */
public class Clean3dOptsActions extends ToggleButtonActionGroup implements ActionListener, DispOptConsts {

    private static final long serialVersionUID = -2356888257766863791L;
    private final MolPanel molPanel;

    /**
     * Creates a <code>Clean3dOptsActions</code>
     * with the specified resource bundle and paint panel.
     *
     * @param rc resource bundle
     * @param panel paint panel
     */
    public Clean3dOptsActions(
        final ResourceBundle rc, final MolPanel panel
    ) {
        // Values and labels are read as parallel arrays from the bundle and must line up.
        super("clean3dOpts",
              MStringTokenizer.getStringArrayRC("clean3dOpts", rc),
              MStringTokenizer.getStringArrayRC("clean3dOptLabels", rc));
        molPanel = panel;
        // The group listens to itself, so any selection change reaches actionPerformed.
        addActionListener(this);
    }

    /**
     * Changes 3D cleaning options.
     *
     * @param ev action event
     */
    public void actionPerformed(final ActionEvent ev) {
        // Passes the selected option string to the panel.
        molPanel.setClean3dOpts((String) getValue());
    }

}
