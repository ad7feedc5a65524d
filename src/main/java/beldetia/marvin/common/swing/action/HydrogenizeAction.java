/*
 * Action that calls the panel's doHydrogenize with a boolean fixed at construction. One instance
 * is built for each value, and that value picks the command name and the label key from two small
 * tables.
 */
package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.MAction;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

public class HydrogenizeAction extends MAction {

    /**
     * In both tables, index 0 is used for false and index 1 for true.
     */
    private static final String ACTIONCMD[] = new String[2];
    private static final String LABELKEY[] = new String[ACTIONCMD.length];
    static {
        ACTIONCMD[0] = "dehydrogenize";
        ACTIONCMD[1] = "hydrogenize";
        LABELKEY[0]  = "hAtomsLabel";
        // Both entries use the same label key, so the two instances show the same text and differ
        // only by command name.
        LABELKEY[1]  = "hAtomsLabel";
    }

    
    private static final long serialVersionUID = 1534380430085958633L;
    
    private final MolPanel molPanel;
    private final boolean value;


    public HydrogenizeAction(ResourceBundle rc, MolPanel panel, boolean hydrogenize) {
        super(ACTIONCMD[hydrogenize ? 1 : 0], rc.getString(LABELKEY[hydrogenize ? 1 : 0]));
        molPanel = panel;
        value = hydrogenize;
    }

    @Override
    protected void doAction(ActionEvent ev) {
        molPanel.doHydrogenize(value);
    }

}
