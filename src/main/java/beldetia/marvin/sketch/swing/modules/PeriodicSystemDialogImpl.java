package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.sketch.swing.PeriodicSystemDialog;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.modules.periodic.AdvancedPanel;
import beldetia.marvin.sketch.swing.modules.periodic.PeriodicSystemPanel;
import beldetia.struc.Molecule;

import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * The periodic system dialog: a tab with the table of the elements and a tab with the query atoms
 * and atom properties. Pressing a button on one tab unselects the buttons of the other.
 */
public class PeriodicSystemDialogImpl extends PeriodicSystemDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Told when a button of the other tab was pressed.
     */
    public interface ToggleListener {

        void toggleActionPerformed();
    }

    private final PeriodicSystemPanel periodicPanel;
    private final AdvancedPanel advancedPanel;
    private final JTabbedPane tabs = new JTabbedPane();

    public PeriodicSystemDialogImpl(Window owner, SketchPanel panel) {
        super(owner, "Periodic Table");
        periodicPanel = new PeriodicSystemPanel(panel);
        advancedPanel = new AdvancedPanel(panel);
        periodicPanel.setToggleListener(advancedPanel);
        advancedPanel.setToggleListener(periodicPanel);
        tabs.addTab("Periodic Table", periodicPanel);
        tabs.addTab("Advanced", advancedPanel);
    }

    @Override
    protected JComponent buildContentPanel() {
        return tabs;
    }

    @Override
    protected JComponent buildButtonBar() {
        return buildCloseButtonBar();
    }

    @Override
    public void setMolecule(Molecule mol) {
        periodicPanel.setMolecule(mol);
    }

    @Override
    public void releaseAll() {
        periodicPanel.toggleActionPerformed();
        advancedPanel.toggleActionPerformed();
    }
}
