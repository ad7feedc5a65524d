package beldetia.marvin.sketch.tool;

import beldetia.marvin.sketch.MolEditor;
import beldetia.struc.MolAtom;

import java.awt.event.MouseEvent;

/**
 * Takes over the gesture that starts on the charge label of an atom, so the press does not reach
 * the current tool (it would draw on the atom), and gives the canvas back to that tool when the
 * button is released.
 */
public class ChargeSketchMode extends SketchMode {

    private final EditorTool previousTool;
    private final MolAtom atom;

    public ChargeSketchMode(MolEditor e, ToolOwner owner, EditorTool previousTool, Object atom) {
        super(e, owner);
        this.previousTool = previousTool;
        this.atom = (MolAtom) atom;
    }

    public MolAtom getAtom() {
        return atom;
    }

    public EditorTool getPreviousTool() {
        return previousTool;
    }

    @Override
    public int buttonUp(int modifiers, boolean doHist, MouseEvent ev) {
        if (getOwner() != null && previousTool != null) {
            getOwner().setTool(previousTool, false, false);
        }
        return 0;
    }

    @Override
    public boolean containedObjectEquals(EditorTool o) {
        return o instanceof ChargeSketchMode && ((ChargeSketchMode) o).atom == atom;
    }
}
