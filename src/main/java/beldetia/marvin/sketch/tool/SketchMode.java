package beldetia.marvin.sketch.tool;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.sketch.EditorContext;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.hit.Hitable;
import beldetia.marvin.sketch.hit.PointedObject;
import beldetia.marvin.sketch.hit.SgroupPO;
import beldetia.marvin.sketch.hit.TargetCollector;
import beldetia.marvin.sketch.hit.target.DefaultDetectionTarget;
import beldetia.marvin.sketch.modules.AtomActions;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.sgroup.DataSgroup;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the sketcher tools (the sketch state machines). It keeps the editor and the owner panel,
 * finds the object under the pointer with the tool's hit collectors, and offers the editing steps
 * that several tools share: branching a new bond off an atom and opening the link of an S-group.
 */
public abstract class SketchMode implements EditorTool {

    private static final Logger LOG = LoggerFactory.getLogger(SketchMode.class);

    /** Screen distance (pixels) within which the pointer hits an object. */
    public static final double HIT_RADIUS = 6;

    protected final MolEditor editor;
    private ToolOwner owner;
    private EditorContext context;
    /** The object this tool found under the pointer at the last move. */
    private PointedObject lastPointed;

    protected SketchMode(MolEditor e, ToolOwner owner) {
        this.editor = e;
        this.owner = owner;
        this.context = e != null ? e.getContext() : null;
    }

    protected ToolOwner getOwner() {
        return owner;
    }

    protected EditorContext getContext() {
        return context;
    }

    /**
     * @return the collectors of the objects this tool can point to
     */
    protected TargetCollector[] getHitTargetCollectors() {
        return new TargetCollector[0];
    }

    public boolean canPointToAtom() {
        return false;
    }

    public boolean canPointToBond() {
        return false;
    }

    public boolean canPointToSgroup() {
        return false;
    }

    public boolean canPointToMObject() {
        return false;
    }

    @Override
    public void activate(ToolOwner owner, EditorContext context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void deactivate(ToolOwner owner) {
    }

    @Override
    public void release() {
        reset();
    }

    @Override
    public void reset() {
    }

    @Override
    public void setNotifiy() {
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isSelector() {
        return false;
    }

    @Override
    public boolean isRubber() {
        return false;
    }

    @Override
    public boolean isClipboardEnabled() {
        return true;
    }

    @Override
    public Molecule getMol() {
        return null;
    }

    @Override
    public Molecule getPiece() {
        return editor.getPiece();
    }

    @Override
    public void moveTo(DPoint3 o) {
    }

    @Override
    public int getMoveMode() {
        return 0;
    }

    @Override
    public boolean isCurrentFragmentRotationEnabled() {
        return false;
    }

    @Override
    public boolean isCurrentFragmentTranslationEnabled() {
        return false;
    }

    /**
     * The piece of the tool floats under the pointer only while the pointer is inside the canvas
     * and points to nothing.
     */
    @Override
    public boolean isFloatingObjectPainted() {
        return editor.getPiece() != null && editor.isMouseInside() && editor.getPointedObject() == null;
    }

    @Override
    public boolean isTemporaryObjectPaintingNeeded() {
        return false;
    }

    @Override
    public void paintTemporaryObject(Graphics2D g) {
    }

    @Override
    public int buttonDown(boolean dblClick, int modifiers, MouseEvent ev) {
        return 0;
    }

    @Override
    public int buttonUp(int modifiers, boolean doHist, MouseEvent ev) {
        return 0;
    }

    /**
     * Updates the pointed object.
     *
     * @return true if the pointed object changed
     */
    @Override
    public boolean pointerMove(int modifiers, MouseEvent ev) {
        PointedObject old = lastPointed;
        PointedObject po = getPointedObject(editor.getPainter().getTransformations());
        lastPointed = po;
        editor.setPointedObject(po);
        checkPointedObject(po);
        return po == null ? old != null : !po.equals(old);
    }

    /**
     * Called with the newly pointed object after each pointer move; a tool clears its feedback
     * here when nothing is pointed.
     *
     * @param pointedObject the pointed object, or null
     */
    public void checkPointedObject(PointedObject pointedObject) {
    }

    /**
     * Called when the modifier keys change.
     *
     * @param mod the new modifiers
     * @return 1 if the canvas needs repainting, 0 otherwise
     */
    public int modkeyChange(int mod) {
        return 0;
    }

    @Override
    public boolean pointerDrag(int modifiers, MouseEvent ev) {
        return false;
    }

    /**
     * Hit-tests the objects of the tool's collectors at the screen pointer position; the nearest
     * target within {@link #HIT_RADIUS} wins, atoms before bonds at equal distance because the
     * collectors list them first.
     */
    @Override
    public PointedObject getPointedObject(MolPainterTransformations transformations) {
        Point2D p = editor.getScreenPointerPos();
        if (p == null) {
            return null;
        }
        DefaultDetectionTarget target = new DefaultDetectionTarget(editor.getDocument(), transformations);
        for (TargetCollector c : getHitTargetCollectors()) {
            target.addCollector(c);
        }
        // shrinks the radius until only the nearest target still hits
        Hitable best = null;
        for (Hitable h : target.getHitableObjects()) {
            if (h.contains(p, HIT_RADIUS) && (best == null || !best.contains(p, HIT_RADIUS / 2) && h.contains(p, HIT_RADIUS / 2))) {
                best = h;
            }
        }
        return best != null ? best.getAsPointedObject() : null;
    }

    /**
     * Tells the listeners of the editor that a bond changed.
     */
    protected void fireBondChanged() {
        editor.fireMoleculeChanged("bond");
    }

    /**
     * Adds a new atom (see {@link #createBranchAtom()}) bonded to the given atom, where
     * {@link AtomActions#getNewAtomCoordinates} puts a new ligand.
     *
     * @param a the atom to branch from
     * @param c the canvas (unused by the placement)
     * @param type the type of the new bond
     * @param modifiers the modifiers of the mouse event
     * @return 2 (the structure changed)
     */
    protected int branch(MolAtom a, Component c, int type, int modifiers) {
        MoleculeGraph mol = a.getParent();
        if (mol == null) {
            return 0;
        }
        synchronized (mol.getLock()) {
            MolAtom n = createBranchAtom();
            DPoint3 p = new AtomActions(editor).getNewAtomCoordinates(a, type, 0);
            n.setXYZ(p.x, p.y, p.z);
            mol.add(n);
            mol.add(new MolBond(a, n, type));
        }
        editor.historize(true);
        return 2;
    }

    /**
     * @return the atom added by {@link #branch}: a carbon
     */
    protected MolAtom createBranchAtom() {
        return new MolAtom(6);
    }

    /**
     * Opens the link held by the pointed data S-group in the browser on a double click.
     *
     * @return true if a link was opened, so the click is used up
     */
    protected boolean tryOpenSgroupURL(boolean dblClick, int modifiers, PointedObject po) {
        if (!dblClick || !(po instanceof SgroupPO) || !(((SgroupPO) po).getSgroup() instanceof DataSgroup)) {
            return false;
        }
        String url = ((DataSgroup) ((SgroupPO) po).getSgroup()).getData();
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return false;
        }
        try {
            if (Desktop.isDesktopSupported()) {
                Desktop.getDesktop().browse(new URI(url));
                return true;
            }
        } catch (Exception ex) {
            LOG.warn("Cannot open {}", url, ex);
        }
        return false;
    }
}
