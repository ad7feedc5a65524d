package beldetia.marvin.sketch.swing;
import beldetia.common.util.ColorParser;
import beldetia.enumeration.homology.HomologyGroup;
import beldetia.license.HasSpecialLicenseRule;
import beldetia.marvin.MoleculeDrawingUtil;
import beldetia.marvin.common.swing.MolButton;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.modules.reaction.ReactionEditUtils;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.paint.internal.util.GUIContracter;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.command.analysis.AbstractAnalysisBoxCommand;
import beldetia.marvin.sketch.command.analysis.RemoveAnalysisBoxCommand;
import beldetia.marvin.sketch.command.analysis.UpdateAnalysisBoxCommand;
import beldetia.marvin.sketch.hit.AtomPO;
import beldetia.marvin.sketch.hit.BondPO;
import beldetia.marvin.sketch.hit.MObjectPO;
import beldetia.marvin.sketch.hit.PointedObject;
import beldetia.marvin.sketch.tool.AbstractSelectSM;
import beldetia.marvin.sketch.tool.BondSM;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.marvin.sketch.tool.MoleculeSM;
import beldetia.marvin.sketch.tool.SketchModeFactory;
import beldetia.marvin.sketch.tool.StructureScaleSM;
import beldetia.marvin.sketch.tool.ToolOwner;
import beldetia.marvin.sketch.util.tool.MoleculeRelatedUtilities;
import beldetia.marvin.util.MolLoader;
import beldetia.marvin.util.ValenceUtil;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.graphics.MMidPoint;
import beldetia.struc.graphics.MRectanglePoint;
import beldetia.util.abbrevgroup.AbbrevGroupStorage;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ComponentListener;
import java.awt.event.WindowListener;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@HasSpecialLicenseRule
public class SketchPanel extends MolPanel
        implements WindowListener, ComponentListener, AncestorListener, ChangeListener, ToolOwner, CommandExcecutor, CommandCaller {

    private static final Logger LOG = LoggerFactory.getLogger(SketchPanel.class);

    private final SketchCanvas sketchCanvas;

    private JFrame mframe;

    private MolButton mbutton;

    private MolPainter mpainter;

    private PeriodicSystemDialog periodicSystemDialog;

    private double buttonMaxScale;

    private SketchGUIModule guiModule;

    private EditorTool currentTool;

    private static final Object abbrevgroupStorageLock = new Object();

    private AbbrevGroupStorage abbrevgroupStorage;

    private final MolEditor editor;

    private final SketchScrollPane scrollPane;

    private boolean componentAdded; // was this component successfully added
                                    // to a parent?

    private Molecule initMolecule;

    private static void addSeparator(JComponent menu) {
        // No separator is added to an empty menu, so a menu never starts with one.
        if (menu.getComponentCount() > 0) {
            menu.add(new JSeparator());
        }
    }

    /**
     * Adds a menu item for the given homology group to the popup menu. If it is
     * null, then it inserts a menu separator instead.
     *
     * @param homologyGroup The homology group to add.
     * @param menu the jcomponent containing the popup menu
     * @param vmnMode The display mode for homologous groups.
     */
    private void addHomologyMenuOption(HomologyGroup homologyGroup, JComponent menu, boolean vmnMode) {
        // A null group always gives a separator, even at the top of the menu.
        if (homologyGroup == null) {
            menu.add(new JSeparator());
        } else {
            // A group without the requested name adds no menu item.
            String alias = vmnMode ? homologyGroup.getVmnName().orElse(null) : homologyGroup.getPreferredName();
            if (alias != null) {
                JMenuItem menuItem = new JMenuItem(alias);
                menuItem.addActionListener(e -> {
                    setHomologySketchMode(alias);
                });
                menu.add(menuItem);
            }
        }
    }
    
    private void setHomologySketchMode(String alias) {
        final MolAtom a = new MolAtom(136);
        // The alias carries the chosen group name into the sketch mode.
        a.setAliasstr(alias);
        EditorTool sketchMode = SketchModeFactory.create(MoleculeDrawingUtil.createMolFromAtom(a), editor, this);
        setSketchMode(sketchMode, false, false, true, false);
    }

    private void resetMoveMode() {
        int opts0 = getDispopts();
        // Clears bits 8, 16 and 32 and keeps the rest; for example 0x3F becomes 0x07.
        final int mask = 0x38;
        opts0 &= ~mask;
        setDispopts(opts0, false, true);
    }

    void pressButton() {
        pressButton(getLastSelectSM(), false);
    }

    /**
     *
     * @param sm the sketchmode.
     * @param nomore if false, the periodic system dialog gets the molecule
     * of the sketch mode.
     */
    void pressButton(EditorTool sm, boolean nomore) {
        // Runs under the panel lock; a molecule the editor does not allow leaves the tool
        // unchanged.
        synchronized (getMolPanelLock()) {
            Molecule mol = sm.getMol();
            if (getEditor().isAllowed(mol)) {
                if (!nomore) {
                    if (periodicSystemDialog != null) {
                        periodicSystemDialog.setMolecule(mol);
                    }
                }
                EditorTool prev = currentTool;
                // Read before setTool so the check below sees the selection as it was before the
                // switch.
                boolean hasSelection = getEditor().hasSelection();
                setTool(sm);
                if (currentTool != prev) {
                    // If the new tool is a rubber and something was selected, a previous selector
                    // tool is set again through setSketchMode.
                    if (sm.isRubber() && hasSelection) {
                        if (prev.isSelector()) {
                            setSketchMode(prev, false, false, false, false);
                        }
                    }
                }
            }
        }
    }

    private void mbuttonfit() {
        synchronized (getMolPanelLock()) {
            if (mbutton != null) {
                Molecule m = getEditor().getMol();
                Container p = mbutton.getParent();
                if (p != null) {
                    mpainter.setBoundsFor(m, false);
                    Dimension d = MolButton.paintSize(p.getSize());
                    mpainter.setScreen(d);
                    double scale = mpainter.maxScale(d);
                    // A cap of zero or less means no cap; for example, a fitting scale of 40 with
                    // a cap of 25 is drawn at 25.
                    if (buttonMaxScale > 0.0 && scale > buttonMaxScale) {
                        scale = buttonMaxScale;
                    }
                    mpainter.setScale(scale);
                }
                // PI / 12 is a rotation step of 15 degrees.
                mbutton.setRotDiff(Math.PI / 12.0);
                mbutton.setMol(m);
                mbutton.setPainter(mpainter);
                mbutton.repaint();
            }
            // The status bar is updated even when there is no molecule button.
            updateStatusBarConditionally();
        }
    }

    public void doDragging(int x, int y) {
        sketchCanvas.setDraggedPointer(x, y);
    }

    private void ctrlOptDrag(int x, int y) {
        PointedObject po = getEditor().getPointedObject();
        Molecule mol = null;
        EditorTool sm = null;
        // Nothing happens unless there is a selection that can be dragged or the pointer is on an
        // atom, a bond or a graphical object; the selection takes precedence.
        if (((getEditor().hasSelection()) && maybeDnDDrag())
                || (po != null && po instanceof AtomPO) || (po != null && po instanceof BondPO)
                || (po != null && po instanceof MObjectPO)) {
            if (getEditor().hasSelection() && maybeDnDDrag()) {
                mol = getEditor().getMolSelection();
                sm = SketchModeFactory.create(mol, getEditor(), this);
            } else if (po != null && po instanceof AtomPO) {
                MolAtom a = ((AtomPO) po).getAtom();
                // The pointed atom is cloned and valence checked, then wrapped as a one-atom
                // molecule.
                MolAtom ma = (MolAtom)a.clone();
                ValenceUtil.setValenceCheckIfEnabled(ma.getParent());
                ma.valenceCheck();
                mol = MoleculeDrawingUtil.createMolFromAtom(ma);
                sm = new MoleculeSM(getEditor(), this, mol, null);
            } else if (po != null && po instanceof BondPO) {
                MolBond pb = ((BondPO) po).getBond();
                MolAtom a1 = pb.getAtom1();
                MolAtom a2 = pb.getAtom2();
                mol = new Molecule(null, 2, 1);
                mol.add(a1);
                mol.add(a2);
                mol.add(pb);
                sm = new MoleculeSM(getEditor(), this, mol, null);
            } else if (po != null && po instanceof MObjectPO) {
                MObject object = ((MObjectPO) po).getMObject();
                // A handle point is replaced by the object that owns it, so the whole rectangle or
                // line is dragged.
                if (object instanceof MRectanglePoint) {
                    object = ((MRectanglePoint) object).getParentRect();
                } else if (object instanceof MMidPoint) {
                    object = ((MMidPoint) object).getParentLine();
                } else if (object instanceof MPoint) {
                    MObject parentObject = null;
                    List<MObject> list = getEditor().getDocument().getAllObjects();
                    // Stops at the first document object this point is a child of; a point without
                    // a parent cancels the drag.
                    for (int i = 0; i < list.size() && parentObject == null; i++) {
                        parentObject = object.isChildOf(list.get(i)) ? list.get(i) : null;
                    }
                    if (parentObject == null) {
                        return;
                    }
                    object = parentObject;
                }
                // Extra objects of the document are never dragged.
                if (getEditor().getDocument().isExtraObject(object)) {
                    return;
                }
                // Highlight, drag and focus state are cleared before the object is cloned.
                getEditor().getDocument().unhighlightAll();
                getEditor().getDocument().setDraggedObject(null);
                getEditor().getDocument().setFocus(null);
                MObject mo = object.clone();
                mol = new Molecule();
                MDocument mdoc = new MDocument(mol);
                mdoc.addObject(mo);
                sm = new MoleculeSM(getEditor(), this, mol, null);
            }
            MDocument doc = (mol != null) ? mol.getDocument() : null;
            if (mol != null) {
                CTransform3D t = new CTransform3D();
                t.setIdentity();
                DPoint3 p;
                // A dragged graphical object is placed at the pointer converted to molecule
                // coordinates; other structures get the center of their own document or molecule.
                if (po instanceof MObjectPO) {
                    p = getEditor().getPainter().calcMolP(x, y);
                } else {
                    p = (doc != null) ? doc.calcCenter() : mol.calcCenter();
                }
                mol.setLocation(p);
            }
            getEditor().setPointedObject(null);
            setTool(sm);
            pressButton(sm, false);
        }
    }

    void changeDim() {
        // Any clean dimension other than 2 switches to 2D.
        if (getCleanDim() == 2) {
            changeDimTo3D();
        } else {
            changeDimTo2D();
        }
    }

    private void changeDimTo2D() {
        final Molecule m = getEditor().getMol();
        final MoleculeGraph umol = m.getGraphUnion();
        boolean isTrue3d = false;
        MolAtom a;
        for (int i = 0; i < umol.getAtomCount() && !isTrue3d; i++) {
            a = umol.getAtom(i);
            // Any atom with a nonzero z coordinate makes the structure count as 3D.
            isTrue3d = a.getZ() != 0.0;
        }
        if (isTrue3d) {
            int r = JOptionPane.showConfirmDialog(this,
                    "Switching to 2D mode is only possible after cleaning the molecule in 2D.\nDo you want to clean it?",
                    "Clean in 2D?", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (r == JOptionPane.YES_OPTION) {
                doClean(2);
            } else {
                // Declining keeps the z coordinates and only changes the dimension.
                m.setDim(2);	// set the dimension to 2
                setCleanDim(2);
            }
        } else {
            // A flat structure is cleaned in 2D without asking.
            doClean(2);
        }
    }

    private void changeDimTo3D() {
        final Molecule m = getEditor().getMol();
        final MoleculeGraph umol = m.getGraphUnion();
        boolean hasStereoInformation = false;
        for (int i = 0; i < umol.getAtomCount() && !hasStereoInformation; i++) {
            hasStereoInformation = umol.getChirality(i) != 0;
        }
        // Without stereo information no dialog is shown and the dimension changes without
        // cleaning.
        int r = JOptionPane.NO_OPTION;
        if (hasStereoInformation) {
            r = JOptionPane.showConfirmDialog(this,
                    "Switching to 3D mode might remove stereo informations on the molecule, if not cleaned.\nDo you want to clean it?",
                    "Clean in 3D?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
        }
        // Cancel or closing the dialog leaves the dimension unchanged.
        if (r == JOptionPane.YES_OPTION) {
            setCleanDim(3);
            doClean(3);
        } else if (r == JOptionPane.NO_OPTION) {
            m.setDim(3);
            setCleanDim(3);
        }	// Cancel

    }

    /**
     * Return whether Winmode is on. The default winmode is on.
     *
     * @return boolean
     * @see #setWinmode
     * @see #setCloseEnabled
     * @see #isCloseEnabled
     */
    public boolean getWinmode() {
        // True without a frame, or when the frame shows this panel as its content pane.
        if (mframe != null) {
            return mframe.getContentPane() == this;
        }
        return true;
    }

    /**
     * Set the Winmode. Turning it off hides the periodic system dialog and the
     * frame of the panel.
     *
     * @param x
     * @see #getWinmode
     * @see #setCloseEnabled
     * @see #isCloseEnabled
     */
    public void setWinmode(boolean x) {
        synchronized (getMolPanelLock()) {
            boolean old;
            if (mframe != null) {
                old = mframe.getContentPane() == this;
            } else {
                old = true;
            }
            if (x) {
                // Close is enabled in both branches; only switching off hides the periodic system
                // dialog and the frame.
                setCloseEnabled(true);
            } else {
                setPeriodicSystemVisible(false);
                if (mframe != null) {
                    hideWindow(mframe);
                }
                setCloseEnabled(true);
            }
            changeListeners.firePropertyChange("winmode", old, x);
            if (autoScale) {
                // Rescaling follows the event, still under the panel lock.
                scaleAndScrollToMolecule();
            }
        }
    }


    /**
     * @param loader
     * @return true if the superclass handled it, otherwise false.
     */
    @Override
    public boolean molLoaderFinished(MolLoader loader) {
        if (super.molLoaderFinished(loader)) {
            endHourglass();
            return true;
        }
        long id = loader.getId();
        // Loader ids from 196608 to 262143 only end the hourglass; their molecules are neither
        // read nor cleared.
        if (id >= 196608L && id < 262144L) {
            endHourglass();
            return false;
        }
        Molecule[] mols = loader.getMols();

        // A null or empty result keeps the current molecule; the loader is still cleared.
        if (mols != null && mols.length >= 1) {
            // For id 131072 the first molecule becomes the structure of a new sketch mode instead
            // of replacing the sketched molecule.
            if (id == 131072L) {
                EditorTool sm = SketchModeFactory.create(mols[0], getEditor(), this);
                setSketchMode(sm, false, false, false, true);
            } else {
                setMol(mols[0]);
            }
        }
        loader.clear();
        endHourglass();
        return false;
    }

    /**
     * Takes an expanded deep copy of the sketched structure; the index is not used.
     * @param index the index of the input molecule
     * @return the deep cloned molecule
     */
    @Override
    protected Molecule getPluginInputMol(final int index) {
        // The index is ignored; the copy is expanded, not the sketched molecule.
        Molecule m = getMol().cloneMoleculeWithDocument();
        GUIContracter.setExpanded(m);
        return m;
    }

    public boolean maybeDnDDrag() {
        // Dragging is possible only with no popup shown, the tool in move mode 1 or in move mode 0
        // with fragment translation enabled, no fragment rotation, and a tool other than a
        // structure scale tool.
        return !sketchCanvas.popupVisible() && currentTool != null
                && (currentTool.getMoveMode() == 1
                || (currentTool.isCurrentFragmentTranslationEnabled() && currentTool.getMoveMode() == 0))
                && !currentTool.isCurrentFragmentRotationEnabled()
                && !(currentTool instanceof StructureScaleSM);
    }

    /**
     * Removes the molecule with the supplied name from the user defined AG storage.
     * @param name name of the molecule to be removed
     */
    public void removeUsrAbbrevGroup(String name) {
        // The lock is static, so all panels share it even though each has its own storage field.
        synchronized (abbrevgroupStorageLock) {
            abbrevgroupStorage.remove(name);
        }
    }
    /**
     * Adds the {@code mols} molecules to the user defined AG storage.
     * @param mols array of molecules to be added
     */
    public void setUsrAbbrevGroups(final Molecule[] mols) {
        synchronized (abbrevgroupStorageLock) {
            // Waits for preloading to finish before adding; if interrupted, it logs and adds the
            // molecules anyway.
            if (abbrevgroupStorage.isPreloadingStarted()) {
                try {
                    abbrevgroupStorage.joinPreload();
                } catch (InterruptedException e) {
                    LOG.warn("not interesting", e);
                }
            }
            for (Molecule mol: mols) {
                abbrevgroupStorage.addMolecule(mol);
            }
        }
    }

    /**
     * Sets the first of the loaded molecules as the sketched one.
     *
     * @param idx the source index of the molecule
     * @param mols The molecules.
     */
    @Override
    public void molLoaded(int idx, Molecule... mols) {
        // With no molecules this passes null, which setMol turns into an empty molecule.
        setMol(mols.length > 0 ? mols[0] : null);
    }

    /**
     * Updates the panel according to the changed property.
     *
     * @param ev PropertyChangeEvent
     */
    @Override
    public void propertyChange(final PropertyChangeEvent ev) {
        super.propertyChange(ev);
        String name = ev.getPropertyName();
        Object value = ev.getNewValue();
        final Object src = ev.getSource();
        Component comp = (src instanceof Component) ? (Component) src : null;

        if (comp != null && name.equals("ancestor")) {
            Container p = comp.getParent();
            // Only ancestor changes of the molecule button that has a parent are handled; its
            // requested size is set to the parent's size before it is fitted.
            if (p != null && comp == mbutton) {
                synchronized (getMolPanelLock()) {
                    Dimension d = p.getSize();
                    mbutton.setReqSize(d);
                    mbuttonfit();
                    p.validate();
                }
            }
        } else if (name.equals("dropComplete")) {
            // Any non-null new value counts as a successful drop.
            final boolean dropWasSuccessful = value != null;
            if (dropWasSuccessful) {
                final Molecule fixedReaction = ReactionEditUtils.fixReaction(getMol(),
                        true, getEditor());
                setMol(fixedReaction);
            }
        } else if (name.equals("automaticReactionEnabled")) {
            final boolean newValue = ((Boolean)value).booleanValue();
            getEditor().setReactionSupported(newValue);
            ReactionEditUtils.fixReaction(getMol(), isAutomaticReactionEnabled(), getEditor());
        } else if (name.equals("rgroupCreated")) {
            ReactionEditUtils.fixReaction(getMol(), painterCommon.isAutomaticReactionEnabled(), getEditor());
        } else {
            switch (name) {
                case "SketchEvent-MoleculeJoined":
                    if (MoleculeRelatedUtilities.hasAnalysisBox(getEditor().getDocument())) {
                        getEditor().unselect();
                    }
                    // falls through to the analysis box update
                case "mol": {
                    boolean enable = canEnableInsertAnalysisBoxAction();
                    getInsertAnalysisBoxAction().setEnabled(enable);

                    // When the document is empty or holds a no-structure element, the box is
                    // removed rather than updated.
                    AbstractAnalysisBoxCommand cmd = enable ? createUpdateAnalysisBoxCommand() : new RemoveAnalysisBoxCommand();
                    execute(cmd);
                    break;
                }
                case "toolbarFloatable":
                    if (guiModule != null) {
                        guiModule.setToolbarFloatable(isTrue(userSettings.getProperty("toolbarFloatable")));
                    }
                    break;
                case "terminalBondDeletionStyle":
                    getEditor().setDeleteRemovesTerminalAtoms(value.equals("withAtom"));
                    break;
                case "dimension":
                    // The new value must print as an integer, otherwise parseInt throws.
                    if (Integer.parseInt(value.toString()) == 3) {
                        EditorTool sm = currentTool;
                        // In 3D a select tool is kept as long as its selection has at least one
                        // bond.
                        if (sm instanceof AbstractSelectSM
                                && getEditor().getSelectionDoc().getMainMoleculeGraph() != null
                                && getEditor().getSelectionDoc().getMainMoleculeGraph().getBondCount() != 0) {
                            break;
                        }
                        // The single-bond tool is pressed first and the previous tool is pressed
                        // again afterwards, unless the previous tool was already a bond tool.
                        EditorTool bondSketchMode = new BondSM(getEditor(), this, BondSM.createBond(1));
                        pressButton(bondSketchMode, false);
                        if (!(sm instanceof BondSM)) {
                            pressButton(sm, false);
                        }
                    } else if (Integer.parseInt(value.toString()) == 2) {
                        fireChangeEvent(new SketchChangeEvent(this, 5));
                    }
                    break;
                case "chiralitySupport": {
                    int v = -1;
                    // Names are matched from the end of RS_OPTIONS, so with duplicate entries the
                    // highest index wins; an unmatched value must parse as an integer.
                    for (int i = RS_OPTIONS.length - 1; i >= 0 && v == -1; i--) {
                        if (RS_OPTIONS[i].equals(value)) {
                            v = i;
                        }
                    }
                    if (v == -1) {
                        try {
                            v = Integer.parseInt(value.toString());
                        } catch (NumberFormatException e) {
                            // Leaves propertyChange at once, so the userSettings block below is
                            // not reached for this event.
                            return;
                        }
                    }
                    MolPainter p = mpainter;
                    if (p != null) {
                        p.getCommon().setChiralitySupport(v);
                    }
                    break;
                }
                default:
                    break;
            }
        }
        if (src == userSettings) {
            if (name.equals("autoCheckStructure")) {
                setAutoCheckStructure(userSettings.isAutoCheckStructure());
            } else if (name.equals("moreEnabled")) {
                setPeriodicSystemEnabled(Boolean.parseBoolean(userSettings.getProperty("moreEnabled")));
            } else if (name.equals("sketchAnyBond")) {
                setSketchAnyBond(userSettings.getProperty("sketchAnyBond"));
            } else if (name.equals("sketchCarbonVisibility")) {
                setCarbonVisibility(userSettings.getProperty("sketchCarbonVisibility"));
            } else if (name.equals("sketchColorScheme")) {
                setColorScheme(userSettings.getProperty("sketchColorScheme"));
            } else if (name.equals("sketchImplicitH")) {
                setSketchImplicitH(userSettings.getSketchImplicitH());
            } else if (name.equals("sketchLoadWorkingDir")) {
                ;// nothing to set
            } else if (name.equals("sketchMolbg2d")) {
                String sketchMolbg2dProp = userSettings.getProperty("sketchMolbg2d");
                if (sketchMolbg2dProp != null) {
                    setSketchMolbg2d(ColorParser.parseColor(sketchMolbg2dProp));
                    doBg(ColorParser.parseColor(sketchMolbg2dProp));
                }
            } else if (name.equals("sketchMolbg3d")) {
                String sketchMolbg3dProp = userSettings.getProperty("sketchMolbg3d");
                if (sketchMolbg3dProp != null) {
                    setSketchMolbg3d(ColorParser.parseColor(sketchMolbg3dProp));
                }
            } else if (name.equals("sketchRendering2d")) {
                setSketchRendering2d(userSettings.getProperty("sketchRendering2d"));
            } else if (name.equals("sketchRendering3d")) {
                setSketchRendering3d(userSettings.getProperty("sketchRendering3d"));
            } else if (name.equals("sketchSaveWorkingDir")) {
                ;// nothing to set
            } else if (name.equals("transferButtonVisible")) {
                setTransferButtonVisible(Boolean.parseBoolean(userSettings.getProperty("transferButtonVisible")));
            } else if (name.equals("sketchGridVisible")) {
                setGridVisible(userSettings.isGridVisible());
            }
           // After any user setting change, the selection points are updated.
           if(sketchCanvas != null) {
               getEditor().updateSelectionHPoints();
           }
        }
    }

    private boolean canEnableInsertAnalysisBoxAction() {
        final MDocument d = getEditor().getDocument();
        return (!d.isEmpty() && !MoleculeRelatedUtilities.containsNoStructureElement(d));
    }

    private UpdateAnalysisBoxCommand createUpdateAnalysisBoxCommand() {
        String termSettings = userSettings.getAnalysisBoxTerms();
        return new UpdateAnalysisBoxCommand(termSettings);
    }



     /**
     * Get the MButton.
     *
     * @return MolButton
     */
    public MolButton getMButton() {
        return mbutton;
    }

    public void setMol(Molecule mol) {
         setMol(mol, () -> {});
     }

    private void setMol(Molecule mol, Runnable preHistorize) {
        // Before the panel has been added to a parent, every call overwrites initMolecule with the
        // caller's own object, not the copy made below, so only the last one is kept.
        if (!componentAdded) {
            initMolecule = mol;
        }
        Molecule m = mol;
        // A null molecule is replaced by an empty one, so the editor is always given a non-null
        // molecule.
        if (m == null) {
            m = new Molecule();
        } else {
            // The editor never receives the caller's molecule: a molecule without a document is
            // cloned directly, one with a document is taken as that document's main-molecule
            // clone.
            m = (mol.getDocument() == null) ? (Molecule) mol.clone()
                    : (Molecule) mol.getDocument().cloneMainMolecule();
        }
        MDocument doc = (m.getDocument() == null) ? new MDocument(m)
                : m.getDocument();

        // Settings and the charge display fix are applied to the copy before the editor takes it,
        // so the history entry already holds the adjusted molecule.
        applySettings(m);
        fixAtomChargeForDisplay(m);

        MolEditor med = getEditor();
        med.setMol(m, preHistorize);
        
        // Runs after every load, so a loaded molecule that cannot have its R/S labels calculated
        // turns the labels off and warns even when the chirality setting itself did not change.
        handleRS(getChiralitySupport());
        
        // The view update is queued on the Swing event thread, so when setMol returns the editor
        // already holds the new molecule but the canvas, scale, scroll position and button have
        // not been refreshed yet.
        SwingUtilities.invokeLater(() -> doSetMol(doc));
    }

    private void doSetMol(MDocument doc) {
        resetCurrentTool();
        // The stored zoom is used only when the user setting allows it, and the property must hold
        // a Double or the cast fails.
        if (doc.properties().getObject("scale") != null && userSettings.getSaveLoadZoomFactorToMRV()) {
             double scaleFactor = MolPainterCommon.correctWithScreenResolution(((Double) doc.properties().getObject("scale")).doubleValue());
             setScale(scaleFactor);
         }
        updateCanvas();
        final Molecule mol = doc.getPrimaryMolecule();
        // The clean dimension follows the loaded molecule.
        setCleanDim(mol.getDim());
        updateControls();
        mbuttonfit();

        Rectangle2D r = getCurrentMoleculeBounds();
        // The canvas is only grown once the panel has a parent; if it grew, the bounds are
        // measured again before centering.
        if (componentAdded && increaseCanvasIfNeeded(r)) {
            r = getCurrentMoleculeBounds();
        }
        MolEditor med = getEditor();
        // Only one placement applies, in this order: auto scale, then the first page of a
        // multipage document, then zoom to the scaffold of an R-group molecule if the user setting
        // allows it, otherwise center on the bounds.
        if (getAutoScale()) {
            scaleAndScrollToMolecule();
        } else if (med.isMultipageEnabled()) {
            med.getDocument().getPageSettings().setSelectedPage(0);
            fitPage(med.getDocument().getPageSettings());
        } else if (isRgMolecule(mol) && getUserSettings().isZoomToScaffoldOnLoad()) {
            zoomToScaffold();
        } else {
            scrollPane.setCenter(r);
        }
        sketchCanvas.repaint();
    }

    @Override
    public void setChiralitySupport(int value) {
        boolean toShow = (value > 0);
        // Turning the labels on is refused when the stereo calculation has a problem; super is not
        // called, so the value is not stored, while zero or less always passes.
        if (toShow && hasRSStereoIsomerCalculationProblem()) {
            disallowRSVisible();
            warnUserForStereoCalculationProblem();
            return;
        }

        super.setChiralitySupport(value);
    }

    private void handleRS(int value) {
        boolean toShow = (value > 0);
        if (toShow && hasRSStereoIsomerCalculationProblem()) {
            disallowRSVisible();
            warnUserForStereoCalculationProblem();
        }      
    }
}
