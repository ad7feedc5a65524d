package beldetia.marvin.sketch.swing.actions.atom;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractDynamicAction;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.PopupActionProvider;
import beldetia.struc.MolAtom;

import javax.swing.Action;

/**
 * The R-group submenu of an atom: the R-group labels R1 to R32 and a number the user types.
 */
public class RGroupMenuAction extends AbstractDynamicAction implements PopupActionProvider {

    private static final long serialVersionUID = 1L;

    private static final int MAX_LISTED_RGROUP = 32;


    public RGroupMenuAction() {
    }

    public RGroupMenuAction(SketchPanel panel) {
        super(panel);
    }

    @Override
    protected Action[] createActions(Object state) {
        MolAtom atom = (MolAtom) state;
        Action[] result = new Action[MAX_LISTED_RGROUP + 1];
        for (int r = 1; r <= MAX_LISTED_RGROUP; r++) {
            result[r - 1] = new RGroupAction(getPanel(), r);
        }
        result[MAX_LISTED_RGROUP] = new RGroupAction(getPanel(), RGroupAction.CUSTOM);
        for (Action a : result) {
            ((RGroupAction) a).setAtom(atom);
        }
        return result;
    }

    @Override
    protected Action[] updateActions(Action[] actions, Object state) {
        for (Action a : actions) {
            ((RGroupAction) a).setAtom((MolAtom) state);
        }
        return actions;
    }

    @Override
    protected Object getSelection() {
        return getSelectedAtom();
    }

    @Override
    public Action createLocalInstance(Context context) {
        MolAtom atom = lookupAtom(context);
        return atom != null ? createLocalInstance(atom) : null;
    }
}
