package beldetia.marvin.sketch.swing.actions.atom;

import beldetia.marvin.sketch.modules.AtomActions;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractDynamicAction;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.PopupActionProvider;
import beldetia.struc.MolAtom;

import javax.swing.Action;

/**
 * The attachment point submenu of an R-group attachment point atom: the orders 1 to the number of
 * attachment points of its fragment, to give the atom another order.
 */
public class RgroupAttachmentMenuAction extends AbstractDynamicAction implements PopupActionProvider {

    private static final long serialVersionUID = 1L;


    public RgroupAttachmentMenuAction() {
    }

    public RgroupAttachmentMenuAction(SketchPanel panel) {
        super(panel);
    }

    @Override
    protected Action[] createActions(Object state) {
        MolAtom atom = (MolAtom) state;
        // one entry for each attachment point order of the atom's fragment
        int n = atom != null ? AtomActions.findFragmentFromAtom(atom).getMaxRgroupAttachmentPointOrder() : 0;
        Action[] result = new Action[n];
        for (int i = 0; i < n; i++) {
            result[i] = new RgroupAttachmentAction(getPanel(), atom, String.valueOf(i + 1), i + 1);
        }
        return result;
    }

    @Override
    protected Action[] updateActions(Action[] actions, Object state) {
        return createActions(state);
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
