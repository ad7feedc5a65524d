package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.MAction;
import beldetia.marvin.view.swing.ViewPanel;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

/**
 * Sets the marked atoms' aromaticity state.
 */
public class AromatizeAction extends MAction {

    /**
     * Both tables are indexed by the aromatize flag: 0 for dearomatize, 1 for aromatize.
     */
    private static final String[] ACTIONCMD = new String[2];
    private static final String[] LABELKEY
        = new String[ACTIONCMD.length];

    static {
        ACTIONCMD[0] = "dearomatize";
        ACTIONCMD[1] = "aromatize";
        LABELKEY[0] = "dearomatize";
        LABELKEY[1] = "aromatize";
    }

    private static final long serialVersionUID = -5877955149173090980L;
    private final MolPanel molPanel;
    private final boolean value;

    /**
     * Creates a <code>AromatizeAction</code> with the specified
     * resource bundle, paint panel and desired aromaticity state.
     *
     * @param rc resource bundle
     * @param panel paint panel
     * @param aromatize <code>true</code> for aromatize, <code>false</code>
     *                  for dearomatize
     */
    public AromatizeAction(
        final ResourceBundle rc, final MolPanel panel, final boolean aromatize
    ) {
        // The flag picks the same index into both tables, so the command and label always match.
        super(ACTIONCMD[aromatize ? 1 : 0], rc.getString(LABELKEY[aromatize ? 1 : 0]));
        molPanel = panel;
        // Kept so every later trigger applies the same direction that was chosen at construction.
        value = aromatize;
    }

    /**
     * Sets the marked atoms' aromaticity state.
     *
     * @param ev action event
     */
    protected void doAction(final ActionEvent ev) {
        ((ViewPanel) molPanel).doAromatize(value);
    }

}
