package beldetia.marvin.sketch.tool;

import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.tool.selection.RectangleSelectHelper;

/**
 * Selection tool whose drag selects what lies in the rectangle dragged with the pointer.
 */
public class RectangleSelectSM extends AbstractSelectSM {

    public RectangleSelectSM(MolEditor e, ToolOwner owner) {
        super(e, owner, new RectangleSelectHelper(e, null));
    }
}
