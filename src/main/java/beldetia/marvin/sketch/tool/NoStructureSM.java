package beldetia.marvin.sketch.tool;

import beldetia.marvin.sketch.MolEditor;
import beldetia.struc.DPoint3;
import beldetia.struc.NoStructure;

import java.awt.event.MouseEvent;

/**
 * Places a "No Structure" label where the user clicks.
 */
public class NoStructureSM extends SketchMode {

    public NoStructureSM(MolEditor e, ToolOwner owner) {
        super(e, owner);
    }

    @Override
    public int buttonUp(int modifiers, boolean doHist, MouseEvent ev) {
        if (editor.isMoveModePersistent() || editor.getPointedObject() != null) {
            return 0;
        }
        NoStructure.createInDocumentAt(new DPoint3(editor.getPointerPos()), editor.getDocument());
        if (doHist) {
            editor.historize(true);
        }
        return 2;
    }

    @Override
    public boolean containedObjectEquals(EditorTool o) {
        return o instanceof NoStructureSM;
    }
}
