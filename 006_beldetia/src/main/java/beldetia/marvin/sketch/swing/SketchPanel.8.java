package beldetia.marvin.sketch.swing;
import beldetia.common.swing.io.input.FileLoader;
import beldetia.common.swing.io.input.handler.OpenInputHandler;
import beldetia.license.HasSpecialLicenseRule;
import beldetia.marvin.MoleculeDrawingUtil;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.modules.reaction.ReactionEditUtils;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.sketch.hit.AtomPO;
import beldetia.marvin.sketch.hit.BondPO;
import beldetia.marvin.sketch.hit.MObjectPO;
import beldetia.marvin.sketch.hit.PointedObject;
import beldetia.marvin.sketch.swing.modules.GUIConfigurationDialog;
import beldetia.marvin.sketch.tool.AtomSM;
import beldetia.marvin.sketch.tool.BondSM;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.marvin.sketch.tool.NoStructureSM;
import beldetia.marvin.sketch.tool.RectangleSelectSM;
import beldetia.marvin.sketch.tool.ToolOwner;
import beldetia.marvin.sketch.tool.graphicalobject.arrow.ArrowSM;
import beldetia.marvin.uif.aloe.ToolbarDockHandler;
import beldetia.marvin.uif.dialog.model.ConfigurationModel;
import beldetia.marvin.uif.dialog.view.StartupConfigurationView;
import beldetia.marvin.uif.module.ConfigurationException;
import beldetia.marvin.uif.module.GUIModule;
import beldetia.marvin.util.CleanUtil;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MDocumentUtil;
import beldetia.struc.MObject;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.PeriodicSystem;
import beldetia.struc.RgMolecule;
import beldetia.struc.RgMoleculeGraphIface;
import beldetia.struc.RxnMolecule;
import beldetia.struc.graphics.MNameTextBox;
import beldetia.struc.graphics.MPolyline;
import java.awt.Frame;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@HasSpecialLicenseRule
public class SketchPanel extends MolPanel implements WindowListener, ComponentListener, AncestorListener,
        ChangeListener, ToolOwner, CommandExcecutor, CommandCaller {

    private static final Logger LOG = LoggerFactory.getLogger(SketchPanel.class);

    private final SketchCanvas sketchCanvas;
    private final ToolbarDockPane dockPane;

    //---------------
    // MoleculePanel
    //---------------
    /**
     * Enables/disables the canvas, the menu bar, the toolbars and the status bar.
     *
     * @see #isEnabled
     */
    @Override
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        sketchCanvas.setEnabled(b);
        setCurrentMenubarEnabled(b);
        String[] barIDs = dockPane.getToolBarNames();
        // Each toolbar listed by the dock pane gets the same enabled state, set while holding the
        // GUI module's lock.
        synchronized (guiModule) {
            for (String barID : barIDs) {
                guiModule.getToolBarController(barID).setEnabled(b);
            }
        }
        setStatusbarEnabledConditionally(b);
    }

    private void updateNameBox() {
        Molecule m = getMol();
        MDocument doc = m.getDocument();
        if (doc != null) {
            // The preferred width is the canvas width in pixels divided by the painter scale, so
            // every name box spans the canvas in model units; for example, 800 px at scale 20
            // gives 40. A document without name boxes is left unchanged.
            for (int i = doc.getObjectCount() - 1; i >= 0; i--) {
                if (doc.getObject(i) instanceof MNameTextBox) {
                    MNameTextBox mt = (MNameTextBox) doc.getObject(i);
                    mt.setPreferredWidth(sketchCanvas.getWidth() / getEditor().getPainter().getScale());
                }
            }
        }
    }

    private EditorTool lastSelectSM;
    private EditorTool currentTool;

    /**
     * The rectangle selection tool is created lazily, and only when no selector tool has been
     * remembered yet.
     */
    private EditorTool getLastSelectSM() {
        if (lastSelectSM == null) {
            lastSelectSM = createDefaultSelectSM();
        }
        return lastSelectSM;
    }

    public void useDefaultSelectionMode() {
        setTool(getLastSelectSM());
    }

    private EditorTool createDefaultSelectSM() {
        return new RectangleSelectSM(getEditor(), this);
    }

    public void showCustomizeDialog() {
        showConfigurationDialog(true);
    }

    /**
     * Chooses the popup menu based on the type of the pointed object.
     */
    private JPopupMenu showPopup(MouseEvent e) {
        // A reaction arrow gets no popup at all, so the caller receives null. This check must come
        // before the MObjectPO branch, which would otherwise pick the "object" menu.
        PointedObject po = getEditor().getObjectForPopup();
        if (po instanceof MObjectPO && isReactionArrow(((MObjectPO) po).getMObject())) {
            return null;
        }
        String id;
        if (po instanceof MObjectPO) {
            id = "object";
        } else if (po instanceof AtomPO) {
            id = "atom";
        } else if (po instanceof BondPO) {
            id = "bond";
        } else {
            id = "edit";
        }
        return guiModule.showPopup(id, e);
    }

    private boolean isReactionArrow(MObject o) {
        // A reaction wrapped in an R-group molecule is unwrapped to its root first. The arrow is
        // matched by identity, not by equality.
        MoleculeGraph molg = getEditor().getMol();
        if (molg instanceof RgMolecule) {
            molg = ((RgMolecule) molg).getRoot();
        }
        return molg instanceof RxnMolecule
                && o instanceof MPolyline
                && o == ((RxnMolecule) molg).getItsArrow();
    }

    private boolean personalizationEnabled = true;

    private void setPersonalizationEnbaled(boolean b) {
        boolean oldValue = isPersonalizationEnabled();
        personalizationEnabled = b;
        firePropertyChange("personalizationEnabled",
                oldValue, isPersonalizationEnabled());
    }

    public boolean isPersonalizationEnabled() {
        // Any explicit shortcut, configuration or serialized configuration URL turns
        // personalization off, even while the flag is true.
        return personalizationEnabled
                && shortcutURL == null
                && configurationURL == null
                && serializedConfigurationURL == null;
    }

    private boolean isPersonalizationSaveEnabled() {
        // Saving also needs component actions to be off, on top of personalization being enabled.
        return isPersonalizationEnabled() && !useComponentActions;
    }
    private String configurationURL;
    private String shortcutURL;

    private void loadPersonalization() {
        // Personalization is loaded at most once. With personalization off and neither URL set,
        // nothing is loaded at all.
        if (this.getGUIModule().isConfigurationLoaded()) {
            return;
        }
        try {
            if (isPersonalizationEnabled()) {
                guiModule.setPersonalizationDirectory(customizationDirectory);
                guiModule.loadPersonalisation();
            } else if ((configurationURL != null) || (shortcutURL != null)) {
                guiModule.loadPersonalisation(configurationURL, shortcutURL);
            }
        } catch (IOException e) {
            // A load failure is logged and reported but not rethrown, so the panel keeps whatever
            // configuration the module already had.
            LOG.error("Missing or invalid configuration file!", e);
            getErrorDisplay().error("Missing or invalid configuration file!", e);
        }
    }

    private final Object saveLock = new Object();

    private void markMenuDirty() {
        synchronized (saveLock) {
            menuChanged = true;
        }
    }

    private void savePersonalisation() {
        if (!isPersonalizationSaveEnabled()) {
            return;
        }
        // The check and the write run under saveLock, the same lock markMenuDirty takes, so a
        // change marked during a save is not lost.
        synchronized (saveLock) {
            if (!menuChanged) {
                return;
            }
            try {
                // The dirty flag is cleared before writing. A failed write is therefore not
                // retried until markMenuDirty is called again.
                menuChanged = false;
                guiModule.writePersonalisation();
            } catch (IOException e) {
                LOG.error("Error saving personalisation!", e);
                getErrorDisplay().error("Error saving personalisation!", e);
            }
        }
    }

    public synchronized GUIModule getGUIModule() {
        if (guiModule == null) {
            try {
                // This is created once, under the panel's lock. A configuration error becomes an
                // unchecked exception, so callers never see a null module.
                guiModule = new SketchGUIModule(this, serializedConfigurationURL);
                guiModule.setToolbarFloatable(toolbarFloatable);
                // The bond actions are run before the registry listener below is added.
                preloadBondActions();
            } catch (ConfigurationException e) {
                throw new RuntimeException("Error loading GUI configuration!", e);
            }
            // Menu bar updates are posted to the Swing event thread, whichever thread fires the
            // registry change.
            guiModule.addPropertyChangeListener("guiRegistry", evt -> SwingUtilities.invokeLater(() -> {
                currentSketcherMenuBar = guiModule.getMenuBar();
                fireMenuBarChanged(guiModule.getMenuBar());
            }));
            updateModuleActionMap();
        }
        return guiModule;
    }

    /**
     * Performs each bond action once, ending with the single bond.
     */
    private void preloadBondActions() {
        // Every bond action is performed once with a null event. "bond.single" must stay last so
        // that it is the one left active.
        guiModule.getActions().getAction("bond.double").actionPerformed(null);
        guiModule.getActions().getAction("bond.triple").actionPerformed(null);
        guiModule.getActions().getAction("bond.aromatic").actionPerformed(null);
        guiModule.getActions().getAction("bond.singleUp").actionPerformed(null);
        guiModule.getActions().getAction("bond.singleDown").actionPerformed(null);
        guiModule.getActions().getAction("bond.singleEither").actionPerformed(null);
        guiModule.getActions().getAction("bond.doubleCT").actionPerformed(null);
        guiModule.getActions().getAction("bond.doubleCTU").actionPerformed(null);
        guiModule.getActions().getAction("bond.singleOrDouble").actionPerformed(null);
        guiModule.getActions().getAction("bond.singleOrAromatic").actionPerformed(null);
        guiModule.getActions().getAction("bond.doubleOrAromatic").actionPerformed(null);
        guiModule.getActions().getAction("bond.any").actionPerformed(null);
        guiModule.getActions().getAction("bond.coord").actionPerformed(null);
        guiModule.getActions().getAction("bond.single").actionPerformed(null);
    }

    private void updateModuleActionMap() {
        if (guiModule != null && rootPane != null) {
            // The module uses the root pane's action map only while component actions are on;
            // otherwise it gets null. Nothing happens until both the module and the root pane
            // exist.
            guiModule.setActionMap(useComponentActions ? rootPane.getActionMap() : null);
        }
    }

    private void showConfigurationDialog(boolean customize) {
        beginHourglass();
        try {
            GUIConfigurationDialog guiConfDialog = new GUIConfigurationDialog(getGUIModule(), this);
            if (isPersonalizationEnabled()) {
                // The panel stops listening to dock changes while the dialog is open. The finally
                // block re-attaches it, also when the dialog fails.
                getDockHandler().removeChangeListener(this);
            }
            boolean okPressed;
            if (customize) {
                okPressed = guiConfDialog.showCustomizeDialog();
            } else {
                // The plain configuration dialog has no cancel result, so it always counts as
                // accepted and triggers a save.
                guiConfDialog.showGUIConfigurationDialog();
                okPressed = true;
            }
            if (okPressed) {
                markMenuDirty();
                savePersonalisation();
            }
        } catch (SecurityException sex) {
            // Security exceptions go to the firewall error display, not to the general error
            // display.
            getErrorDisplay().firewallError(sex, null);
        } finally {
            if (isPersonalizationEnabled()) {
                getDockHandler().addChangeListener(this);
            }
            endHourglass();
        }
    }

    public void showGUIConfigurationDialog() {
        showConfigurationDialog(false);
    }

    public boolean isCloseEnabled() {
        return closeEnabled;
    }

    public void setCloseEnabled(boolean b) {
        boolean oldValue = closeEnabled;
        closeEnabled = b;
        firePropertyChange("closeEnabled", oldValue, b);
    }

    public boolean isTransferButtonVisible() {
        return transferButtonVisible;
    }

    private void setTransferButtonVisible(boolean b) {
        boolean oldValue = isTransferButtonVisible();
        transferButtonVisible = b;
        firePropertyChange("transferButtonVisible", oldValue, isTransferButtonVisible());
    }

    @Override
    public boolean isValenceCheckEnabled() {
        return isValenceCheckEnabledParameter;
    }

    @Override
    public void updateBounds() {
        mpainter.setBoundsFor(getEditor().getMol(), false);
    }

    public void setAutoCheckStructure(boolean b) {
        userSettings.setAutoCheckStructure(b);
    }

    public boolean isAutoCheckStructure() {
        return userSettings.isAutoCheckStructure();
    }

    private synchronized ToolbarDockHandler getDockHandler() {
        if (dockHandler == null) {
            // The handler is created once and keeps the GUI module as it was at the first call.
            dockHandler = new ToolbarDockHandler(null, dockPane, guiModule, true);
        }
        return dockHandler;
    }

    public void zoomToScaffold() {
        MoleculeGraph mg = getEditor().getDocument().getMainMoleculeGraph();
        if (mg instanceof RgMoleculeGraphIface && ((RgMoleculeGraphIface) mg).getRgroupCount() > 0) {
            mg = ((RgMoleculeGraphIface) mg).getRootG();
            // History is suspended during the fit so that the zoom is recorded once, through
            // historizeAfterZoom. The previous history state is restored afterwards. Without
            // R-groups this method does nothing.
            boolean histEnabled = getEditor().setHistorizeEnabled(false);
            fitFragment(false, new MoleculeGraph[]{mg}, 0);
            getEditor().setHistorizeEnabled(histEnabled);
            getEditor().historizeAfterZoom(false, new MoleculeGraph[]{mg});
        }
    }

    public List<String> getDisabledGroupTypes() {
        if (disabledGroupTypes != null) {
            // A read-only view of the stored list is returned, so later changes to that list show
            // through it. When nothing is set, a fresh empty list is returned.
            return Collections.unmodifiableList(disabledGroupTypes);
        }
        return new ArrayList<>();
    }

    public void setDisabledGroupTypes(List<String> disabledGroupTypes) {
        // The caller's list is stored as it is, not copied.
        this.disabledGroupTypes = disabledGroupTypes;
    }

    private boolean pseudoEnabled = true;

    public boolean isPseudoEnabled() {
        return pseudoEnabled;
    }

    @Override
    public void setLonePairsVisible(boolean v) {
        super.setLonePairsVisible(v);
        fireChangeEvent(new SketchChangeEvent(this, 7));
        lonePairVisibilityOrCalcChanged();
    }

    @Override
    public void doSetLonePairsAutoCalc(boolean b) {
        super.doSetLonePairsAutoCalc(b);
        fireChangeEvent(new SketchChangeEvent(this, 7));
        lonePairVisibilityOrCalcChanged();
    }

    @Override
    public void setLonePairsAutoCalc(boolean v) {
        super.setLonePairsAutoCalc(v);
        fireChangeEvent(new SketchChangeEvent(this, 7));
        lonePairVisibilityOrCalcChanged();
    }

    private void lonePairVisibilityOrCalcChanged() {
        // Electron containers are brought in line with the painter's current lone-pair settings
        // before the canvas is repainted.
        MDocument.fixElectronContainers(getEditor().getDocument(),
                getEditor().getPainter().getCommon().areLonePairsAutoCalc(),
                getEditor().getPainter().getCommon().areLonePairsVisible());
        getCanvas().repaint();
    }

    @Override
    public void setMoleculeFromFile(final File file, final Molecule molecule) {
        setFile(file);
        setLoadCwdToUserSettings(new File(file.getAbsolutePath()));
        Molecule mol = molecule;
        // Old documents are initialised before the reaction fix-up, and both use the
        // automatic-reaction setting.
        ReactionEditUtils.initOldDocuments(mol.getDocument(), userSettings.isAutomaticReactionEnabled());
        mol = ReactionEditUtils.fixReaction(mol, userSettings.isAutomaticReactionEnabled(), getEditor());
        setMol(mol, () -> {
            fireMoleculeFileOpened();
        });
        // A single loaded molecule leaves no per-index molecule map.
        setMoleculeMap(null);
        // This runs after setMol, so a freshly loaded file counts as unedited.
        getEditor().resetDocumentEdited();
    }

    @Override
    public void setMoleculesFromFile(final File file, final Map<Integer, Molecule> moleculeMap,
            final boolean notSelected) {
        setFile(file);
        setLoadCwdToUserSettings(new File(file.getAbsolutePath()));
        // A lone unselected entry does not keep a map. A selection, or more than one molecule,
        // keeps it.
        if (notSelected && moleculeMap.size() == 1) {
            setMoleculeMap(null);
        } else {
            setMoleculeMap(moleculeMap);
        }
        // The map must not be empty, because fuseMolecules takes its first element
        // unconditionally.
        Molecule mol = fuseMolecules(cleanMoleculesToSet(moleculeMap.values()).iterator());
        // The fused molecule needs a document, since the reaction calls below read
        // mol.getDocument().
        if (mol.getDocument() == null) {
            new MDocument(mol);
        }
        ReactionEditUtils.initOldDocuments(mol.getDocument(), userSettings.isAutomaticReactionEnabled());
        mol = ReactionEditUtils.fixReaction(mol, userSettings.isAutomaticReactionEnabled(), getEditor());
        setMol(mol, () -> {
            fireMoleculeFileOpened();
        });
        getEditor().resetDocumentEdited();
    }
    private Map<Integer, Molecule> moleculeMap;

    private void setMoleculeMap(final Map<Integer, Molecule> map) {
        moleculeMap = map;
    }

    private Map<Integer, Molecule> getMoleculeMap() {
        return moleculeMap;
    }

    @Override
    public void appendMolecule(Molecule molecule) {
        // A mutable list is needed here, because appendMolecules inserts into it.
        List<Molecule> mols = new LinkedList<>();
        mols.add(molecule);
        appendMolecules(mols);
    }

    @Override
    public void appendMolecules(List<Molecule> molecules) {
        // The caller's list is modified: the current molecule goes in first and becomes the base
        // that the others are fused into.
        molecules.add(0, getMol());
        // This is captured before the canvas changes. Appending onto an empty canvas leaves the
        // document marked as unedited.
        boolean isEmptyCanvas = getEditor().isEmpty();

        Molecule mol = fuseMolecules(cleanMoleculesToSet(molecules).iterator());

        setMol(mol);
        if (isEmptyCanvas) {
            getEditor().resetDocumentEdited();
        }
    }

    private List<Molecule> cleanMoleculesToSet(Collection<Molecule> molecules) {
        Molecule[] mols = molecules.toArray(new Molecule[0]);
        // Molecules are arranged only when there is more than one. The returned list is backed by
        // the array and has a fixed size.
        if (mols.length > 1) {
            CleanUtil.arrangeMolecules(mols, 2, -1);
        }
        return Arrays.asList(mols);
    }

    private Molecule fuseMolecules(Iterator<Molecule> mi) {
        // The first molecule receives all later ones, and their document sets are merged into its
        // document. At least one element is required.
        Molecule mol = mi.next();
        while (mi.hasNext()) {
            Molecule nextMolecule = mi.next();
            mol.fuse(nextMolecule, false);
            MDocumentUtil.fuseSets(mol.getDocument(), nextMolecule.getDocument());
        }
        return mol;
    }

    @Override
    public void setLoadedGUIProperties(MPropertyContainer guiProperties) {
        // Loaded GUI properties are applied only while global GUI properties are being saved.
        if (getSaveGlobalGUIProperties()) {
            setGlobalGUIProperties(guiProperties);
        }
    }

    @Override
    protected void fileOpen(File file,
            final String opts) {
        try {
                FileLoader.openFile(this, file, new OpenInputHandler(), this, opts,
                        getClean2dOpts());
        } catch (Exception e) {
            // Any failure while opening is reported, not thrown.
            getErrorDisplay().error(e);
        }
    }
    private String serializedConfigurationURL;

    //------------------------
    // MoleculePanelListeners
    //------------------------
    @Override
    public void savePerformed(File f) {
        super.savePerformed(f);
        // The save marks the document as saved before exit and as unedited.
        isSavedBeforeExit = true;
        getEditor().resetDocumentEdited();
        updateStatusBarConditionally();
    }

    public void showStartupSelector() {
        JDialog dialog = new JDialog((Frame) SwingUtilities.getWindowAncestor(this), true);
        dialog.setTitle("Choose a preferred skin to MarvinSketch");
        StartupConfigurationView startupView = new StartupConfigurationView(new ConfigurationModel(getGUIModule(), null));
        dialog.getContentPane().add(startupView.getComponent());
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        // The modal dialog blocks here until it is closed.
        dialog.setVisible(true);
        // The selector stays enabled unless the user ticked "never again".
        userSettings.setStartupSelectorShown(!startupView.isNeverAgain());
    }

    boolean isExperimentalFeaturesAreAllowed() {
        return userSettings.isExperimentalFeaturesAreAllowed();
    }

    public void doAddNoStuctureLabel() {
        setTool(new NoStructureSM(getEditor(), this));
    }

    public void setSketchMode(EditorTool tool, boolean centralize, boolean resize, boolean nomore, boolean release) {
        // The tool is captured before any change, so the property change event reports the
        // previous and the effective tool.
        EditorTool prevTool = currentTool;
        synchronized (getMolPanelLock()) {
            if (tool.isSelector()) {
                // Selector tools are remembered, so later drawing tools can return to them.
                lastSelectSM = tool;
            }
            Molecule sketchMolecule = tool.getMol();
            applySettings(sketchMolecule);
            MDocument sketchDoc = sketchMolecule != null ? sketchMolecule.getDocument() : null;
            transformSketchMolecule(sketchMolecule, sketchDoc, centralize, resize);
            boolean isSgroup = sketchMolecule != null && MoleculeDrawingUtil.isSgroup(sketchMolecule);
            if (!isSgroup) {
                // a single non-query atom is drawn with the atom tool
                MolAtom a = sketchMolecule != null && MoleculeDrawingUtil.isAtom(sketchMolecule)
                        ? sketchMolecule.getAtom(0) : null;
                // A single non-query atom in a simple document is drawn with the atom tool instead
                // of the given tool.
                if (a != null && !a.isQuery() && (sketchDoc == null || sketchDoc.isSimpleMolecule())) {
                    tool = new AtomSM(getEditor(), this, a);
                }
            }
            if (sketchMolecule != null && (MoleculeDrawingUtil.isBond(sketchMolecule)
                    || MoleculeDrawingUtil.isAtom(sketchMolecule) && !sketchMolecule.getAtom(0).isQuery()
                    && !MoleculeDrawingUtil.isSgroup(sketchMolecule))
                    && (sketchDoc == null || sketchDoc.isSimpleMolecule())) {
                pressButton(tool, nomore);
                // When more than one atom is selected, the panel returns to the last selector,
                // except for an atom with atomic number 0.
                if (lastSelectSM != null && getEditor().hasSelection()
                        && getEditor().getSelectionDoc().getMainMoleculeGraph().getAtomCount() > 1
                        && (!MoleculeDrawingUtil.isAtom(sketchMolecule) || sketchMolecule.getAtom(0).getAtno() != 0)) {
                    setTool(lastSelectSM);
                }
            } else if (tool instanceof ArrowSM) {
                pressButton(tool, nomore);
                // The panel returns to the selector only when an arrow is already selected.
                if (shouldSetLastSelectTool((ArrowSM) tool)) {
                    setTool(lastSelectSM);
                }
            } else {
                setTool(tool);
                // Periodic-table buttons are released only for a releasing, repeatable mode.
                if (release && !nomore && periodicSystemDialog != null) {
                    periodicSystemDialog.releaseAll();
                }
            }
            firePropertyChange("sketchMode", prevTool, tool);
        }
    }

    private boolean shouldSetLastSelectTool(ArrowSM arrowSM) {
        return this.lastSelectSM != null && arrowSM.hasSelectedArrow();
    }

    /**
     * Sets the sketch mode given by name; atom and bond modes carry their
     * atomic number or bond type after a dot.
     */
    private void setSketchMode(String s) {
        Mode mode = Mode.forName(s);
        // Unknown mode names are ignored.
        if (mode == null) {
            return;
        }
        if (mode != Mode.ATOM && mode != Mode.BOND) {
            // Modes other than atom and bond simply run their action, if one is registered.
            Action action = getGUIModule().getActions().getAction(mode.getActionID());
            if (action != null) {
                action.actionPerformed(null);
            }
            return;
        }
        int flag = Mode.getFlag(s);
        if (flag == -1) {
            return;
        }
        EditorTool sm;
        if (mode == Mode.ATOM) {
            // Atom modes accept atomic numbers from 1 to the element count. Anything outside that
            // range, or a missing number (-1), is ignored.
            if (flag < 1 || flag > PeriodicSystem.getElementCount()) {
                return;
            }
            sm = new AtomSM(getEditor(), this, new MolAtom(flag));
        } else {
            if (mode != Mode.BOND) {
                return;
            }
            sm = new BondSM(getEditor(), this, BondSM.createBond(flag));
        }
        setSketchMode(sm, false, false, false, true);
    }

    private static void transformSketchMolecule(Molecule sketchMolecule, MDocument sketchDoc, boolean centralize,
            boolean resize) {
        if (sketchMolecule != null) {
            CTransform3D transformation = new CTransform3D();
            transformation.setIdentity();
            if (centralize) {
                DPoint3 center = sketchDoc != null ? sketchDoc.calcCenter() : sketchMolecule.calcCenter();
                sketchMolecule.setLocation(center);
                transformation.setTranslation(center.x, center.y, center.z);
            }
            if (resize) {
                double l = sketchMolecule.bondlength();
                if (l > 5e-05) {
                    transformation.setScale(1.0);
                }
            }
            // The transformation is applied to the whole document when there is one, otherwise to
            // the molecule only.
            if (sketchDoc != null) {
                sketchDoc.transform(transformation);
            } else {
                sketchMolecule.transform(transformation);
            }
        }
    }

    private JMenuBar currentSketcherMenuBar;
    private PeriodicSystemDialog periodicSystemDialog;
    private final JRootPane rootPane;

    private boolean closeEnabled = true;
    private String customizationDirectory;
    private boolean transferButtonVisible;
    private boolean toolbarFloatable = true;
    private boolean menuChanged = false;
    private boolean isValenceCheckEnabledParameter = true;
    private boolean useComponentActions = false;
    private List<String> disabledGroupTypes;
    private ToolbarDockHandler dockHandler;
    private MolPainter mpainter;
    private SketchGUIModule guiModule;
}
