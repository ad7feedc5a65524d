/*
 * Sets the R-group number of one atom by running an AtomChangeCommand with RgroupStrategy on the
 * sketch panel. The constructor fixes the number and derives the menu label from it. setAtom swaps
 * the target atom and recomputes the enabled and selected state, so the action stays disabled
 * until an atom is supplied.
 */
package beldetia.marvin.sketch.swing.actions.atom;

import beldetia.marvin.MoleculeDrawingUtil;
import beldetia.marvin.sketch.command.DefaultRunnableSketchCommand;
import beldetia.marvin.sketch.command.atomchanges.AtomChangeCommand;
import beldetia.marvin.sketch.command.atomchanges.changestrategies.RgroupStrategy;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractSketchAction;
import beldetia.marvin.uif.action.support.AbstractStateAction;
import beldetia.struc.MolAtom;
import beldetia.struc.sgroup.SgroupAtom;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.Action;

/**
 * Action for one R group label replacement.
 *
 */
class RGroupAction extends AbstractStateAction {

    /**
     * Sentinel value: an action built with it is labelled "R..." and asks the user for the number
     * when performed.
     */
    static final int CUSTOM = Integer.MIN_VALUE;

    private static final ResourceBundle bundle = ResourceBundle.getBundle(RGroupAction.class.getName());

    private final SketchPanel panel;
    private MolAtom atom;

    /**
     * The R-group number this action applies; 0 is labelled plain "R".
     */
    final private int value;

    /**
     * init runs first so the name is set; update then runs with no atom yet, which leaves the
     * action disabled and unselected.
     */
    RGroupAction(SketchPanel panel, final int value) {
        this.panel = panel;
        this.value = value;
        init();
        update();
    }

    /**
     * Example labels: value 2 gives "R2", 0 gives "R", CUSTOM gives "R...".
     */
    private void init() {
        if (value == CUSTOM) {
            putValue(Action.NAME, "R...");
        } else if (value == 0) {
            putValue(Action.NAME, "R");
        } else {
            putValue(Action.NAME, "R" + value);
        }
    }

    /**
     * True only for a present atom that either is already an R-group or could be one, judged by
     * asking the editor whether a molecule built from new MolAtom(134) is allowed, and that
     * neither passes isLP nor is an SgroupAtom.
     */
    private boolean isEnabled(MolAtom atom) {
        return atom != null &&
                ((AbstractSketchAction.isRGroup(atom) || panel.getEditor().isAllowed(MoleculeDrawingUtil.createMolFromAtom(new MolAtom(134))))) &&
                !AbstractSketchAction.isLP(atom) && !(atom instanceof SgroupAtom);
    }

    void setAtom(MolAtom atom) {
        this.atom = atom;
        update();
    }

    private void update() {
        setEnabled(isEnabled(atom));
        // Selection requires the enabled state first, which guarantees a non-null atom before its
        // atom number (134) and R-group number are compared with value.
        this.setSelected(isEnabled() && atom.getAtno() == 134 && atom.getRgroup() == value);
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        int number = value;
        // The dialog strips a leading "R" case-insensitively, so both "r5" and "5" give 5; cancel
        // or unparsable text returns before any command is built.
        if (value == CUSTOM) {
            Integer input = MenuUtil.showIntegerInputDialog(panel,
                    bundle.getString("custom.message"),
                    bundle.getString("title"),
                    "R");
            if (input == null) {
                return;
            }
            number = input.intValue();
        }
        
        DefaultRunnableSketchCommand cmd = new AtomChangeCommand(atom, number, new RgroupStrategy());
        panel.execute(cmd);
    }
}
