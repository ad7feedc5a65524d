package beldetia.marvin.sketch.tool;

import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.swing.modules.sgroup.GroupCreationDialog;
import beldetia.marvin.sketch.tool.selection.RectangleSelectHelper;

/**
 * Selection tool that creates a group of the selection: after a rectangle selection of atoms the
 * group creation dialog opens.
 */
public class GroupSelectSM extends AbstractSelectSM {

    public GroupSelectSM(MolEditor e, ToolOwner owner, GroupCreationDialog dialog) {
        super(e, owner, new RectangleSelectHelper(e, dialog));
    }
}
