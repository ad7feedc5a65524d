/*
 * Serves both as a factory for a family of substitution-count actions and as each of those
 * actions. createActions builds one action per value, -1 "Off", -2 "s*", then 0 to 6, each
 * applying its value to the selected atom through AtomChangeCommand with
 * SubstitutionCountStrategy. The selection-toggle base class drives enablement and selection
 * through the getSelection, isEnabledFor and isSelected overrides.
 */
package beldetia.marvin.sketch.swing.actions.atom;

import beldetia.marvin.sketch.command.DefaultRunnableSketchCommand;
import beldetia.marvin.sketch.command.atomchanges.AtomChangeCommand;
import beldetia.marvin.sketch.command.atomchanges.changestrategies.SubstitutionCountStrategy;
import beldetia.marvin.sketch.swing.actions.AbstractSelectionToggleAction;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.PopupActionProvider;
import beldetia.marvin.uif.module.ActionFactory;
import beldetia.struc.MolAtom;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

public class SubstitutionCountAction extends AbstractSelectionToggleAction implements PopupActionProvider, ActionFactory {

    private static final String ID_PREFIX = "atomSubst.";

    /**
     * The count to apply; it stays 0 when the no-argument constructor is used.
     */
    private int value;

    public SubstitutionCountAction(int value) {
        super(true);
        this.value = value;
    }

    public SubstitutionCountAction() {
        super(true);
    }

    @Override
    protected boolean isSelected(Object atom) {
        // Selected when the atom's "s" query property, read as an int, equals this action's value.
        return ((MolAtom) atom).getQPropAsInt("s") == value;
    }

    @Override
    protected void actionPerformed(Object selection) {
        DefaultRunnableSketchCommand cmd = new AtomChangeCommand((MolAtom) selection, value, new SubstitutionCountStrategy());
        getPanel().execute(cmd);
    }

    @Override
    protected Object getSelection() {
        return getSelectedAtom();
    }

    @Override
    protected boolean isEnabledFor(Object o) {
        // Only MolAtom instances that pass isNormalAtom enable the action.
        return o instanceof MolAtom && isNormalAtom((MolAtom) o);
    }

    @Override
    public Action createLocalInstance(Context context) {

        // Returns null when the context holds no atom; otherwise createLocalInstanceIfEnabled
        // decides.
        MolAtom atom = lookupAtom(context);
        return atom != null ? createLocalInstanceIfEnabled(atom) : null;
    }

    @Override
    public Action[] createActions() {
        List<Action> result = new ArrayList<Action>();
        result.add(createAction(-1, "Off", "Substitution count off",
                "Removes the substitution count atomic property"));
        result.add(createAction(-2, "s*", "Substitution count as drawn",
                "Set the number of non-hydrogen substituents to be as drawn"));
        // Adds s0 through s6, so the array holds nine actions in total.
        for (int i = 0; i < 7; i++) {
            result.add(createAction(i, "s" + i, getDescription(i),
                    "Set the number of non-hydrogen substituents to " + i));
        }
        return result.toArray(new Action[result.size()]);
    }

    private String getDescription(int i) {

        // Example: 1 gives "1 Substituent", 3 gives "3 Substituents".
        String name = i + " Substituent";
        if (i != 1) {
            name += "s";
        }
        return name;
    }

    private static Action createAction(int value, String name, String desc, String longDesc) {
        Action result = new SubstitutionCountAction(value);
        // The command key is the lowercased name behind the prefix, e.g. "Off" gives
        // "atomSubst.off" and "s3" gives "atomSubst.s3".
        result.putValue(Action.ACTION_COMMAND_KEY, ID_PREFIX + name.toLowerCase());
        result.putValue(Action.NAME, name);
        result.putValue(Action.SHORT_DESCRIPTION, desc);
        result.putValue(Action.LONG_DESCRIPTION, longDesc);
        return result;
    }
}
