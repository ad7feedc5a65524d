/*
 * Toggle group for choosing the implicit-hydrogen display level of a MolPanel. It registers itself
 * as its own listener and forwards each selection to the panel as a numeric level.
 */
package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.paint.DispOptConsts;
import beldetia.marvin.paint.internal.util.MStringTokenizer;
import beldetia.marvin.swing.ToggleButtonActionGroup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

public class ImplicitHActions extends ToggleButtonActionGroup  implements ActionListener  {

    private static final long serialVersionUID = 8795818255860543604L;


    private final MolPanel molPanel;

    
    public ImplicitHActions(ResourceBundle rc, MolPanel panel) {
        // Levels are listed from highest to lowest, so position i holds IMPLICITH_LEVELS[3 - i].
        super("viewImplicitH", new String[] { DispOptConsts.IMPLICITH_LEVELS[3],
                DispOptConsts.IMPLICITH_LEVELS[2], DispOptConsts.IMPLICITH_LEVELS[1],
                DispOptConsts.IMPLICITH_LEVELS[0] }, MStringTokenizer
                .getStringArrayRC("implicitHLabels", rc));
        molPanel = panel;
        addActionListener(this);
    }

    public void actionPerformed(ActionEvent ev) {
        // Converts the position back to a level: position 0 gives level 3 and position 3 gives
        // level 0.
        molPanel.doSetImplicitH(3 - getSelectedIndex());
    }

}
