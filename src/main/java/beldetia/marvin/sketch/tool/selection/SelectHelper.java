/*
 * Collects the atoms and other objects that a selection shape covers into a temporary document,
 * selDoc, and then merges them into the editor's selection document. Subclasses supply the shape
 * handling, the outline drawing and the selection step. updateSelectionDoc tests each object of
 * the editor's document against selShape by view-transforming its coordinates, scaling them by
 * 1000 and calling Shape.contains. endSelection runs doSelection, copies the content of selDoc
 * into the editor's selection, may show the group creation dialog, and finally calls reset, which
 * empties selDoc and sets selShape to null. A non-null selShape is what marks a selection as
 * present.
 */
package beldetia.marvin.sketch.tool.selection;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.swing.modules.sgroup.GroupCreationDialog;
import beldetia.marvin.sketch.util.tool.MoleculeRelatedUtilities;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.NoStructure;
import beldetia.struc.RgMoleculeGraphIface;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.graphics.MChemicalStruct;
import beldetia.struc.graphics.MElectronContainer;

import java.awt.Graphics2D;
import java.awt.Shape;

/**
 * Responsible for building the selection document.
 */
public abstract class SelectHelper<S extends Shape> implements Cloneable {

    protected final MolEditor editor;
    /**
     * Current selection outline; null means there is no selection, and hasSelection, isSelecting
     * and paintTemporaries all test for that.
     */
    protected S selShape;
    /**
     * Temporary document holding what the shape currently covers; it is separate from
     * editor.getSelectionDoc(), which receives its content in endSelection.
     */
    protected MDocument selDoc;

    protected final GroupCreationDialog groupCreationDialog;

    /**
     * Scales by 1000 before rounding so that three decimal places survive the integer containment
     * test; for example, 1.2345 becomes Math.round(1234.5) = 1235.
     */
    protected static int round(double d) {
        return (int) Math.round(1000 * d);
    }

    /**
     * Creates a selection helper for moleculeEditor.
     * @param moleculeEditor the MolEditor
     */
    protected SelectHelper(MolEditor moleculeEditor, GroupCreationDialog groupCreationDialog) {
        editor = moleculeEditor;
        this.groupCreationDialog = groupCreationDialog;
        // Built from the editor's document as it is at construction time.
        selDoc = MoleculeRelatedUtilities.createSelectionDoc(editor.getDocument());
    }

    /**
     * Starts the selection, resets the plugin.
     */
    public abstract void beginSelection();

    /**
     * Does the actual selection.
     * @return true if something was selected
     */
    public abstract boolean doSelection();

    /**
     * Finishes the selection, calls #doSelection.
     * If group creation mode is switched on
     * then it creates the new structure.
     */
    public final void endSelection() {
        // The boolean result is not used, so the merge below runs even when nothing was selected.
        doSelection();
        MDocument seldoc = editor.getSelectionDoc();
        MoleculeGraph selmol = seldoc.getMainMoleculeGraph();
        // Atoms of chemical structures are marked one by one in the editor's main selection
        // molecule. Any other object is added whole, and only when it is absent, so a second pass
        // does not add it twice.
        for (int i = 0; i < selDoc.getObjectCount(); i++) {
            MObject o = selDoc.getObject(i);
            if (o instanceof MChemicalStruct) {
                MoleculeGraph g = ((MChemicalStruct)o).getMoleculeGraph();
                int na = g.getAtomCount();
                for (int j = 0; j < na; j++) {
                    MoleculeRelatedUtilities.selectAtom(g.getAtom(j), selmol);
                }
            } else if (!seldoc.contains(o)) {
                seldoc.addObject(o);
            }
        }
        // Non-structure objects are transferred here rather than in the loop above.
        NoStructure.addToSelection(editor.getDocument(), editor.getSelectionDoc());
        // selmol is checked after the merge, so the dialog opens only when the merged selection
        // holds atoms.
        if (groupCreationDialog != null && !selmol.isEmpty()) {
        	groupCreationDialog.showDialog();
        }
        // Both steps come last because reset empties selDoc, the source of the merge.
        editor.rationalizeSelection();
        reset();
    }

    public final boolean hasSelection() {
        return selShape != null;
    }

    /**
     * Gives exactly the same result as hasSelection.
     */
    public final boolean isSelecting() {
        return selShape != null;
    }

    /**
     * Draws the temporaries required for the actual selection process.
     * @param g graphics to draw onto
     */
    public final void paintTemporaries(Graphics2D g) {
        if (selShape != null) {
            MolPainter painter = editor.getPainter();
            g.setColor(painter.getColors().getAtomHighlightColor());
            drawSelectionOutline(g, painter);
        }
    }

    /**
     * Prepares things that are required for drawing selection in molecules.
     */
    public final void prepareMolPaint() {
        // Every object in the editor's document is unselected first; selection flags are then set
        // again only on the two selection documents, and only when at least one of them has
        // content.
        editor.getDocument().selectAllObjects(false);
        MDocument seldoc = editor.getSelectionDoc();
        MoleculeGraph selmol = seldoc.getMainMoleculeGraph();
        MoleculeGraph tmpg = selDoc.getMainMoleculeGraph();

        if (!(seldoc.isEmpty() && selDoc.isEmpty())) {
            SelectionMolecule s = new SelectionMolecule();
            selmol.clonelesscopy(s);
            // The temporary graph is fused in only while the mouse is inside the editor or a drag
            // is in progress.
            if (editor.isMouseInside() || editor.isDragged()) {
                s.fuse(tmpg);
            }
            seldoc.selectAllObjects(true);
            selDoc.selectAllObjects(true);
        }
    }

    /**
     * Resets the plugin.
     */
    public final void reset() {
        selDoc.clear();
        selShape = null;
    }

    /**
     * Draws the outline of the selection.
     * @param g graphics to draw onto
     * @param painter MolPainter
     */
    protected abstract void drawSelectionOutline(Graphics2D g, MolPainter painter);

    /**
     * If an object is highlighted then removes highlighting and resets
     * subselection status.
     * @return true if there was an object to unselect.
     */
    protected final boolean unselectSubSelection() {
        // Bonds of the temporary graph are regenerated before the subselection state is checked.
        selDoc.getMainMoleculeGraph().regenBonds();
        MDocument doc = editor.getDocument();
        // Returns false and changes nothing when no object holds a subselection; otherwise it
        // clears that object in both the document and the selection document.
        if (doc.getObjectContainingSelection() == null) {
            return false;
        } else {
            doc.setObjectContainingSelection(null);
            editor.getSelectionDoc().setObjectContainingSelection(null);
            return true;
        }
    }

    /** Updates the selDoc to contain the items that are now covered
     * by the selection
     */
    protected final void updateSelectionDoc() {
        // Covered atoms go into selDoc's main graph, and every object's selected flag is cleared
        // on the way.
        MoleculeGraph graph = selDoc.getMainMoleculeGraph();
        MDocument doc = editor.getDocument();
        for (MObject o : doc.getAllObjects()) {
            o.setSelected(false);
            if (o instanceof MChemicalStruct) {
                MChemicalStruct mm = (MChemicalStruct)o;
                MoleculeGraph m = mm.getMoleculeGraph();
                MoleculeGraph u;
                // When R-group definitions are hidden, only the root graph's atoms are tested;
                // otherwise the atoms of the graph union are tested.
                if (!editor.getPainter().getCommon().isRgDefinitionVisible() && m instanceof RgMoleculeGraphIface) {
                    u = ((RgMoleculeGraphIface) m).getRootG();
                } else {
                    u = m.getGraphUnion();
                }
                // Becomes true if any covered atom's parent has absolute stereo.
                boolean isAbs = false;
                for (int j = 0; j < u.getAtomCount(); j++) {
                    MolAtom atom = u.getAtom(j);
                    if (isAtomInShape(atom, selShape)) {
                        if (atom.getParent() != null) {
                            isAbs = isAbs || atom.getParent().isAbsStereo();
                        }
                        graph.add(atom);
                    }
                }
                graph.setAbsStereo(isAbs);
            } else if (isObjectInShape(o, selShape)) { // other objects
                selDoc.addObject(o);
                o.addNotify(selDoc);
            }
        }
        // handle no structure type of objects
        for (NoStructure s : NoStructure.getAllFromDocument(doc)) {
            // Each NoStructure object is tested by its location alone. It is stored in selDoc when
            // inside and removed when outside, so objects that leave the shape are dropped.
            if (isPointInShape(selShape, s.getLocation())) {
                s.setSelected(true);
                NoStructure.storeInDocument(s, selDoc);
            } else {
                s.setSelected(false);
                NoStructure.removeFromDocument(s, selDoc);
            }
        }
    }

    private boolean isAtomInShape(MolAtom atom, Shape shape) {
        DPoint3 atomLoc = atom.getLocation();
        return isPointInShape(shape, atomLoc);
    }

    /**
     * Returns true only when every point is inside, so an object with zero points returns true.
     */
    private boolean isObjectInShape(MObject o, Shape shape) {
        int n = o.getPointCount();
        CTransform3D trot = editor.getPainter().getTransformations().getViewTransform();

        for (int i = 0; i < n; i++) {
            MPoint p = o.getPoint(i);
            DPoint3 pp = p.getLocation();
            // For an electron container, every point is replaced by its atom's location, so the
            // container is inside exactly when its atom is.
            if (o instanceof MElectronContainer) {
                pp = ((MElectronContainer) o).getAtom().getLocation();
            }
            trot.transform(pp);
            int x = round(pp.x);
            int y = round(pp.y);
            if (!shape.contains(x, y)) {
                return false;
            }
        }
        return true;
    }

    private boolean isPointInShape(Shape shape, DPoint3 atomLoc) {
        editor.getPainter().getTransformations().viewTransform(atomLoc);
        int ax = round(atomLoc.x);
        int ay = round(atomLoc.y);
        return shape.contains(ax, ay);
    }
}
