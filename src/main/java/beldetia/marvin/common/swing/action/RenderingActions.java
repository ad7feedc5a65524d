/*
 * Toggle group offering each RenderingStyle for a MolPanel, with labels from the renderingLabels
 * resource. It listens to its own selections and reports each one to the panel as the matching
 * enum constant.
 */
package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.paint.DispOptConsts;
import beldetia.marvin.paint.constants.RenderingStyle;
import beldetia.marvin.paint.internal.util.MStringTokenizer;
import beldetia.marvin.swing.ToggleButtonActionGroup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

public class RenderingActions extends ToggleButtonActionGroup implements ActionListener,
        DispOptConsts {

    private static final long serialVersionUID = 6312276473892498909L;

    private final MolPanel molPanel;

    public RenderingActions(ResourceBundle rc, MolPanel panel) {
        super("rendering", RenderingStyle.styles(), MStringTokenizer.getStringArrayRC("renderingLabels",
                rc));
        molPanel = panel;
        addActionListener(this);
    }

    public void actionPerformed(ActionEvent ev) {
        // The selected position is used directly as an index into values(), so styles() must list
        // the styles in enum declaration order.
        molPanel.doSetRendering(RenderingStyle.values()[getSelectedIndex()]);
    }

}
