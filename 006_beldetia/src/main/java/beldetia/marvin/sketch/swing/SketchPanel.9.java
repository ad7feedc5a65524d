package beldetia.marvin.sketch.swing;
import beldetia.license.HasSpecialLicenseRule;
import beldetia.marvin.MoleculeDrawingUtil;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.sketch.KeyboardInput;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.RotationContext;
import beldetia.marvin.sketch.command.CallableSketchCommand;
import beldetia.marvin.sketch.command.DeleteSelectionCommand;
import beldetia.marvin.sketch.command.RunnableSketchCommand;
import beldetia.marvin.sketch.command.bondchanges.BondChangeFlagsCommand;
import beldetia.marvin.sketch.hit.AtomPO;
import beldetia.marvin.sketch.hit.BondPO;
import beldetia.marvin.sketch.hit.ChargePO;
import beldetia.marvin.sketch.hit.PointedObject;
import beldetia.marvin.sketch.modules.AminoAcidUtil;
import beldetia.marvin.sketch.modules.BondUtil;
import beldetia.marvin.sketch.modules.ChangeSelection;
import beldetia.marvin.sketch.swing.actions.ZoomModel;
import beldetia.marvin.sketch.swing.modules.MObjectPropertiesDialog;
import beldetia.marvin.sketch.tool.ChargeSketchMode;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.marvin.sketch.tool.MoleculeSM;
import beldetia.marvin.sketch.tool.RubberSM;
import beldetia.marvin.sketch.tool.StructureScaleSM;
import beldetia.marvin.sketch.tool.ToolOwner;
import beldetia.marvin.sketch.tool.graphicalobject.arrow.ArrowSM;
import beldetia.marvin.sketch.util.tool.MoleculeRelatedUtilities;
import beldetia.marvin.swing.SaveImageTool;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.NoStructure;
import beldetia.struc.QueryBond;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.sgroup.SgroupAtom;

import com.beldetia.marvin.editor.molecule.fusion.merge.atom.AtomMergeContext;
import com.beldetia.marvin.editor.molecule.fusion.merge.atom.AtomMerger;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowListener;
import java.awt.geom.Point2D;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;

@HasSpecialLicenseRule
public class SketchPanel extends MolPanel implements WindowListener, ComponentListener, AncestorListener, ChangeListener, ToolOwner, CommandExcecutor, CommandCaller {

    /** Component for displaying/graphical editing molecules */
    private final SketchCanvas sketchCanvas;

    /** Keyboard input handler */
    private transient KeyboardInput keyboardInput;

    /** Current tool (highlighting, rotating, ...) */
    private EditorTool currentTool;

    /** Is popup menu triggered on Unix-like system (like Linux, Solaris) or not */
    private boolean popupTriggeredOnUnixLikeSystems;

    /** Object that manages the editing functions */
    private final MolEditor editor;

    /** Component that implements the scrollbars of the panel */
    private final SketchScrollPane scrollPane;

    /** This method resets the editor.
     */
    public void resetCanvas() {
        setScale(MolPainterCommon.DEFAULT_PAINT_SCALE);
        getEditor().fullReset();
        resetCurrentTool();
        keyboardInput.clear();
        updateControls();
        requestFocus();
        sketchCanvas.reinitialize();
        updateCanvas();
        // Centering runs last, after the canvas has been reinitialized and updated.
        scrollPane.centralize();
    }

    /**
     * Returns the image of the displayed molecule at the specified scale
     *
     * @param scale    scaling of the image
     * @return the displayed molecule in the given scale or null if the molecule can not be viewed
     */
    public Image getImage(double scale) {
        Image img;
        synchronized (getMolPanelLock()) {
            // Ratio of the requested scale to the current painter scale. Example: scale 2.0 with
            // painter scale 1.0 turns a 100x50 bounding rect into a 200x100 image.
            double relscale = scale / getEditor().getPainter().getScale();
            Point2D oldcorner = getEditor().getPainter().getCorner();
            // The corner is zeroed so the bounding rect is measured without the current scroll
            // offset. It is restored at the end, inside the same lock.
            getEditor().getPainter().setCorner(new Point2D.Double(0, 0));
            Rectangle rect = getEditor().calcMolBoundingRectangle().getBounds();
            double w = rect.width * relscale;
            double h = rect.height * relscale;
            Dimension imgsize = new Dimension((int) Math.round(w), (int) Math.round(h));
            int rgba = getMolbg().getRGB();
            Image[] imgs = SaveImageTool.createBackgroundImages(this, imgsize, rgba, 1);
            img = imgs[0];
            if (img != null) {
                Graphics2D g = (Graphics2D) img.getGraphics();
                if (g.getClip() == null)
                    g.setClip(0, 0, imgsize.width, imgsize.height);
                // Shifts the drawing so the molecule's top-left corner lands at the image origin.
                g.translate((int) Math.round(-relscale * rect.x), (int) Math.round(-relscale * rect.y));
                getCanvas().paintGraphics(g, imgsize, true, relscale);
            }
            getEditor().getPainter().setCorner(oldcorner);
        }
        return img;
    }

    /** Returns image of molecule at specified size. */
    public Image getImage(Dimension imgsize) {
        Image img;
        synchronized (getMolPanelLock()) {
            Point2D oldcorner = getEditor().getPainter().getCorner();
            getEditor().getPainter().setCorner(new Point2D.Double(0, 0));
            Rectangle rect = getEditor().calcMolBoundingRectangle().getBounds();
            double mx = (double) imgsize.width / rect.width;
            double my = (double) imgsize.height / rect.height;
            double relscale;
            // Fits the image while keeping the aspect ratio by using the smaller factor. The
            // leftover space on the other axis is split evenly by moving the rect origin in
            // molecule units. Example: a 200x200 image and a 100x50 rect give mx=2, my=4 and
            // relscale=2. The drawing is 100 pixels high, and rect.y moves up by 100/(2*2)=25
            // units, leaving 50 pixels above and below.
            if (mx < my) {
                relscale = mx;
                int h = (int) Math.round(mx * rect.height);
                rect.y -= (int) Math.round(((double) (imgsize.height - h)) / (2 * relscale));
            } else {
                relscale = my;
                int w = (int) Math.round(my * rect.width);
                rect.x -= (int) Math.round(((double) (imgsize.width - w)) / (2 * relscale));
            }
            int rgba = getMolbg().getRGB();
            Image[] imgs = SaveImageTool.createBackgroundImages(this, imgsize, rgba, 1);
            img = imgs[0];
            if (img != null) {
                Graphics2D g = (Graphics2D) img.getGraphics();
                g.translate((int) Math.round(-relscale * rect.x), (int) Math.round(-relscale * rect.y));
                getCanvas().paintGraphics(g, imgsize, true, relscale);
            }
            getEditor().getPainter().setCorner(oldcorner);
        }
        return img;
    }

    @Override
    public void setTool(EditorTool tool, boolean changeSel, boolean modChanged) {
        EditorTool prevTool = currentTool;
        boolean selectionChanged = false;
        // A null tool becomes an empty molecule, so originalMol is non-null for every later check.
        // A null tool therefore takes the else branch below.
        Molecule originalMol = tool != null ? tool.getMol() : new Molecule();
        MolEditor molEditor = getEditor();

        // clear during Tool change
        molEditor.clearCurrentFragment();
        getEditor().setAtomBranchPiece(null);
        getEditor().clearShowMolecule();

        // release() runs only when switching between two different non-null tools.
        if ((tool != null && currentTool != null) && (currentTool != tool)) {
            currentTool.release();
        }

        if ((originalMol != null && !originalMol.isEmpty()) || tool instanceof MoleculeSM) {
            // When a pointed atom or bond can be overwritten, it is changed in place and the
            // current tool stays active. Only the else branch switches tools.
            if (canHandleObjectOverwriteChange(originalMol, modChanged)) {
                if (overwritePointedObject(originalMol)) {
                    this.firePropertyChange("mol", null, originalMol);
                    selectionChanged = true;
                }
            } else {
                if (currentTool != null) {
                    currentTool.deactivate(this);
                }
                currentTool = tool;
                if (currentTool != null) {
                    currentTool.activate(this, getEditor().getContext());
                }
                getCanvas().setTool(currentTool);
                getEditor().setTool(currentTool);
                // The editor gets a clone plus the original, so later edits to the piece do not
                // touch the tool's own molecule.
                Molecule clonedMol = MoleculeRelatedUtilities.cloneMol(originalMol);
                getEditor().setPiece0(clonedMol, originalMol);

                MDocument mdoc = originalMol != null ? originalMol.getDocument() : null;
                if ((mdoc == null || mdoc.isSimpleMolecule()) &&
                    (MoleculeDrawingUtil.isAtom(clonedMol) || MoleculeDrawingUtil.isBond(clonedMol))) {
                    if (MoleculeDrawingUtil.isBond(clonedMol)) {
                        MolAtom atom1 = clonedMol.getAtom(0);
                        MolAtom atom2 = clonedMol.getAtom(1);
                        DPoint3 location = clonedMol.getLocation();

                        atom1.setXY(location.x, location.y);
                        // A bond template is laid out horizontally, with its second atom 1.54
                        // units right of its first atom.
                        atom2.setXY(location.x + 1.54, location.y);
                        int bondFlags = clonedMol.getBond(0).getFlags();

                        // For query bonds only the query string is remembered, and lastBondFlags
                        // keeps its previous value. For other bonds the query string is cleared
                        // and the flags are stored.
                        if (clonedMol.getBond(0) instanceof QueryBond) {
                            getEditor().lastQueryBondString = clonedMol.getBond(0).getQuerystr();
                        } else {
                            getEditor().lastQueryBondString = null;
                                    getEditor().lastBondFlags = bondFlags;
                        }
                    }
                    if (changeSel && getEditor().hasSelection()) {
                        selectionChanged = new ChangeSelection(getEditor()).changeSelection(clonedMol);
                    }
                }
            }
        } else {
            if (currentTool != null) {
                currentTool.deactivate(this);
            }
            currentTool = tool;
            if (currentTool != null) {
                currentTool.activate(this, getEditor().getContext());
            }
            getCanvas().setTool(currentTool);
            getEditor().setTool(currentTool);
            getEditor().setPiece0(null, null);
            
            int dispopts = getEditor().getPainter().getCommon().getDispopts();
            // Selection side effects apply only when none of the 0x38 display option bits is set
            // and a tool is given.
            if ((dispopts & 0x38) == 0 && tool != null) {
                if (tool.isRubber()) {
                    //some NoStructure might be contained inside the selection
                    boolean hasSelectedNoStructure = !NoStructure.getAllFromDocument(
                            getEditor().getSelectionDoc()).isEmpty();

                    // The eraser deletes when a selection may be changed and exists. It also
                    // deletes whenever the selection document holds a NoStructure, even if
                    // changeSel is false.
                    if ((changeSel && getEditor().hasSelection()) ||
                            hasSelectedNoStructure) { // eraser

                        CallableSketchCommand cmd = new DeleteSelectionCommand(getMolPanelLock(), isAutomaticReactionEnabled());
                        this.execute(cmd);

                        selectionChanged = true;
                    }
                } else if (tool instanceof ArrowSM) { // arrow
                    ((ArrowSM) tool).doButtonUp();
                    selectionChanged = true;
                } else if (!tool.isSelector()) { // not selector
                    getEditor().unselect();
                }
            }

            // Highlights and focus are cleared only when the selection was not just replaced. This
            // keeps the new selection visible.
            if (!selectionChanged) {
                getEditor().getDocument().unhighlightAll();
                getEditor().setFocus(null);
            }
        }
        if (!(tool instanceof StructureScaleSM)) {
            getEditor().initAtNewPos();
        }
        // A history entry is added only for an actual change, so plain tool switches do not create
        // undo steps.
        if (selectionChanged) {
            getEditor().historize(false);
            if (currentTool != null) {
                currentTool.setNotifiy();
            }
        }
        boolean warn = tool instanceof RubberSM;
        getEditor().getPainter().setPaintWaring(warn);
        resetMoveMode();
        // Tool state and editor reset only when the tool really changed. Reapplying the same tool
        // keeps the gesture state.
        if (currentTool != prevTool) {
            resetCurrentTool();
            getEditor().resetEditor();
        }
        repaint();
        if (selectionChanged) {
            getEditor().invokeSelectionChangedEvent();
        }
        updateControls();
        updateCanvas();
        // Notifies listeners with change code 5 after every tool change, including reapplying the
        // same tool.
        fireChangeEvent(new SketchChangeEvent(this, 5));
    }

    /**
     * It returns true if the handling of object overwriting is allowed
     * @param m molecule
     * @return  boolean
     */
    private boolean canHandleObjectOverwriteChange(Molecule m, boolean modchanged) {
        MDocument mdoc = m.getDocument();
        // Needs a pointed object and a molecule with no document or a simple-molecule document. It
        // refuses only one case: a single SgroupAtom dropped on an AtomPO while modchanged is
        // true. m must not be null, because getDocument() is called on it before any check.
        return (getEditor().getPointedObject() != null) &&
                (mdoc == null ||
                        mdoc.isSimpleMolecule()) &&
                        (!MoleculeDrawingUtil.isAtom(m) ||
                                !(m.getAtom(0) instanceof SgroupAtom) ||
                                !(getEditor().getPointedObject() instanceof AtomPO) ||
                                !modchanged);
    }

    /*
     * Handling of AtomPO (Atom) or BondPO (Bond) overwriting.
     */
    private boolean overwritePointedObject(Molecule molecule) {
        boolean hasChanged = false;
        PointedObject po = this.editor.getPointedObject();
        MolEditor editor = getEditor();
        boolean currentToolIsNotStructureScaleSM = !(currentTool instanceof StructureScaleSM);

        // Atom overwriting is skipped while the structure-scale tool is active. The change event
        // below fires even when nothing was overwritten.
        if (MoleculeDrawingUtil.isAtom(molecule) && PointedObject.isAtom(po) && currentToolIsNotStructureScaleSM) {
            AtomPO atomPO = (AtomPO) po;
            MolAtom sourceAtom = molecule.getAtom(0);
            MolAtom pointedAtom = atomPO.getAtom();

            hasChanged = overwriteAtom(pointedAtom, sourceAtom, editor);
            editor.fireMoleculeChanged("SketchEvent-AtomChanged");
        } else if (MoleculeDrawingUtil.isBond(molecule) && PointedObject.isBond(po)) {
            BondPO bondPO = (BondPO) po;
            MolBond sourceBond = molecule.getBond(0);
            MolBond targetBond = bondPO.getBond();
            int sourceBondFlags = sourceBond.getFlags();
            int targetBondFlags = targetBond.getFlags();

            boolean flagsAreDifferent = targetBondFlags != sourceBondFlags;

            // The flags are changed only when the bond is found in the editor context, i.e. its
            // index is not negative.
            boolean targetBondIsNotTheFirst = (BondUtil.indexOf(targetBond, editor.getContext()) >= 0);

            if (flagsAreDifferent && targetBondIsNotTheFirst) {
                RunnableSketchCommand cmd = new BondChangeFlagsCommand(targetBond, sourceBondFlags, false);
                this.execute(cmd);
                hasChanged = true;
            }
            editor.pntAB(false);
        }
        return hasChanged;
    }

    public boolean overwriteAtom(MolAtom pointedAtom, MolAtom source, MolEditor molEditor) {
        // Locked on the editor so the merge and valence checks are not interleaved with other
        // edits.
        synchronized (molEditor) {
            if (!isChange(source, pointedAtom)) {
                return false;
            }
            // The source atom takes the pointed atom's position before merging, so the merged atom
            // stays where the user clicked.
            source.setLocation(pointedAtom.getLocation());
            AminoAcidUtil.change3rdAttachPointOHinAspOrGlu(source);
            
            MoleculeGraph pointedAtomParent = pointedAtom.getParent();
            // The attach-parent Sgroup is ungrouped first, so the merge does not act on an atom
            // still inside that group.
            if (pointedAtom.getAttachParentSgroup() != null && pointedAtomParent instanceof Molecule) {
                ((Molecule) pointedAtomParent).ungroupSgroup(pointedAtom.getAttachParentSgroup());
            }
            
            AtomMergeContext atomMergeContext = new AtomMergeContext(
                    pointedAtomParent,
                    MoleculeDrawingUtil.createMolFromAtom(source),
                    new SelectionMolecule(),
                    pointedAtom,
                    source);
            AtomMerger atomMerger = new AtomMerger(atomMergeContext);
            atomMerger.merge();
            AminoAcidUtil.giveOHbackToFreeAttPointInAspOrGlu(atomMerger.getMergedAtom().getParent(), this.editor);
            atomMerger.getMergedAtom().valenceCheck();
            source.valenceCheck();

            molEditor.pntAB(false);
            return true;
        }
    }

    /**
     * Returns true for every atom whose atomic number is not 134, even when it matches the pointed
     * atom. For atomic number 134 it returns true only when the symbol or the R-group number
     * differs.
     */
    private boolean isChange(MolAtom source, MolAtom pointedAtom) {
        return source.getAtno() != pointedAtom.getAtno() ||
                !source.getSymbol().equals(
                        pointedAtom.getSymbol()) ||
                source.getAtno() != 134 ||
                        source.getRgroup() != pointedAtom.getRgroup();
    }

    /** Sets the given tool, changing the selection if there is one. */
    @Override
    public void setTool(EditorTool mode) {
        setTool(mode, true, false);
    }

    /** Get current tool */
    @Override
    public EditorTool getTool() {
        return currentTool;
    }

    /**
     * Returns the size of the primary molecule's bounding rectangle.
     * @return the width and the height of the bounding rectangle divided by the painter's scale
     */
    public double[] getBoundRectSize() {
        // preCalcBounds returns minimum x,y,z followed by maximum x,y,z. The differences are
        // divided by the scale to give size in molecule units.
        double[] borders = getEditor().getPainter().preCalcBounds(getEditor().getDocument().getPrimaryMolecule());
        DPoint3 point1 = new DPoint3(borders[0], borders[1], borders[2]);
        DPoint3 point2 = new DPoint3(borders[3], borders[4], borders[5]);
        MolPainter painter = getEditor().getPainter();
        double scale = painter.getScale();
        double[] size = new double[2];
        size[0] = (point2.x - point1.x) / scale;
        size[1] = (point2.y - point1.y) / scale;
        return size;
    }

    public boolean setScreenPointerPos(int x, int y) {
        DPoint3 p = getEditor().getPainter().calcMolP(x, y);
        return getEditor().setPointerPos(p);
    }

    /**
     * Returns the pointer position held by the editor.
     */
    public DPoint3 getPointerPos() {
        return getEditor().getPointerPos();
    }

    /**
     * Extract MObject from argument.
     * @param object objec to extract from
     */
    private MObject extractObject(MObject object) {
        MObject result = object;
        // Internally selectable objects are replaced by their container in the document. The
        // dialog and z-order changes then act on the container.
        if (result.isInternalSelectable()) {
            result = result.getContainerMObject(
                    getEditor().getContext().getDocument());
        }
        return result;
    }

    /**
     * Show object properties dialog for one object.
     * @param object MObject of the properties
     */
    public void showObjectPropertiesDialog(MObject object) {
        showObjectPropertiesDialog(new MObject[]{extractObject(object)});
    }

    /**
     * Shows object properties dialogue for given objects.
     * @param objects MObject[] of the properties
     */
    private void showObjectPropertiesDialog(MObject[] objects) {
        MObjectPropertiesDialog mopDialog = new MObjectPropertiesDialog(this, objects);
        mopDialog.show();
        getCanvas().repaint();
    }

    /**
     * Modify the z-order (ordering of objects) of an object inside it's
     * container placing it to the front.
     * @param   object  the object to move into front.
     */
    public void moveObjectToFront(MObject object) {
        // The last index in the document is the front of the z-order, and index 0 is the back.
        getEditor()
                .edit(
                0,
                extractObject(object),
                getEditor().getDocument().getObjectCount() - 1);
        getCanvas().repaint();
    }

    /**
     * Modify the z-order (ordering of objects) of an object inside it's
     * container placing it to the back.
     * @param   object  the object to move into back.
     */
    public void moveObjectToBack(MObject object) {
        getEditor().edit(0, extractObject(object), 0);
        getCanvas().repaint();
    }

    private class SketchMouseListener extends MouseAdapter {

        private final SketchPanel panel;

        SketchMouseListener(SketchPanel sketchPanel) {
            panel = sketchPanel;
        }

        @Override
        public void mouseWheelMoved(MouseWheelEvent e) {
            CalculationPromoter.mouseWheelMoved();
            // Expects a current tool. The calculation promoter is told about the wheel even when
            // the tool is disabled.
            if (!currentTool.isEnabled()) {
                return;
            }
            // All bits of the platform menu shortcut mask must be held (Ctrl on most systems,
            // Command on macOS) for zooming. Wheel rotation below zero zooms in at the pointer,
            // anything else zooms out.
            if ((e.getModifiers() & Toolkit.getDefaultToolkit().getMenuShortcutKeyMask())
                    == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) {
                ZoomModel model = new ZoomModel(panel, MolPainterCommon.DEFAULT_PAINT_SCALE);
                if (e.getWheelRotation() < 0) {
                    model.zoomIn(e.getX(), e.getY());
                } else {
                    model.zoomOut(e.getX(), e.getY());
                }
            } else {
                updateCanvas();
            }
            // The event is always forwarded to the parent component, so the enclosing container
            // still handles the wheel.
            e.getComponent().getParent().dispatchEvent(e);
            repaint();
        }

        @Override
        public void mouseEntered(MouseEvent ev) {
            if (!getCanvas().isEnabled()) {
                return;
            }
            if (getCanvas().popupVisible()) {
                return;
            }
            if (!currentTool.isEnabled()) {
                return;
            }

            setScreenPointerPos(ev.getX(), ev.getY());
            getEditor().pointerEnterExit(true);
            getCanvas().repaint();
        }

        @Override
        public void mouseExited(MouseEvent ev) {
            if (!getCanvas().isEnabled()) {
                return;
            }
            if (getCanvas().popupVisible()) {
                return;
            }
            if (!currentTool.isEnabled()) {
                return;
            }

            setScreenPointerPos(ev.getX(), ev.getY());
            getEditor().pointerEnterExit(false);
            getCanvas().repaint();
        }

        @Override
        public void mouseClicked(MouseEvent ev) {
            if (!getCanvas().isEnabled()) {
                return;
            }
            if (!currentTool.isEnabled()) {
                return;
            }

            int mod = ev.getModifiers();
            // left button without Shift or Ctrl while a navigation mode is active
            if (getCanvas().getNavMode() != 0 && (mod & 0x10) != 0 && (mod & 3) == 0 && !ev.isPopupTrigger()) {
                // Reapplies the current tool with changeSel false, which leaves navigation without
                // changing the selection.
                setTool(currentTool, false, false);
            }
        }

        @Override
        public void mousePressed(MouseEvent ev) {
            CalculationPromoter.mousePressed(getTool(),editor.getPointedObject());
            if (!getCanvas().isEnabled()) {
                return;
            }
            if (!currentTool.isEnabled()) {
                return;
            }

            requestFocusInWindow();
            setScreenPointerPos(ev.getX(), ev.getY());
            RotationContext.setBegin(getPointerPos());
            // The popup trigger is recorded on press, since on Unix-like systems the trigger
            // arrives with the press rather than the release.
            if (ev.isPopupTrigger()) {
                popupTriggeredOnUnixLikeSystems = true;
            }
            if (sketchCanvas.popupVisible()) {
                sketchCanvas.popupHidden();
            }
            // Other buttons stop here, after the pointer position and popup state are updated.
            if (ev.getButton() != MouseEvent.BUTTON1) {
                return;
            }
            // Tool gestures start only outside navigation mode. A click count above one is passed
            // as a double click.
            if (getCanvas().getNavMode() == 0) {
                getEditor().curfragMoved = false;
                currentTool.buttonDown(ev.getClickCount() > 1, ev.getModifiers(), ev);
                repaint();
            }
            // This runs after buttonDown, so the pointed object reflects the press. A charge hit
            // switches to a charge mode wrapping the current tool.
            setSketchModeIfChargeHit();
            getCanvas().initDrag(ev);
        }

        private void setSketchModeIfChargeHit() {
            PointedObject o = currentTool.getPointedObject(panel.getCanvas().getPainter().getTransformations());
            if (!(o instanceof ChargePO)) {
                return;
            }
            // The charge mode keeps the current tool so it can be returned to later.
            setTool(new ChargeSketchMode(editor, SketchPanel.this, currentTool, ((ChargePO) o).getContainedObject()));
        }
    }


}
