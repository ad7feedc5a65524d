package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.uif.util.swing.AbstractDialog;

import java.awt.GridLayout;
import java.awt.Window;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The modeless dialog of the generic groups (A, Q, M, X, ...): pressing a button sets the
 * sketcher to placing that generic group.
 */
public class GenericGroupsDialog extends AbstractDialog {

    private static final long serialVersionUID = 1L;

    private final JPanel buttons = new JPanel(new GridLayout(0, 6, 2, 2));

    public GenericGroupsDialog(Window owner, GenericsActionFactory factory) {
        super(owner, "Generic Groups", false);
        ButtonGroup group = new ButtonGroup();
        for (int i = 0; i < GenericsActionFactory.genericsNames.length; i++) {
            buttons.add(factory.createGenericsButton(i, group));
        }
    }

    @Override
    protected JComponent buildContentPanel() {
        return buttons;
    }

    @Override
    protected JComponent buildButtonBar() {
        return buildCloseButtonBar();
    }
}
