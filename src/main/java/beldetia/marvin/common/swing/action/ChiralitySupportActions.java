package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.paint.DispOptConsts;
import beldetia.marvin.paint.internal.util.MStringTokenizer;
import beldetia.marvin.swing.ToggleButtonActionGroup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

/**
 * Options for R/S descriptors.
 */
public class ChiralitySupportActions extends ToggleButtonActionGroup
implements ActionListener, DispOptConsts {

    private static final long serialVersionUID = -7103865573956880522L;
    private final MolPanel molPanel;

    /**
     * Creates a <code>ChiralitySupportActions</code>
     * with the specified resource bundle and paint panel.
     *
     * @param rc resource bundle
     * @param panel paint panel
     */
    public ChiralitySupportActions(
        final ResourceBundle rc, final MolPanel panel
    ) {
        // Options are listed in reverse RS_OPTIONS order, so index 0 shows RS_OPTIONS[3].
        super("chiralitySupport",
              new String[] {
                  RS_OPTIONS[3], RS_OPTIONS[2],
                  RS_OPTIONS[1], RS_OPTIONS[0]
              },
              MStringTokenizer.getStringArrayRC("chiralitySupportOptLabels", rc));
        molPanel = panel;
        // The group listens to itself, so any selection change reaches actionPerformed.
        addActionListener(this);
    }

    /**
     * Changes chirality support value if it's necessary.
     *
     * @param ev action event
     */
    public void actionPerformed(final ActionEvent ev) {
        // Undoes the reversed order; for example, selected index 0 becomes value 3 and index 3
        // becomes 0.
        molPanel.doSetChiralitySupport(3 - getSelectedIndex());
    }

}
