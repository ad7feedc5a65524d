package beldetia.marvin.sketch.swing.actions.atom;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractDynamicAction;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.PopupActionProvider;
import beldetia.struc.MolAtom;

import javax.swing.Action;

/**
 * The attachment point submenu of an R-group member atom: first, second, or both attachment points.
 */
public class RgroupAttachmentMenuAction extends AbstractDynamicAction implements PopupActionProvider {

    private static final long serialVersionUID = 1L;

    private static final String[] NAMES = { "First", "Second", "Both" };


    public RgroupAttachmentMenuAction() {
    }

    public RgroupAttachmentMenuAction(SketchPanel panel) {
        super(panel);
    }

    @Override
    protected Action[] createActions(Object state) {
        MolAtom atom = (MolAtom) state;
        Action[] result = new Action[NAMES.length];
        for (int i = 0; i < NAMES.length; i++) {
            result[i] = new RgroupAttachmentAction(getPanel(), atom, NAMES[i], i + 1);
        }
        return result;
    }

    @Override
    protected Action[] updateActions(Action[] actions, Object state) {
        for (Action a : actions) {
            ((RgroupAttachmentAction) a).setAtom((MolAtom) state);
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
