package beldetia.marvin.sketch.swing.actions.atom;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractDynamicAction;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.PopupActionProvider;
import beldetia.struc.MolAtom;

import javax.swing.Action;

/**
 * The valence submenu of an atom: no valence property, the valences 0 to 8, and a valence the user types.
 */
public class ValenceMenuAction extends AbstractDynamicAction implements PopupActionProvider {

    private static final long serialVersionUID = 1L;

    private static final int MAX_LISTED_VALENCE = 8;


    public ValenceMenuAction() {
    }

    public ValenceMenuAction(SketchPanel panel) {
        super(panel);
    }

    @Override
    protected Action[] createActions(Object state) {
        MolAtom atom = (MolAtom) state;
        Action[] result = new Action[MAX_LISTED_VALENCE + 3];
        result[0] = new ValenceAction(getPanel(), -1);
        for (int v = 0; v <= MAX_LISTED_VALENCE; v++) {
            result[v + 1] = new ValenceAction(getPanel(), v);
        }
        result[result.length - 1] = new ValenceAction(getPanel(), Integer.MAX_VALUE);
        for (Action a : result) {
            ((ValenceAction) a).setAtom(atom);
        }
        return result;
    }

    @Override
    protected Action[] updateActions(Action[] actions, Object state) {
        for (Action a : actions) {
            ((ValenceAction) a).setAtom((MolAtom) state);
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
