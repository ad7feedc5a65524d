package beldetia.marvin.sketch.swing.actions.object;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractSelectionAction;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.PopupActionProvider;
import beldetia.struc.MObject;
import beldetia.struc.MolBond;

import javax.swing.Action;

/**
 * The action transposes the object selected below the top-most object(s) in
 * the Z-order.
 * 
 */
public class MoveObjectToBackAction extends AbstractSelectionAction implements PopupActionProvider {

    /**
     * Empty constructor, must be followed by a setPanel() call if used.
     */
    public MoveObjectToBackAction() {
    }

    /**
     * Creates a new action with the specified panel reference.
     * 
     * @param panel the panel for which this action is created
     */
    public MoveObjectToBackAction(final SketchPanel panel) {
        super(panel);
        // Computes the initial enabled state once the panel is set.
        stateChanged();
    }

    @Override
    protected void actionPerformed(Object selection) {
        if (selection instanceof MObject) {
            getPanel().moveObjectToBack((MObject) selection);
        } else if (selection instanceof MolBond) {
            MolBond bond = (MolBond) selection;
            // Argument 1 sends the bond behind at a crossing; 0 in the front action brings it
            // forward. Nothing happens when the rearrangement is not possible.
            if (getEditor().canArrangeCrossingBond(bond, 1)) {
                getEditor().arrangeCrossingBond(bond, 1);
            }
        }
    }

    @Override
    protected Object getSelection() {
        // An MObject selection takes precedence over a selected bond.
        if (getSelectedMObject() != null) {
            return getSelectedMObject();
        }
        return getSelectedBond();
    }

    @Override
    protected boolean isEnabledFor(Object o) {
        // Bonds qualify only in 2D, where crossing order is meaningful; && binds tighter than ||.
        return o instanceof MObject ||
               o instanceof MolBond && getEditor().getMolDim() == 2;
    }

    @Override
    public Action createLocalInstance(Context context) {
        // Prefer an object under the popup point, falling back to a bond; null means no menu
        // entry.
        Object result = lookupContainedMObject(context);
        if (result == null) {
            result = lookupBond(context);
        }
        return (result != null) ? createLocalInstance(result) : null;
    }
}
