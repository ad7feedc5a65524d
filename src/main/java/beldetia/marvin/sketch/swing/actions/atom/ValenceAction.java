/*
 * Sets an atom's valence property to a fixed value, or to one typed into a dialog, by running an
 * AtomChangeCommand with ValenceStrategy. setAtom retargets the action and refreshes its radio
 * enabled and selected state.
 */
package beldetia.marvin.sketch.swing.actions.atom;

import beldetia.marvin.sketch.command.DefaultRunnableSketchCommand;
import beldetia.marvin.sketch.command.atomchanges.AtomChangeCommand;
import beldetia.marvin.sketch.command.atomchanges.changestrategies.ValenceStrategy;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractSketchAction;
import beldetia.marvin.uif.action.support.AbstractStateAction;
import beldetia.struc.MolAtom;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.Action;

public class ValenceAction extends AbstractStateAction {

    private static final ResourceBundle bundle = ResourceBundle.getBundle(ValenceAction.class.getName());

    private final SketchPanel panel;
    private MolAtom atom;
    /**
     * Integer.MAX_VALUE makes the action ask for the value in a dialog; -1 is labelled with the
     * bundle's "noneLabel" text.
     */
    private int valence;

    public ValenceAction(SketchPanel panel, int valence) {
        this.panel = panel;
        this.valence = valence;
        setRadio(true);
        init();
        update();
    }

    private void init() {
        if (valence == Integer.MAX_VALUE) {
            putValue(Action.NAME, "Valence...");
        } else if (valence == -1) {
            putValue(Action.NAME, bundle.getString("noneLabel"));
        } else {
            putValue(Action.NAME, "" + valence);
        }
    }

    private void update() {
        setEnabled(AbstractSketchAction.isNormalAtom(atom));
        // The explicit null check keeps getValenceProp from being called when there is no atom.
        setSelected(isEnabled() && atom != null && atom.getValenceProp() == valence);
    }

    void setAtom(MolAtom atom) {
        this.atom = atom;
        update();
    }

    @Override
    public void actionPerformed(ActionEvent ignored) {

        int newValence = valence;
        // Cancel or non-integer input returns without a change; unlike the R-group dialog, no
        // prefix is stripped here.
        if (valence == Integer.MAX_VALUE) {
            Integer result = MenuUtil.showIntegerInputDialog(panel, bundle.getString("message"), bundle.getString("title"));
            if (result == null) {
                return;
            }
            newValence = result;
        }

        // A command runs only when the value differs, so choosing the current valence adds nothing
        // to the panel's command flow.
        if (atom.getValenceProp() != newValence) {
            DefaultRunnableSketchCommand cmd = new AtomChangeCommand(atom, newValence, new ValenceStrategy());
            panel.execute(cmd);
        }
    }
}
