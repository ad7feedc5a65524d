package beldetia.marvin.sketch.swing.actions.group;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractSketchModeAction;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.marvin.sketch.tool.GroupSelectSM;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.PopupActionProvider;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * This action creates a bracket around the currently selected atoms.
 */
public class CreateSGroupAction extends AbstractSketchModeAction implements PopupActionProvider {

    /**
     * Empty constructor, must be followed by a setPanel() call if used.
     */
    public CreateSGroupAction() {
    }

    /**
     * Creates the new action using the panel reference passed in the parameter.
     * 
     * @param panel the panel for which this action is created
     */
    public CreateSGroupAction(final SketchPanel panel) {
        super(panel);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // With atoms already selected the dialog opens at once; otherwise the action enters a
        // group selection mode and the dialog comes after selecting.
        if (getEditor().hasSelection()) {
            getPanel().showCreateGroupDialog(10);
        } else {
            super.actionPerformed(e);
        }
    }

    @Override
    protected EditorTool createSketchMode() {
        // The same group type argument of 10 is passed as in the direct dialog path, so both
        // routes create the same kind of group.
        return new GroupSelectSM(getEditor(), getPanel(), getPanel().createGroupCreationDialog("selection", 10));
    }

    @Override
    public Action createLocalInstance(Context context) {
        // The popup copy delegates back to this action and is enabled only while the editor has a
        // selection.
        Action result = new Stub();
        result.setEnabled(getEditor().hasSelection());
        return result;
    }

    private class Stub extends AbstractAction {
        Stub() {
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            CreateSGroupAction.this.actionPerformed(e);
        }
    }
}
