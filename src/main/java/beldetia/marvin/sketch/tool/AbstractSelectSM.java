package beldetia.marvin.sketch.tool;

import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.hit.AtomPO;
import beldetia.marvin.sketch.hit.BondPO;
import beldetia.marvin.sketch.hit.MObjectPO;
import beldetia.marvin.sketch.hit.PointedObject;
import beldetia.marvin.sketch.hit.TargetCollector;
import beldetia.marvin.sketch.hit.collector.Collectors;
import beldetia.marvin.sketch.tool.selection.SelectHelper;
import beldetia.struc.MObject;
import beldetia.struc.MolBond;

import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

/**
 * Base of the selection tools. A click selects the pointed atom, bond or graphical object; a drag
 * from empty space selects what its shape (given by the helper of the subclass) covers. Shift adds
 * to the selection instead of replacing it.
 */
public abstract class AbstractSelectSM extends SketchMode {

    private final SelectHelper<?> helper;

    protected AbstractSelectSM(MolEditor e, ToolOwner owner, SelectHelper<?> helper) {
        super(e, owner);
        this.helper = helper;
    }

    @Override
    protected TargetCollector[] getHitTargetCollectors() {
        return new TargetCollector[]{Collectors.atomCollector(), Collectors.bondCollector(),
            Collectors.mObjectCollector()};
    }

    @Override
    public boolean canPointToAtom() {
        return true;
    }

    @Override
    public boolean canPointToBond() {
        return true;
    }

    @Override
    public boolean canPointToMObject() {
        return true;
    }

    @Override
    public boolean isSelector() {
        return true;
    }

    @Override
    public boolean containedObjectEquals(EditorTool o) {
        return o != null && o.getClass() == getClass();
    }

    @Override
    public void reset() {
        super.reset();
        helper.reset();
    }

    @Override
    public int buttonDown(boolean dblClick, int modifiers, MouseEvent ev) {
        if ((modifiers & InputEvent.SHIFT_MASK) == 0) {
            editor.unselect();
        }
        PointedObject po = editor.getPointedObject();
        if (po == null) {
            helper.beginSelection();
            return 0;
        }
        if (po instanceof AtomPO) {
            editor.select(((AtomPO) po).getAtom());
        } else if (po instanceof BondPO) {
            MolBond b = ((BondPO) po).getBond();
            editor.select(b.getAtom1());
            editor.select(b.getAtom2());
            editor.getSelectionDoc().getMainMoleculeGraph().add(b);
        } else if (po instanceof MObjectPO) {
            MObject o = ((MObjectPO) po).getMObject();
            o.setSelected(true);
            if (!editor.getSelectionDoc().contains(o)) {
                editor.getSelectionDoc().addObject(o);
            }
        }
        editor.rationalizeSelection();
        editor.invokeSelectionChangedEvent();
        return 0;
    }

    @Override
    public boolean pointerDrag(int modifiers, MouseEvent ev) {
        if (!helper.isSelecting()) {
            return false;
        }
        helper.doSelection();
        return true;
    }

    @Override
    public int buttonUp(int modifiers, boolean doHist, MouseEvent ev) {
        if (helper.isSelecting()) {
            helper.endSelection();
            editor.invokeSelectionChangedEvent();
        }
        return 0;
    }

    @Override
    public boolean isTemporaryObjectPaintingNeeded() {
        return helper.isSelecting();
    }

    @Override
    public void paintTemporaryObject(Graphics2D g) {
        helper.paintTemporaries(g);
    }
}
