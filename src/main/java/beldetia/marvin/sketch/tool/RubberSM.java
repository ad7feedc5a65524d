package beldetia.marvin.sketch.tool;

import beldetia.marvin.sketch.EditorContext;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.command.graphical.arrow.RemoveArrowCommand;
import beldetia.marvin.sketch.hit.AtomPO;
import beldetia.marvin.sketch.hit.BondPO;
import beldetia.marvin.sketch.hit.MObjectPO;
import beldetia.marvin.sketch.hit.PointedObject;
import beldetia.marvin.sketch.hit.TargetCollector;
import beldetia.marvin.sketch.hit.collector.Collectors;
import beldetia.struc.MObject;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.graphics.MRArrow;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseEvent;

/**
 * The eraser: a click removes the pointed atom (with its bonds), bond or graphical object. When
 * the editor is set so, removing a bond also removes the atoms it leaves without bonds. A reaction
 * arrow is removed by its command, which also takes it out of the reaction.
 */
public class RubberSM extends SketchMode {

    private final Component cursorOwner;
    private Cursor savedCursor;

    /**
     * @param e the editor
     * @param owner the panel of the tool
     * @param cursorOwner the component that shows the eraser cursor, or null
     */
    public RubberSM(MolEditor e, ToolOwner owner, Component cursorOwner) {
        super(e, owner);
        this.cursorOwner = cursorOwner;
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
    public boolean isRubber() {
        return true;
    }

    @Override
    public boolean containedObjectEquals(EditorTool o) {
        return o instanceof RubberSM;
    }

    @Override
    public void activate(ToolOwner owner, EditorContext context) {
        super.activate(owner, context);
        if (cursorOwner != null) {
            savedCursor = cursorOwner.getCursor();
            cursorOwner.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        }
    }

    @Override
    public void deactivate(ToolOwner owner) {
        if (cursorOwner != null) {
            cursorOwner.setCursor(savedCursor);
        }
        super.deactivate(owner);
    }

    @Override
    public int buttonUp(int modifiers, boolean doHist, MouseEvent ev) {
        PointedObject po = editor.getPointedObject();
        boolean removed = false;
        MRArrow arrow = null;
        synchronized (editor.getMol().getLock()) {
            if (po instanceof AtomPO) {
                MolAtom a = ((AtomPO) po).getAtom();
                MoleculeGraph parent = a.getParent();
                if (parent != null) {
                    parent.removeAtom(a);
                    removed = true;
                }
            } else if (po instanceof BondPO) {
                MolBond b = ((BondPO) po).getBond();
                MoleculeGraph parent = b.getParent();
                if (parent != null) {
                    parent.removeBond(b);
                    if (editor.isDeleteRemovesTerminalAtoms()) {
                        for (MolAtom a : new MolAtom[]{b.getAtom1(), b.getAtom2()}) {
                            if (a.getBondCount() == 0 && a.getParent() != null) {
                                a.getParent().removeAtom(a);
                            }
                        }
                    }
                    removed = true;
                }
            } else if (po instanceof MObjectPO) {
                MObject o = ((MObjectPO) po).getMObject();
                if (o instanceof MRArrow) {
                    arrow = (MRArrow) o;
                } else {
                    editor.getDocument().removeObject(o);
                    removed = true;
                }
            }
        }
        if (arrow != null) {
            // the command records the removal in the history
            new RemoveArrowCommand(arrow, false).execute(editor.getContext());
            editor.setPointedObject(null);
            return 1;
        }
        if (!removed) {
            return 0;
        }
        editor.setPointedObject(null);
        if (doHist) {
            editor.historize(true);
        }
        return 1;
    }
}
