package beldetia.marvin.sketch;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.sketch.edit.InverseSelection;
import beldetia.marvin.sketch.hit.AtomPO;
import beldetia.marvin.sketch.hit.BondPO;
import beldetia.marvin.sketch.hit.MObjectPO;
import beldetia.marvin.sketch.hit.PointedObject;
import beldetia.marvin.sketch.hit.SgroupPO;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MSelectionDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.PageSettings;
import beldetia.struc.PeriodicSystem;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.graphics.MChemicalStruct;
import beldetia.struc.graphics.MTextBox;
import beldetia.struc.sgroup.DataSgroup;
import beldetia.struc.util.moleculeutil.BondCrossingUtil;

import com.beldetia.marvin.editor.molecule.fusion.MolJoin;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The editing engine of the sketcher. It holds the edited document, the painter that maps it to
 * the screen, the current tool, the pointer and the object under it, the piece a tool places,
 * the selection and the undo history. The panel feeds it the pointer positions and hands the
 * mouse gestures to the current tool, which edits the document through this editor.
 */
public class MolEditor {

    /** Set by the panel when a gesture moved the current fragment. */
    public boolean curfragMoved;
    /** The flags of the last bond tool, used when a bond is drawn from the keyboard. */
    public int lastBondFlags = MolBond.SINGLE;
    /** The query string of the last query bond tool, or null. */
    public String lastQueryBondString;
    /** True while a bond is being drawn. */
    public boolean bondDrawMode;

    private final EditorContext context;
    private final InputState inputState = new InputState();
    private MolPainter painter;
    private MDocument document;
    private EditorTool tool;
    private History history = new History();
    private EditorListener listener;

    private Point2D screenPointerPos;
    private PointedObject pointedObject;
    private boolean mouseInside;
    private int modifiers;

    private Molecule piece;
    private Molecule atomBranchPiece;
    private Molecule showMolecule;
    private MDocument curfrag;
    private MDocument curfragJoin;
    private MolBond pntbond;
    private MoleculeGraph flyingBondMol;
    private MolAtom jointAtom;
    private MObject focus;

    private int moveMode;
    private boolean moveModePersistent;
    private int rotationMode3D;
    private boolean actualRotate3dPhiXY;

    private boolean documentEdited;
    private boolean changed;
    private boolean historizeEnabled = true;
    private boolean reactionSupported = true;
    private boolean bondDraggedAlong = true;
    private boolean deleteRemovesTerminalAtoms = true;
    private boolean sketchApplication;
    private boolean probablyDotNetApplication;
    private double stickdst = 0.3;
    private double mergedst = 0.1;
    private double bondSpacing;

    private Set<Integer> allowedElements;
    private Set<String> allowedExtraBonds;
    private Set<String> allowedQueryAtoms;
    private boolean anyAtomAllowed = true;
    private Set<String> allowedAtomStrings;
    private boolean specialNodesEnabled = true;

    private DPoint3[] selectionHPoints = new DPoint3[0];
    private final MSelectionDocument selectionDoc = new MSelectionDocument();

    /**
     * Creates an editor with an empty document.
     *
     * @param painter the painter that maps the document to the screen
     */
    public MolEditor(MolPainter painter) {
        this.painter = painter;
        this.context = new EditorContext(this);
        this.document = new MDocument(new Molecule());
        this.curfrag = new MDocument(new Molecule());
        history.historize(document);
    }

    public EditorContext getContext() {
        return context;
    }

    public MolPainter getPainter() {
        return painter;
    }

    public void setPainter(MolPainter painter) {
        this.painter = painter;
    }

    public InputState getInputState() {
        return inputState;
    }

    public void setEditorListener(EditorListener l) {
        listener = l;
    }

    public boolean isSketchApplication() {
        return sketchApplication;
    }

    public void setSketchApplication(boolean b) {
        sketchApplication = b;
    }

    /**
     * @return true if the editor runs inside a .NET host (found by the host's system property)
     */
    public boolean isProbablyDotNetApplication() {
        return probablyDotNetApplication;
    }

    public void setProbablyDotNetApplication(boolean b) {
        probablyDotNetApplication = b;
    }

    // ---------------------------------------------------------------- document

    public MDocument getDocument() {
        return document;
    }

    /**
     * @return the main molecule of the document
     */
    public Molecule getMol() {
        MoleculeGraph g = document.getMainMoleculeGraph();
        return g instanceof Molecule ? (Molecule) g : null;
    }

    /**
     * Replaces the edited molecule. The history starts again from the new molecule.
     *
     * @param m the new molecule; null means an empty one
     * @param preHistorize run after the molecule is set and before it is recorded, or null
     */
    public void setMol(Molecule m, Runnable preHistorize) {
        Molecule old = getMol();
        if (m == null) {
            m = new Molecule();
        }
        MDocument doc = m.getDocument();
        unselect();
        document = doc != null ? doc : new MDocument(m);
        pointedObject = null;
        clearCurrentFragment();
        if (preHistorize != null) {
            preHistorize.run();
        }
        history.clear();
        history.historize(document);
        changed = false;
        if (listener != null) {
            listener.moleculeChanged(old, m);
        }
    }

    /**
     * @return true if the document holds no atoms and no graphical objects
     */
    public boolean isEmpty() {
        return document.isEmpty();
    }

    /**
     * @return the dimension of the edited molecule (0, 2 or 3)
     */
    public int getMolDim() {
        Molecule m = getMol();
        return m != null ? m.getDim() : 2;
    }

    /**
     * @return the graphical objects of the document
     */
    public MObject[] getMObjects() {
        List<MObject> l = new ArrayList<>();
        for (int i = 0; i < document.getObjectCount(); i++) {
            l.add(document.getObject(i));
        }
        return l.toArray(new MObject[0]);
    }

    /**
     * @return the selected graphical objects of the document
     */
    public MObject[] getSelectedMObjects() {
        List<MObject> l = new ArrayList<>();
        for (MObject o : selectionDoc.getAllObjects()) {
            if (!(o instanceof MChemicalStruct)) {
                l.add(o);
            }
        }
        return l.toArray(new MObject[0]);
    }

    /**
     * @return the focused text box, or null
     */
    public MTextBox getFocusedMTextBox() {
        return focus instanceof MTextBox ? (MTextBox) focus : null;
    }

    /**
     * @param o the graphical object that gets the keyboard focus, or null
     */
    public void setFocus(MObject o) {
        focus = o;
    }

    /**
     * Sets the name of the molecule from its document's name property when it has none.
     *
     * @param m the molecule
     */
    public void updateName(Molecule m) {
        if (m != null && m.getName() == null) {
            m.setName("");
        }
    }

    // ---------------------------------------------------------------- edited state and listeners

    public boolean isDocumentEdited() {
        return documentEdited;
    }

    public void setDocumentEdited() {
        documentEdited = true;
    }

    public void resetDocumentEdited() {
        documentEdited = false;
    }

    /**
     * @return true if the molecule changed since it was set
     */
    public boolean hasChanged() {
        return changed;
    }

    public void fireMoleculeChanged(String property) {
        fireMoleculeChanged(property, getMol());
    }

    public void fireMoleculeChanged(String property, Molecule m) {
        if (listener != null) {
            listener.moleculeChanged(property, m);
        }
    }

    /**
     * Tells the listener the selection state: "atoms", "objects", "atoms+objects" or "none".
     */
    public void invokeSelectionChangedEvent() {
        if (listener == null) {
            return;
        }
        boolean atoms = getSelectionDoc().getMainMoleculeGraph().getAtomCount() > 0;
        boolean objects = getSelectedMObjects().length > 0;
        String state = atoms && objects ? "atoms+objects" : atoms ? "atoms" : objects ? "objects" : "none";
        listener.selectionChanged(state, atoms || objects);
    }

    /**
     * Tells the listener that an R-group definition was created.
     */
    public void fireRgroupCreated() {
        if (listener != null) {
            listener.rgroupCreated();
        }
    }

    // ---------------------------------------------------------------- history

    public void setHistory(History h) {
        history = h;
    }

    /**
     * Records the document in the history.
     *
     * @param molChanged true if the molecule changed (the listener hears "mol" and the document
     *        counts as edited), false for a view or selection change
     */
    public void historize(boolean molChanged) {
        if (historizeEnabled) {
            history.historize(document);
        }
        if (molChanged) {
            changed = true;
            documentEdited = true;
            fireMoleculeChanged("mol");
        }
    }

    /**
     * Records the document after a zoom; the given fragments are the ones brought into view.
     */
    public void historizeAfterZoom(boolean molChanged, MoleculeGraph[] fragments) {
        historize(molChanged);
    }

    /**
     * Records the scale in the document and the document in the history.
     */
    public void saveScaleToHistory(double scale) {
        document.storeTemporayObject("scale", scale);
        historize(false);
    }

    /**
     * @return whether history was enabled before, so callers can restore it
     */
    public boolean setHistorizeEnabled(boolean b) {
        boolean old = historizeEnabled;
        historizeEnabled = b;
        return old;
    }

    public void addHistoryListener(PropertyChangeListener l) {
        history.addPropertyChangeListener(l);
    }

    /**
     * Drops the newest history entry so the next record replaces it.
     */
    public void backInHistory() {
        history.back();
    }

    public void clearHistory() {
        history.clear();
        history.historize(document);
    }

    public boolean isUndoEnabled() {
        return history.isUndoEnabled();
    }

    public boolean isRedoEnabled() {
        return history.isRedoEnabled();
    }

    /**
     * @return the number of undo steps kept
     */
    public int getUndo() {
        return history.getMaxUndo();
    }

    public void setUndo(int n) {
        history.setMaxUndo(n);
    }

    /**
     * Restores the previous state of the document.
     *
     * @return true if there was a state to restore
     */
    public boolean undo() {
        return restore(history.undo());
    }

    /**
     * Restores the state undone last.
     *
     * @return true if there was a state to restore
     */
    public boolean redo() {
        return restore(history.redo());
    }

    private boolean restore(MDocument doc) {
        if (doc == null) {
            return false;
        }
        Molecule old = getMol();
        unselect();
        document = doc;
        pointedObject = null;
        clearCurrentFragment();
        changed = true;
        documentEdited = true;
        if (listener != null) {
            listener.moleculeChanged(old, getMol());
        }
        return true;
    }

    // ---------------------------------------------------------------- tool and piece

    public void setTool(EditorTool tool) {
        this.tool = tool;
    }

    public EditorTool getTool() {
        return tool;
    }

    /**
     * @return the piece the current tool places (a copy of its molecule), or null
     */
    public Molecule getPiece() {
        return piece;
    }

    /**
     * @param piece the piece to place, moved along with the pointer
     * @param original the tool's own molecule the piece was copied from (not kept)
     */
    public void setPiece0(Molecule piece, Molecule original) {
        this.piece = piece;
        if (piece != null) {
            piece.moveTo(getPointerPos());
        }
    }

    /**
     * Places a copy of the piece at the pointer into the main molecule and records the change. The
     * copy is joined to the molecule: where its atoms come within the stick distance of atoms of
     * the molecule they become those atoms.
     *
     * @return the placed copy, or null if there is no piece
     */
    public Molecule putPiece() {
        if (piece == null || piece.isEmpty()) {
            return null;
        }
        Molecule copy = piece.cloneMoleculeWithDocument();
        copy.moveTo(getPointerPos());
        Molecule mol = getMol();
        synchronized (mol.getLock()) {
            if (mol.getDim() == 0 && mol.getAtomCount() == 0) {
                mol.setDim(2);
            }
            MolJoin join = MolJoin.builder().setHostMolecule(mol).setGuestMolecule(copy).setStickDistance(stickdst)
                    .setMergeDistance(mergedst).setRotationCenter(null)
                    .setViewTranformation(painter.getTransformations().getViewTransform()).setOptions(0)
                    .createMolJoin();
            if (join.getPrimaryJoinPoints() != null) {
                // the join merges touching atoms of a piece already placed (it places a free one)
                mol.fuse(copy);
            }
            join.join(copy, 0);
        }
        historize(true);
        return copy;
    }

    public Molecule getAtomBranchPiece() {
        return atomBranchPiece;
    }

    public void setAtomBranchPiece(Molecule m) {
        atomBranchPiece = m;
    }

    /**
     * Forgets the molecule shown as the preview of a tool.
     */
    public void clearShowMolecule() {
        showMolecule = null;
    }

    public MDocument getCurfrag() {
        return curfrag;
    }

    public void setCurfrag(MDocument d) {
        curfrag = d != null ? d : new MDocument(new Molecule());
    }

    /**
     * Empties the current fragment.
     */
    public void clearCurfrag() {
        curfrag = new MDocument(new Molecule());
    }

    /**
     * Empties the current fragment and the temporary objects of a drawing in progress.
     */
    public void clearCurrentFragment() {
        clearCurfrag();
        curfragJoin = null;
        pntbond = null;
        flyingBondMol = null;
        jointAtom = null;
        bondDrawMode = false;
    }

    public void setCurfragJoin(MDocument d) {
        curfragJoin = d;
    }

    public void setPntbond(MolBond b) {
        pntbond = b;
    }

    public MoleculeGraph getFlyingBondMol() {
        return flyingBondMol;
    }

    public void setFlyingBondMol(MoleculeGraph m) {
        flyingBondMol = m;
    }

    public MolAtom getJointAtom() {
        return jointAtom;
    }

    // ---------------------------------------------------------------- pointer

    /**
     * @return the pointer position in molecule coordinates
     */
    public DPoint3 getPointerPos() {
        return inputState.getPointerLocation();
    }

    /**
     * @param p the pointer position in molecule coordinates
     * @return true if the position changed
     */
    public boolean setPointerPos(DPoint3 p) {
        DPoint3 old = new DPoint3(getPointerPos());
        inputState.setPointerLocation(p);
        screenPointerPos = painter.getTransformations().transform(p);
        if (tool != null) {
            // the object under the pointer, for the tools that do not look it up themselves
            pointedObject = tool.getPointedObject(painter.getTransformations());
        }
        if (piece != null) {
            piece.moveTo(p);
        }
        if (atomBranchPiece != null) {
            atomBranchPiece.moveTo(p);
        }
        return old.x != p.x || old.y != p.y || old.z != p.z;
    }

    /**
     * @return the pointer position on the screen, or null before the first pointer event
     */
    public Point2D getScreenPointerPos() {
        return screenPointerPos;
    }

    public PointedObject getPointedObject() {
        return pointedObject;
    }

    public void setPointedObject(PointedObject po) {
        pointedObject = po;
    }

    /**
     * @return the pointed atom, or null
     */
    public AtomPO getAtomPO() {
        return pointedObject instanceof AtomPO ? (AtomPO) pointedObject : null;
    }

    /**
     * @return the structure object under the pointer (atom, bond, S-group, graphical object), or
     *         null
     */
    public Object getObjectAtPointer() {
        return pointedObject != null ? pointedObject.getContainedObject() : null;
    }

    /**
     * @return the pointed object the popup menu is built for
     */
    public PointedObject getObjectForPopup() {
        return pointedObject;
    }

    /**
     * @return the pointed object the menu actions work on
     */
    public PointedObject getObjectForMenu() {
        return pointedObject;
    }

    /**
     * @return the pointed S-group, or the S-group of the pointed atom, or null
     */
    public SgroupPO getSgroupPOForMenu() {
        if (pointedObject instanceof SgroupPO) {
            return (SgroupPO) pointedObject;
        }
        if (pointedObject instanceof AtomPO) {
            MolAtom a = ((AtomPO) pointedObject).getAtom();
            Molecule m = getMol();
            if (m != null) {
                for (int i = 0; i < m.getSgroupCount(); i++) {
                    Sgroup sg = m.getSgroup(i);
                    if (sg.hasAtom(a)) {
                        return new SgroupPO(sg);
                    }
                }
            }
        }
        return null;
    }

    /**
     * @return the selected data S-group: the one whose atoms are all selected, or null
     */
    public DataSgroup getSelectedDataSgroup() {
        Molecule m = getMol();
        if (m == null) {
            return null;
        }
        for (int i = 0; i < m.getSgroupCount(); i++) {
            Sgroup sg = m.getSgroup(i);
            if (sg instanceof DataSgroup && sg.getAtomCount() > 0) {
                boolean all = true;
                for (int j = 0; j < sg.getAtomCount(); j++) {
                    all &= selection().contains(sg.getAtom(j));
                }
                if (all) {
                    return (DataSgroup) sg;
                }
            }
        }
        return null;
    }

    /**
     * Tells the editor that the pointer entered (true) or left (false) the canvas.
     */
    public void pointerEnterExit(boolean inside) {
        mouseInside = inside;
        if (!inside) {
            pointedObject = null;
        }
    }

    public boolean isMouseInside() {
        return mouseInside;
    }

    public boolean isDragged() {
        return inputState.isDragged();
    }

    public void setDragged(boolean b) {
        inputState.setDragged(b);
    }

    public int getModifiers() {
        return modifiers;
    }

    public void setModifiers(int m) {
        modifiers = m;
    }

    /**
     * @return the distance (molecule units) within which a new bond end sticks to an atom
     */
    public double getStickdst() {
        return stickdst;
    }

    /**
     * @return the distance (molecule units) within which placed atoms merge with existing ones
     */
    public double getMergedst() {
        return mergedst;
    }

    // ---------------------------------------------------------------- move and view modes

    /**
     * @param mode 0 for no move, 1 translation, 2 rotation, 3 3D rotation
     * @param persistent true if the mode stays on until it is switched off
     */
    public void setMoveMode(int mode, boolean persistent) {
        moveMode = mode;
        moveModePersistent = mode != 0 && persistent;
    }

    public int getMoveMode() {
        return moveMode;
    }

    public boolean isMoveModePersistent() {
        return moveModePersistent;
    }

    public int get3DRotationMode() {
        return rotationMode3D;
    }

    /**
     * @param mode the 3D rotation mode (0 off, 1 free, 2 group, 3 fragment, 4 bond, 5 axis)
     * @param on true to turn the mode on, false to turn rotation off
     */
    public void set3DRotationMode(int mode, boolean on) {
        rotationMode3D = on ? mode : 0;
    }

    public void setActualRotate3dPhiX_Y(boolean b) {
        actualRotate3dPhiXY = b;
    }

    /**
     * Finds the axis of a 3D rotation from the selection: a selected bond gives its own axis.
     *
     * @return the number of selected bonds that define the axis, or -1 when the user must choose
     */
    public int setRotationAxisPoint() {
        SelectionMolecule sel = selection();
        if (sel.getBondCount() == 1) {
            jointAtom = sel.getBond(0).getAtom1();
            return 1;
        }
        return -1;
    }

    /**
     * @return true if the view shows the molecule in 3D (a painter rotated out of the plane or a 3D molecule)
     */
    public boolean isTransform3D() {
        return getMolDim() == 3 || painter.getTransformations().getViewTransform() != null
                && painter.getTransformations().getViewTransform().is3d();
    }

    /**
     * @return true if the selection can be rotated or scaled in the plane
     */
    public boolean canTransformStructure() {
        return selection().getAtomCount() > 1 || getSelectedMObjects().length > 0;
    }

    /**
     * @return true if the selection can be rotated in 3D
     */
    public boolean can3DRotateStructure() {
        return selection().getAtomCount() > 1;
    }

    // ---------------------------------------------------------------- selection

    private SelectionMolecule selection() {
        return (SelectionMolecule) selectionDoc.getMainMoleculeGraph();
    }

    /**
     * @return the selection: its main structure holds the selected atoms and bonds (the
     *         document's own), its other objects the selected graphical objects
     */
    public MSelectionDocument getSelectionDoc() {
        return selectionDoc;
    }

    /**
     * @return a copy of the selected part of the molecule, or of the whole molecule when nothing is
     *         selected
     */
    public Molecule getMolSelection() {
        Molecule mol = getMol();
        if (!hasSelection()) {
            return mol.cloneMoleculeWithDocument();
        }
        SelectionMolecule sel = selection();
        Molecule copy = mol.clone();
        for (int i = copy.getAtomCount() - 1; i >= 0; i--) {
            if (!sel.contains(mol.getAtom(i))) {
                copy.removeAtom(i);
            }
        }
        new MDocument(copy);
        return copy;
    }

    public boolean hasSelection() {
        return selection().getAtomCount() > 0 || getSelectedMObjects().length > 0;
    }

    /**
     * Adds an atom to the selection.
     */
    public void select(MolAtom a) {
        a.setSelected(true);
        selection().add(a);
    }

    /**
     * Adds to the selection the bonds of the document whose atoms are both selected.
     */
    private void selectBondsOfSelectedAtoms() {
        SelectionMolecule sel = selection();
        MoleculeGraph mol = document.getMainMoleculeGraph().getGraphUnion();
        for (int i = 0; i < mol.getBondCount(); i++) {
            MolBond b = mol.getBond(i);
            if (sel.contains(b.getAtom1()) && sel.contains(b.getAtom2())) {
                sel.add(b);
            }
        }
    }

    /**
     * Selects every atom and graphical object.
     */
    public void selectAll() {
        MoleculeGraph mol = document.getMainMoleculeGraph().getGraphUnion();
        for (int i = 0; i < mol.getAtomCount(); i++) {
            select(mol.getAtom(i));
        }
        selectBondsOfSelectedAtoms();
        for (MObject o : getMObjects()) {
            if (!(o instanceof MChemicalStruct)) {
                o.setSelected(true);
                if (!selectionDoc.contains(o)) {
                    selectionDoc.addObject(o);
                }
            }
        }
        invokeSelectionChangedEvent();
    }

    /**
     * Empties the selection.
     */
    public void unselect() {
        SelectionMolecule sel = selection();
        for (int i = 0; i < sel.getAtomCount(); i++) {
            sel.getAtom(i).setSelected(false);
        }
        document.selectAllObjects(false);
        selectionDoc.clear();
        selectionHPoints = new DPoint3[0];
    }

    /**
     * Selects what was not selected and unselects the rest.
     */
    public void inverseSelection() {
        new InverseSelection(document, selectionDoc).invoke();
        // the inversion swaps the membership of the atoms; their flags and bonds follow it
        SelectionMolecule sel = selection();
        MoleculeGraph mol = document.getMainMoleculeGraph().getGraphUnion();
        List<MolAtom> atoms = new ArrayList<>();
        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom a = mol.getAtom(i);
            a.setSelected(sel.contains(a));
            if (a.isSelected()) {
                atoms.add(a);
            }
        }
        sel.clear();
        for (MolAtom a : atoms) {
            sel.add(a);
        }
        selectBondsOfSelectedAtoms();
        invokeSelectionChangedEvent();
    }

    /**
     * Extends a partial selection of an S-group's atoms to all of them, since a part of an
     * S-group cannot be edited alone.
     */
    public void rationalizeSelection() {
        Molecule m = getMol();
        if (m == null) {
            return;
        }
        SelectionMolecule sel = selection();
        for (int i = 0; i < m.getSgroupCount(); i++) {
            Sgroup sg = m.getSgroup(i);
            boolean any = false;
            for (int j = 0; j < sg.getAtomCount(); j++) {
                any |= sel.contains(sg.getAtom(j));
            }
            if (any) {
                for (int j = 0; j < sg.getAtomCount(); j++) {
                    select(sg.getAtom(j));
                }
            }
        }
        selectBondsOfSelectedAtoms();
    }

    /**
     * Recomputes the handle points of the selection: the corners of its bounding box.
     */
    public void updateSelectionHPoints() {
        SelectionMolecule sel = selection();
        if (sel.getAtomCount() < 2) {
            selectionHPoints = new DPoint3[0];
            return;
        }
        double minx = Double.MAX_VALUE;
        double miny = Double.MAX_VALUE;
        double maxx = -Double.MAX_VALUE;
        double maxy = -Double.MAX_VALUE;
        for (int i = 0; i < sel.getAtomCount(); i++) {
            DPoint3 p = sel.getAtom(i).getLocation();
            minx = Math.min(minx, p.x);
            miny = Math.min(miny, p.y);
            maxx = Math.max(maxx, p.x);
            maxy = Math.max(maxy, p.y);
        }
        selectionHPoints = new DPoint3[]{new DPoint3(minx, miny, 0), new DPoint3(maxx, miny, 0),
            new DPoint3(maxx, maxy, 0), new DPoint3(minx, maxy, 0)};
    }

    /**
     * @return the handle points of the selection: the corners of its bounding box, or none
     */
    public DPoint3[] getSelectionHPoints() {
        return selectionHPoints;
    }

    /**
     * @param p a screen point
     * @return the index of the selection handle within hit distance of the point, or -1
     */
    public int findSelectionHPointsAt(Point2D p) {
        if (p == null) {
            return -1;
        }
        for (int i = 0; i < selectionHPoints.length; i++) {
            if (painter.getTransformations().transform(selectionHPoints[i]).distance(p) < 6) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Counts the selected atoms and objects that a transformation (mode 0 of the transform menu)
     * would move, and remembers the selection handles when asked to.
     *
     * @param update true to recompute the selection handles
     * @return the number of selected atoms and graphical objects
     */
    public int pntAB(boolean update) {
        if (update) {
            updateSelectionHPoints();
        } else {
            selectionHPoints = new DPoint3[0];
        }
        return selection().getAtomCount() + getSelectedMObjects().length;
    }

    // ---------------------------------------------------------------- allowed content

    /**
     * @param s a comma separated list of element symbols; null or empty allows every element
     */
    public void initAllowedElements(String s) {
        allowedElements = null;
        if (s != null && !s.trim().isEmpty()) {
            allowedElements = new HashSet<>();
            for (String t : s.split(",")) {
                int atno = atomicNumber(t.trim());
                if (atno > 0) {
                    allowedElements.add(atno);
                }
            }
        }
    }

    /**
     * @param s a comma separated list of the extra bond types allowed; null allows all
     */
    public void initAllowedExtraBonds(String s) {
        allowedExtraBonds = split(s);
    }

    /**
     * @param s a comma separated list of the query atoms allowed; null allows all
     * @param anyAtom true if the any atom is allowed
     */
    public void initAllowedQueryAtoms(String s, boolean anyAtom) {
        allowedQueryAtoms = split(s);
        anyAtomAllowed = allowedQueryAtoms == null || anyAtom;
    }

    /**
     * @param s a comma separated list of the atom strings (aliases) allowed; null allows all
     */
    public void initAllowedAtomStrings(String s) {
        allowedAtomStrings = split(s);
    }

    /**
     * Forbids the special nodes: pseudo atoms and alias atoms.
     */
    public void disableSpecialNode() {
        specialNodesEnabled = false;
    }

    /**
     * @return the atomic number of an element symbol, or -1 for anything else
     */
    private static int atomicNumber(String s) {
        return s != null && s.matches("[A-Z][a-z]?") ? PeriodicSystem.getAtomicNumber(s) : -1;
    }

    private static Set<String> split(String s) {
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        Set<String> set = new HashSet<>();
        for (String t : s.split(",")) {
            set.add(t.trim());
        }
        return set;
    }

    /**
     * @param m a molecule to be placed
     * @return true if every atom of the molecule is allowed
     */
    public boolean isAllowed(Molecule m) {
        if (m == null) {
            return true;
        }
        for (int i = 0; i < m.getAtomCount(); i++) {
            if (!isAllowed(m.getAtom(i))) {
                return false;
            }
        }
        return true;
    }

    private boolean isAllowed(MolAtom a) {
        String alias = a.getAliasstr();
        if (alias != null && !alias.isEmpty()) {
            return specialNodesEnabled && (allowedAtomStrings == null || allowedAtomStrings.contains(alias));
        }
        if (a.isPseudo()) {
            return specialNodesEnabled;
        }
        if (a.isQuery()) {
            String q = a.getSymbol();
            return allowedQueryAtoms == null || allowedQueryAtoms.contains(q) || anyAtomAllowed && "A".equals(q);
        }
        return allowedElements == null || allowedElements.contains(a.getAtno());
    }

    /**
     * @param s an element symbol or atom string
     * @return true if an atom given by the string may be placed
     */
    public boolean isAllowed(String s) {
        int atno = atomicNumber(s);
        if (atno > 0) {
            return allowedElements == null || allowedElements.contains(atno);
        }
        return specialNodesEnabled && (allowedAtomStrings == null || allowedAtomStrings.contains(s));
    }

    public boolean isReactionSupported() {
        return reactionSupported;
    }

    public void setReactionSupported(boolean b) {
        reactionSupported = b;
    }

    public boolean isBondDraggedAlong() {
        return bondDraggedAlong;
    }

    public void setBondDraggedAlong(boolean b) {
        bondDraggedAlong = b;
    }

    public boolean isDeleteRemovesTerminalAtoms() {
        return deleteRemovesTerminalAtoms;
    }

    public void setDeleteRemovesTerminalAtoms(boolean b) {
        deleteRemovesTerminalAtoms = b;
    }

    // ---------------------------------------------------------------- numbered edits

    /**
     * Runs a numbered edit without argument: 13 selects everything, 26 removes the atom maps.
     *
     * @param code the edit code
     */
    public void edit(int code) {
        switch (code) {
            case 13 -> selectAll();
            case 26 -> {
                Molecule m = getMol();
                for (int i = 0; i < m.getAtomCount(); i++) {
                    m.getAtom(i).setAtomMap(0);
                }
                historize(true);
            }
            default -> throw new UnsupportedOperationException("edit " + code);
        }
    }

    /**
     * Runs a numbered edit with a number: 11 sets the bond spacing, 12 the merge distance and 13
     * the stick distance.
     *
     * @param code the edit code
     * @param v the value
     */
    public void edit(int code, double v) {
        switch (code) {
            case 11 -> bondSpacing = v;
            case 12 -> mergedst = v;
            case 13 -> stickdst = v;
            default -> throw new UnsupportedOperationException("edit " + code);
        }
    }

    /**
     * Runs a numbered edit on a graphical object: 0 moves it to the given z-order index.
     *
     * @param code the edit code
     * @param o the object
     * @param index the new index of the object among the document's objects
     */
    public void edit(int code, MObject o, int index) {
        if (code != 0) {
            throw new UnsupportedOperationException("edit " + code);
        }
        if (document.contains(o)) {
            document.removeObject(o);
            List<MObject> rest = new ArrayList<>(Arrays.asList(getMObjects()));
            while (document.getObjectCount() > 0) {
                document.removeObject(document.getObjectCount() - 1);
            }
            rest.add(Math.min(index, rest.size()), o);
            for (MObject x : rest) {
                document.addObject(x);
            }
            historize(false);
        }
    }

    // ---------------------------------------------------------------- drawing helpers

    /**
     * @param bond a bond of the molecule
     * @param mode 0 to bring the bond to the front, 1 to send it to the back
     * @return true if the bond crosses other bonds in the plane and is not already on that side of
     *         them
     */
    public boolean canArrangeCrossingBond(MolBond bond, int mode) {
        Molecule mol = getMol();
        if (mol == null || bond == null) {
            return false;
        }
        MoleculeGraph g = mol.getGraphUnion();
        double bz = Math.min(bond.getAtom1().getZ(), bond.getAtom2().getZ());
        double bzMax = Math.max(bond.getAtom1().getZ(), bond.getAtom2().getZ());
        boolean crossing = false;
        boolean arranged = true;
        for (int i = 0; i < g.getBondCount(); i++) {
            MolBond b = g.getBond(i);
            if (b != bond && crosses(bond, b)) {
                crossing = true;
                double z1 = Math.min(b.getAtom1().getZ(), b.getAtom2().getZ());
                double z2 = Math.max(b.getAtom1().getZ(), b.getAtom2().getZ());
                arranged &= mode == 0 ? bz > z2 : bzMax < z1;
            }
        }
        return crossing && !arranged;
    }

    /**
     * Brings the bond to the front (mode 0) or sends it to the back (mode 1) of the bonds it
     * crosses, and records the change.
     */
    public void arrangeCrossingBond(MolBond bond, int mode) {
        BondCrossingUtil.arrangeCrossingBonds(bond, getMol(), mode == 0);
        historize(true);
    }

    private static boolean crosses(MolBond b1, MolBond b2) {
        MolAtom p = b1.getAtom1();
        MolAtom q = b1.getAtom2();
        MolAtom r = b2.getAtom1();
        MolAtom s = b2.getAtom2();
        if (p == r || p == s || q == r || q == s) {
            return false;
        }
        return side(p, q, r) * side(p, q, s) < 0 && side(r, s, p) * side(r, s, q) < 0;
    }

    private static double side(MolAtom a, MolAtom b, MolAtom c) {
        return (b.getX() - a.getX()) * (c.getY() - a.getY()) - (b.getY() - a.getY()) * (c.getX() - a.getX());
    }

    /**
     * Joins a drawn fragment to the molecule: the fragment is placed in the molecule, then its
     * atoms touching atoms of the molecule merge with them.
     *
     * @param join the join of the fragment into the molecule
     * @param fragment the fragment
     * @param options the join options
     * @return the merged atoms as a new current fragment, or null if no atom merged
     */
    public MDocument join(MolJoin join, MDocument fragment, int options) {
        getMol().fuse(fragment.getMainMoleculeGraph());
        SelectionMolecule merged = join.join(fragment.getMainMoleculeGraph(), options);
        return merged != null ? new MDocument(merged) : null;
    }

    /**
     * Turns the current fragment around its joint atom (or its first atom) so that its first bond
     * lies on the nearest line of the 30 degree drawing grid.
     */
    public void rotateCurrentMoleculeTo3DegreesLine() {
        MoleculeGraph frag = curfrag.getMainMoleculeGraph();
        if (frag == null || frag.getBondCount() == 0) {
            return;
        }
        MolBond b = frag.getBond(0);
        MolAtom center = jointAtom != null && frag.contains(jointAtom) ? jointAtom : b.getAtom1();
        MolAtom other = b.getOtherAtom(center);
        if (other == null) {
            return;
        }
        double angle = Math.atan2(other.getY() - center.getY(), other.getX() - center.getX());
        double step = Math.PI / 6;
        double rot = Math.round(angle / step) * step - angle;
        double cos = Math.cos(rot);
        double sin = Math.sin(rot);
        double cx = center.getX();
        double cy = center.getY();
        for (int i = 0; i < frag.getAtomCount(); i++) {
            MolAtom a = frag.getAtom(i);
            double dx = a.getX() - cx;
            double dy = a.getY() - cy;
            a.setXYZ(cx + dx * cos - dy * sin, cy + dx * sin + dy * cos, a.getZ());
        }
    }

    // ---------------------------------------------------------------- geometry of the view

    /**
     * @return the screen bounds of the document
     */
    public Rectangle calcMolBoundingRectangle() {
        return painter.getBoundsFor(document);
    }

    /**
     * @return the top left corner of the painted area on the screen
     */
    public Point getCorner() {
        Point2D c = painter.getCorner();
        return new Point((int) Math.round(c.getX()), (int) Math.round(c.getY()));
    }

    /**
     * @param d the canvas size
     * @return the factor that fits the document's height (a page's in multipage mode) into the
     *         canvas
     */
    public double getHeightFitScale(Dimension d) {
        Rectangle r = isMultipageEnabled() ? new Rectangle(getMultipageCellBounds()) : calcMolBoundingRectangle();
        return r.height > 0 ? (double) d.height / r.height : 1;
    }

    /**
     * @param d the canvas size
     * @return the factor that fits the document's width (a page's in multipage mode) into the
     *         canvas
     */
    public double getWidthFitScale(Dimension d) {
        Rectangle r = isMultipageEnabled() ? new Rectangle(getMultipageCellBounds()) : calcMolBoundingRectangle();
        return r.width > 0 ? (double) d.width / r.width : 1;
    }

    /**
     * @return the screen position of the top left corner of the selected page
     */
    public DPoint3 getSelectedMultipageCell() {
        PageSettings ps = document.getPageSettings();
        int cols = Math.max(1, ps.getColumnCount());
        int page = ps.getSelectedPage();
        DPoint3 ul = ps.getUpperLeftPoint();
        DPoint3 p = new DPoint3(ul.x + (page % cols) * ps.getWidth(), ul.y - (page / cols) * ps.getHeight(), 0);
        Point2D s = painter.getTransformations().transform(p);
        return new DPoint3(s.getX(), s.getY(), 0);
    }

    /**
     * @return the size of a page on the screen
     */
    public Dimension getMultipageCellBounds() {
        PageSettings ps = document.getPageSettings();
        double scale = painter.getScale();
        return new Dimension((int) Math.round(ps.getWidth() * scale), (int) Math.round(ps.getHeight() * scale));
    }

    /**
     * @return the screen bounds of all pages
     */
    public Rectangle calcMultipageBoundingRectangle() {
        PageSettings ps = document.getPageSettings();
        DPoint3 ul = ps.getUpperLeftPoint();
        Point2D a = painter.getTransformations().transform(ul);
        Point2D b = painter.getTransformations().transform(new DPoint3(ul.x + ps.getColumnCount() * ps.getWidth(),
                ul.y - ps.getRowCount() * ps.getHeight(), 0));
        Rectangle r = new Rectangle((int) Math.floor(Math.min(a.getX(), b.getX())), (int) Math.floor(Math.min(a.getY(), b.getY())), 0, 0);
        r.add(new Point((int) Math.ceil(Math.max(a.getX(), b.getX())), (int) Math.ceil(Math.max(a.getY(), b.getY()))));
        return r;
    }

    /**
     * Adds rows and columns of pages until the pages cover every atom of the document.
     *
     * @param canvasSize the size of the canvas
     */
    public void updateMultipage(Dimension canvasSize) {
        if (!isMultipageEnabled()) {
            return;
        }
        PageSettings ps = document.getPageSettings();
        DPoint3 ul = ps.getUpperLeftPoint();
        if (ps.getWidth() <= 0 || ps.getHeight() <= 0) {
            return;
        }
        MoleculeGraph mol = document.getMainMoleculeGraph().getGraphUnion();
        int cols = Math.max(1, ps.getColumnCount());
        int rows = Math.max(1, ps.getRowCount());
        for (int i = 0; i < mol.getAtomCount(); i++) {
            DPoint3 p = mol.getAtom(i).getLocation();
            cols = Math.max(cols, (int) Math.floor((p.x - ul.x) / ps.getWidth()) + 1);
            rows = Math.max(rows, (int) Math.floor((ul.y - p.y) / ps.getHeight()) + 1);
        }
        ps.setColumnCount(cols);
        ps.setRowCount(rows);
    }

    public boolean isMultipageEnabled() {
        return document.getPageSettings() != null && document.getPageSettings().isMultiPageEnabled();
    }

    // ---------------------------------------------------------------- resets

    /**
     * Forgets the gesture state: the pointed object, the drawing in progress and the move mode.
     */
    public void resetEditor() {
        pointedObject = null;
        clearCurrentFragment();
        inputState.setDragged(false);
        if (!moveModePersistent) {
            moveMode = 0;
        }
    }

    /**
     * Forgets the gesture, move and tool state (after a copy, on Reset View); the document and its
     * history stay.
     */
    public void fullReset() {
        resetEditor();
        moveMode = 0;
        moveModePersistent = false;
        rotationMode3D = 0;
        documentEdited = false;
        piece = null;
        atomBranchPiece = null;
        showMolecule = null;
        focus = null;
    }

    /**
     * Moves the piece of the tool to the pointer.
     */
    public void initAtNewPos() {
        if (piece != null) {
            piece.moveTo(getPointerPos());
        }
    }
}
