package beldetia.marvin.sketch.swing.actions.group;

import beldetia.marvin.sketch.command.RunnableSketchCommand;
import beldetia.marvin.sketch.command.sgroup.RemoveSgroupCommand;
import beldetia.marvin.sketch.hit.SgroupPO;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractSelectionAction;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.PopupActionProvider;
import beldetia.struc.Sgroup;

import javax.swing.Action;

/**
 * This action removes singled out Sgroups from the model.
 */
public class RemoveSGroupAction extends AbstractSelectionAction implements PopupActionProvider {

    /**
     * Empty constructor, must be followed by a setPanel() call if used.
     */
    public RemoveSGroupAction() {
    }

    /**
     * Creates an action using the panel passed in the parameter.
     * 
     * @param panel the panel for which this action is created
     */
    public RemoveSGroupAction(final SketchPanel panel) {
        super(panel);
        // Computes the initial enabled state now that the panel is set.
        stateChanged();
    }

    @Override
    protected void actionPerformed(Object selection) {
        // Safe cast only because isEnabledFor admits Sgroups alone.
        final SgroupPO pointer = new SgroupPO((Sgroup) selection);
        final RunnableSketchCommand cmd = new RemoveSgroupCommand(pointer);
        // Run through the panel so the removal goes through its command execution.
        getPanel().execute(cmd);
    }

    @Override
    protected Object getSelection() {
        return getSelectedSGroup();
    }

    @Override
    protected boolean isEnabledFor(Object o) {
        return o instanceof Sgroup;
    }

    @Override
    public Action createLocalInstance(Context context) {
        // Returns null instead of a disabled item when the popup context has no removable group,
        // so no menu entry is shown.
        Sgroup group = lookupSGroup(context);
        if (group != null) {
            Action result = createLocalInstance(group);
            if (result.isEnabled()) {
                return result;
            }
        }
        return null;
    }
}
