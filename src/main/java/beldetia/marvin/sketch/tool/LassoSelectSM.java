package beldetia.marvin.sketch.tool;

import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.tool.selection.LassoSelectHelper;

/**
 * Selection tool whose drag selects what lies in a free-hand outline drawn with the pointer.
 */
public class LassoSelectSM extends AbstractSelectSM {

    public LassoSelectSM(MolEditor e, ToolOwner owner) {
        super(e, owner, new LassoSelectHelper(e, null));
    }
}
