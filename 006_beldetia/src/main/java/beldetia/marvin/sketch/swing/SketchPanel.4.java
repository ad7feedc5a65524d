package beldetia.marvin.sketch.swing;
import beldetia.license.HasSpecialLicenseRule;
import beldetia.marvin.collecting.UsageDataManager;
import beldetia.marvin.collecting.data.ActionHelper;
import beldetia.marvin.collecting.data.UsageAction;
import beldetia.marvin.common.UserSettings;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.atom.label.alternate.map.calculation.position.AtomMappingPositionCalculator;
import beldetia.marvin.sketch.KeyboardInput;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.command.CleanCommand;
import beldetia.marvin.sketch.swing.actions.InsertHomologyAction;
import beldetia.marvin.sketch.swing.actions.structure.parameters.CleanCommandParameters;
import beldetia.marvin.sketch.swing.modules.AbbrevGroupsDialogFactoryImpl;
import beldetia.marvin.sketch.swing.modules.GenericGroupsDialog;
import beldetia.marvin.sketch.swing.modules.GenericsDialogFactoryImpl;
import beldetia.marvin.sketch.swing.modules.PeriodicSystemDialogFactoryImpl;
import beldetia.marvin.sketch.swing.modules.RadioChooserDialog;
import beldetia.marvin.sketch.swing.templates.TemplateHandler;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.marvin.sketch.tool.SketchModeFactory;
import beldetia.marvin.sketch.tool.ToolOwner;
import beldetia.marvin.sketch.util.tool.MoleculeRelatedUtilities;
import beldetia.marvin.util.ColorSetUtil;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.Molecule;
import beldetia.struc.RgMoleculeGraphIface;
import beldetia.struc.graphics.MNameTextBox;
import beldetia.util.ImageExportUtil;
import beldetia.util.abbrevgroup.AbbrevGroupStorage;
import beldetia.util.abbrevgroup.ProgressAdapter;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sketch Molecule Editor
 */
@HasSpecialLicenseRule
public class SketchPanel extends MolPanel implements WindowListener, ComponentListener, AncestorListener, ChangeListener, ToolOwner, CommandExcecutor, CommandCaller {

    private static final Logger LOG = LoggerFactory.getLogger(SketchPanel.class);

    /* ---------------- Resources ---------------- */
    public static final ResourceBundle RESOURCES = getResourceBundle(
            SketchPanel.class.getName());
    /* ---------------- End resources ---------------- */

    /* ---------------- Variables ---------------- */
    private final SketchCanvas sketchCanvas;

    private final ToolbarDockPane dockPane;

    /** All keyboard accelerators. */
    private transient KeyboardInput keyboardInput;

    private MolPainter mpainter;

    private boolean periodicSystemEnabled = true;
    
    private final TemplateHandler templateHandler;
    private PeriodicSystemDialog periodicSystemDialog;
    private JPopupMenu homologiesPopupMenu;
    /**
     * Current sketcher mode.
     */
    private EditorTool currentTool;
    
    private boolean detached;
    
    /**
     * Timer whose action events trigger saving the personalisation.
     */
	private final Timer configurationSaveTimer;
    
    /**
     * Static, so one lock is shared by every SketchPanel instance.
     */
    private static final Object abbrevgroupStorageLock = new Object();
    private AbbrevGroupStorage abbrevgroupStorage;
    
    private final MolEditor editor;
    
    private final SketchScrollPane scrollPane;

    
    /* ---------------- End variables ---------------- */

    /**
     * Selects the axis chooser mode for the 3D rotation.
     *
     * @param mode the type of the selection mode, -1 switches the rotation off
     */
    public void doSetSelection3DRotationMode(int mode) {
        if (!isRotation3DTransformModeEnabled(mode)) {
            return;
        }
        
        int rot3DMode;
        if (mode == 0) {
            rot3DMode = 0;
            int na = MoleculeRelatedUtilities.getStructureJoinAtoms(getEditor().getSelectionDoc()).size();
            showAxisChooserModeInformation(na);
        } else if (mode == 1) {
            rot3DMode = 1;
        } else if (mode == 2) {
            rot3DMode = 2;
        } else if (mode == 3) {
            rot3DMode = 3;
        } else if (mode == 4) {
            rot3DMode = 4;
        } else if (mode == 5) {
            int nb = getEditor().setRotationAxisPoint();
            if (nb == -1) { 
                // When setRotationAxisPoint() reports -1, the user picks the axis type. A
                // cancelled dialog also yields -1, which switches rotation off below.
                rot3DMode = showAxisChooserDialog();
            } else {
                rot3DMode = 5;
            }
        } else if (mode == -1) {
            rot3DMode = -1;
        } else {
            // An unknown mode returns without touching the editor or firing an event.
            return;
        }
        
        // With any mode other than -1, the move mode is set to 3 and enabled. With -1 it is set to
        // 0 and disabled. The 3D rotation mode is enabled under the same rule.
        resetMoveMode();
        getEditor().setMoveMode(rot3DMode != -1 ? 3 : 0,
                                rot3DMode != -1);
        getEditor().set3DRotationMode(rot3DMode,rot3DMode != -1);
        
        sketchCanvas.repaint();
        fireChangeEvent(new SketchChangeEvent(this, 6));
    }

    /**
     * Shows information about the required user interactions for setting the
     * rotation axis if it is done in automatic mode. 
     * @param na number of atoms which can be used for the axis
     */
    private void showAxisChooserModeInformation(int na) {
        //joining bond of a selection of a molecule required for the rotation axis
        if (na == 0) {
            JOptionPane.showMessageDialog(this,
                    "There is no joining atom in the selected part, therefor no axis is defined for the rotation.\nPlease define axis by selecting two atoms!");
        } else if (na == 1) {
            JOptionPane.showMessageDialog(this,
                    "There is one joining atom in the selected part, this is going to be the first point of the axis of the rotation.\nPlease define the second point of the axis by selecting an atom!");
        } else if (na == 2) {
            JOptionPane.showMessageDialog(this,
                    "There are two joining atoms in the selected part, these are going to be the axis of the rotation.\nPlease start the rotation!");
        }
    }    
    
    /**
     * Opens the optionchooser dialog for the 3D rotation axis type.
     * 
     * @return the selected optionindex on success. -1 on failure.
     */
    private int showAxisChooserDialog() {
        String message = RESOURCES.getString("rotate.axischooser.message");
        String title = RESOURCES.getString("rotate.axischooser.title");
        int[] rotmodes = {0, 1, 2, 3, 4};
        List<String> options = new ArrayList<String>();
        for (int rotmode : rotmodes) {
            // Each option is inserted at the index equal to its mode. This only works because the
            // modes run 0 to 4 in ascending order, and it makes the selected option index equal to
            // the rotation mode.
            options.add(rotmode, RESOURCES.getString("rotate.axischooser.optionName." + rotmode));
        }

        RadioChooserDialog dialog = null;
        // A parent dialog is preferred over a parent frame. With neither, no dialog is shown and
        // -1 is returned.
        if (getParentDialog() != null) {            
            dialog = new RadioChooserDialog(message, options, getParentDialog(), title, true);
        } else if (getParentFrame() != null){
            dialog = new RadioChooserDialog(message, options, getParentFrame(), title, true);
        }
        if (dialog != null) {
            dialog.open();
            if (!dialog.isCanceled()) {            
                return dialog.getSelectedIndex();
            }
        }       
        return -1;
    }
    
    @Override
    public void doSource() {
        doSource(false);
    }
    
    public void doSourcename() {
        doSource(true);
    }
    
    /**
     * The naming flag is passed on to editSource(). doSourcename() sets it and doSource() clears
     * it.
     */
    private void doSource(boolean naming) {
        MolEditor med = getEditor();
        beginHourglass();
        try {
            editSource(med.getDocument(), 0, med.getPainter(), naming);
        } catch (SecurityException sex) {
            getErrorDisplay().firewallError(sex, null);
        } finally {
            endHourglass();
        }
    }

    @Override
    public void doCopy() {
        beginHourglass();
        try {
            clipboardOp(1);
        } catch (SecurityException sex) {
            getErrorDisplay().firewallError(sex, null);
        } finally {
            endHourglass();
        }
    }
    
    @Override
    public void doCopySMILES() {
        // The usage data is collected before the copy is attempted, so it is recorded even if the
        // copy fails.
        UsageDataManager.collect(getEditor(), ActionHelper.create(UsageAction.COPY_AS_SMILES));
        beginHourglass();
        try {
            clipboardOp(2);
        } catch (SecurityException sex) {
            getErrorDisplay().firewallError(sex, null);
        } finally {
            endHourglass();
        }
    }
    
    @Override
    public void doCopyAs() {
        beginHourglass();
        try {
            clipboardOp(4);
        } catch (SecurityException sex) {
            getErrorDisplay().firewallError(sex, null);
        } finally {
            endHourglass();
        }
    }
    
    @Override
    public void doCopyAsOLEDirect() {
        beginHourglass();
        try {
            clipboardOp(5);
        } catch (SecurityException sex) {
            getErrorDisplay().firewallError(sex, null);
        } finally {
            endHourglass();
        }
    }    
    
    @Override
    public void doPaste() {
        beginHourglass();
        try {
            boolean adjustScale = needsAdjustScale();
            // needsAdjustScale() must be sampled before clipboardOp(0). Once the paste fills the
            // molecule, the check no longer reports an empty editor.
            clipboardOp(0);
            if (adjustScale) {
                adjustScale();
            }
        } catch (SecurityException sex) {
            getErrorDisplay().firewallError(sex, null);
        } finally {
            endHourglass();
        }
    }

    private boolean needsAdjustScale() {
        return getEditor().getMol() == null || getEditor().getMol().isEmpty();
    }

    private void adjustScale() {
        Runnable r = () -> {
            // Documents with R-groups are never rescaled after a paste.
            if (getEditor().getMol() instanceof RgMoleculeGraphIface && 
                    ((RgMoleculeGraphIface)getEditor().getMol()).getRgroupCount() > 0) {
                return;
            }

            Rectangle bounds = getEditor().getPainter().getBoundsFor(getEditor().getDocument());
            Dimension screen = sketchCanvas.getSize();
            // The view is rescaled only when the document bounds exceed the canvas size in either
            // dimension. The scale is saved to history either way, unless the R-group check above
            // returned early.
            if (bounds.width > screen.width || bounds.height > screen.height) {
                scaleAndScrollToMolecule();
            }
            getEditor().saveScaleToHistory(getScale());
        };

        // On the event dispatch thread the adjustment runs at once. From any other thread it is
        // deferred to the event dispatch thread.
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }
    
    @Override
    public void doRegenBonds() {
        regenBonds(0);
    }

    @Override
    public void doClean(int dim) {
        CleanCommandParameters cleanParameters = CleanCommandParameters.createCleanParameters(this, dim, true);
        CleanCommand cmd = new CleanCommand(cleanParameters, isAutomaticReactionEnabled());
        execute(cmd);
    }

    @Override
    public void doClean2dWedgeBonds() {
        Molecule m = getMol();
        clean2dWedgeBonds(0, m);
    }

    @Override
    public void doResetView() {
        MolEditor med = getEditor();
        MDocument document = med.getDocument();
        int selectedPage = 0;
        if (med.isMultipageEnabled()) {
            // The selected page is read before the painter reset and written back after the first
            // fit. The page is then fitted again so the view matches the restored selection.
            selectedPage = document.getPageSettings().getSelectedPage();
        }

        MolPainter painter = med.getPainter();
        painter.resetMolPainter();
        setTool(currentTool, false, false);
        if (med.isMultipageEnabled()) {
            fitPage(document.getPageSettings());
            document.getPageSettings().setSelectedPage(selectedPage);
            fitPage(document.getPageSettings());
        }
        resetCanvas();
    }

    @Override
    public void doSaveImage() {
        try {
            if (showSaveImageFileChooser()) {
                saveImage(0);
            }
        } catch (OutOfMemoryError ome) {
            getErrorDisplay().error("The JVM has run out of memory. Try to lower scale.", ome);
        } catch (Exception e) {
            getErrorDisplay().error(e);
        }
    }

    @Override
    protected Molecule getMolForImage(int cellindex) {
        return getMol();
    }

    /**
     * Gets the original image properties merged with properties set in a dialog.
     * @param cellindex a cell is not used
     * @return the original image properties merged with properties set in a dialog.
     */
    @Override
    protected Properties getMergedProperties(int cellindex) {
        Rectangle r = getCanvas().getPainter().getBoundsFor(getMol().getDocument());
        // The global GUI properties are included only while this flag is true. The caller's
        // setting is restored after merging.
        boolean tmp = getSaveGlobalGUIProperties();
        setSaveGlobalGUIProperties(true);
        UserSettings us = new UserSettings(getUserSettings());
        // Image scale and margin are written into a new UserSettings built from the current ones,
        // not into the panel's own settings object.
        us.setProperty("imageScale", String.valueOf(getCanvas().getPainter().getScale()));
        us.setProperty("marginSize", String.valueOf(getCanvas().getPainter().getCommon().getMarginSize()));
        Properties p = ImageExportUtil.mergeProperties(us, getGlobalGUIProperties(), r);
        setSaveGlobalGUIProperties(tmp);
        return p;
    }

    public void doInsertName() {
        MDocument doc = getMol().getDocument();
        int no = doc.getObjectCount();
        MNameTextBox textBox = null;
        // The loop stops at the first name text box. A new box is created and aligned only when
        // the document has none.
        for (int i = 0; i < no && textBox == null; i++) {
            MObject o = doc.getObject(i);
            if (o instanceof MNameTextBox) {
                textBox = (MNameTextBox) o;
            }
        }
        if (textBox == null) {
            textBox = new MNameTextBox();
            textBox.setHorizontalAlignment(1);
            sketchCanvas.getPainter().alignNameBox(null, getEditor().getMol(), textBox);
            doc.addObject(textBox);
        }
        // The name is updated before the box, and the result is recorded in the history without
        // further arguments.
        getEditor().updateName(getMol());
        updateNameBox();
        getEditor().historize(false);
        sketchCanvas.repaint();
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        beginHourglass();
        try {
            String cmd = ev.getActionCommand();
            // A null command becomes "" so startsWith() cannot fail.
            cmd = (cmd != null) ? cmd : "";
            if (cmd.startsWith("plugin_")) {
                pluginActionPerformed(cmd, 0);
            } else if (ev.getSource() == configurationSaveTimer) {
                savePersonalisation();
            }
        } catch (SecurityException sex) {
            getErrorDisplay().firewallError(sex, null);
        } finally {
            endHourglass();
        }
    }
    
    public void doGenerics() {
        beginHourglass();
        try {
            DialogFactory<GenericGroupsDialog> df = new GenericsDialogFactoryImpl();
            df.setSketchPanel(this);
            df.showDialog();
        } catch (SecurityException sex) {
            getErrorDisplay().firewallError(sex, null);
        } finally {
            endHourglass();
        }
    }        
    
    /**
     * Loads the abbreviation molecules. Waits for a preload that has already
     * started; otherwise registers a listener that passes the groups to the
     * keyboard input when loading finishes, and starts the preload.
     */
    private void loadAbbrevGroups() {
        if (abbrevgroupStorage != null && isAbbrevGroupLoadingEnabled()) {
            // If a preload is already running, this call blocks until it ends. An interruption
            // ends the wait without loading anything further.
            if (abbrevgroupStorage.isPreloadingStarted()) {
                try {
                    abbrevgroupStorage.joinPreload();
                } catch (InterruptedException e1) {
                    // interrupted while waiting for the preload
                }
            } else {
                final SketchPanel panel = this;
                // The listener is registered before startPreload(), so the finish notification
                // cannot be missed. The keyboard input is created lazily here if it does not exist
                // yet.
                abbrevgroupStorage.addProgressListener(new ProgressAdapter() {
                    @Override
                    public void progressFinished() {
                        if (keyboardInput == null) {
                            createKeyBoardInput();
                        }
                        keyboardInput.setAbbrevGroups(abbrevgroupStorage);
                        fireChangeEvent(new SketchChangeEvent(panel, 3));
                    }
                });
                abbrevgroupStorage.prepareLoading();
                abbrevgroupStorage.startPreload(); //start the loading thread
            }
        }
    }
    
    public void doAbbrevGroups() {
        beginHourglass();
        try {
            DialogFactory<AbbrevGroupsDialog> df = new AbbrevGroupsDialogFactoryImpl();
            df.setSketchPanel(this);
            AbbrevGroupsDialog agd = df.createDialog();
            if (abbrevgroupStorage != null) {
                // Names are passed only when the storage exists. Otherwise the dialog opens
                // without them.
                agd.setNames(abbrevgroupStorage.getAbbreviationNames().toArray(new String[0]));
            }
            agd.open();
        } catch (SecurityException sex) {
            getErrorDisplay().firewallError(sex, null);
        } finally {
            endHourglass();
        }
    }

    /**
     * Initialises the dummy abbrevgroups of the keyboard input by them present in the user
     * template molecules.
     * Runs it as a separate thread.
     */
    private void initUserTemplates() {
        // The keyboard input is created on the calling thread before the background thread starts.
        if (keyboardInput == null) {
            createKeyBoardInput();
        }
        // The user template molecules are collected off the calling thread. This method returns
        // without waiting for them.
        Thread initUserTemplatesThread = new Thread() {
            @Override
            public void run() {
                setUsrAbbrevGroups(templateHandler.getMoleculesWithAbbreviations());
            }
        }; 
        initUserTemplatesThread.start(); 
    }

    private void createKeyBoardInput() {
        keyboardInput = new KeyboardInput(this, this::repaint);
    }

    public void selectAbbrevGroup(String s) {
        // Without a storage there is nothing to select, and the periodic system stays as it is.
        if (abbrevgroupStorage == null) {
            return;
        }
        synchronized (abbrevgroupStorageLock) {
            Molecule m = abbrevgroupStorage.getAbbrevGroup(s);
            // An unknown group name only copies the default set color. No tool is selected.
            if (m == null) {
                ColorSetUtil.copyDefaultSetColor(getEditor().getDocument(), getEditor().getPiece());
                return;
            }
            MolEditor medit = getEditor();
            // The group is normalised around the origin, with its first atom placed exactly at the
            // origin. Only then is it moved to the current pointer position.
            m.expandSgroups();
            DPoint3 p = m.calcCenter();
            m.moveTo(p);
            m.setLocation(new DPoint3(0, 0, 0));
            m.contractSgroups();
            m.getAtom(0).setXYZ(0.0, 0.0, 0.0);
            m.moveTo(medit.getPointerPos());
            EditorTool so = SketchModeFactory.create(m, medit, this);
            pressButton(so, false);
            // Picking an abbreviation group closes the periodic system dialog.
            setPeriodicSystemVisible(false);
        }
    }

    public Molecule getAbbrevGroup(String name) {
        // The null check runs under the class lock. Storage access uses abbrevgroupStorageLock,
        // the same lock selectAbbrevGroup() holds.
        synchronized (SketchPanel.class) {
            if (abbrevgroupStorage == null) {
                return null;
            }

            Molecule abbrevGroup;
            synchronized (abbrevgroupStorageLock) {
                abbrevGroup = abbrevgroupStorage.getAbbrevGroup(name);
            }
            return abbrevGroup;
        }
    }
 
    /**
     * Page down the editor.
     */
    void pageDown() {
        Point p = getEditor().getCorner();
        Dimension d = sketchCanvas.getSize();
        // p.y now marks the bottom edge of the visible area.
        p.y += d.getHeight();
        MolEditor med = getEditor();
        Rectangle2D t;
        if (med.isMultipageEnabled()) {
            t = med.calcMultipageBoundingRectangle();
        } else {
            t = med.calcMolBoundingRectangle();
        }
        // Scrolling down is limited to half a view below the bottom of the molecule or page
        // bounds. For example, bounds at y=0 with height 600 and a 400-pixel canvas give ymax = 0
        // + 200 + 600 = 800.
        int ymax = (int) (t.getY() + d.height/2 + t.getHeight());
        // A full half-view step (d.height/2) is taken only if it stays within ymax. Otherwise only
        // the remaining distance is used.
        if (p.y + d.getHeight()/2.0 < ymax) {
            scrollTo(0, (int)(d.getHeight() / 2.0));
        } else {
            scrollTo(0, ymax - p.y);
        }
        sketchCanvas.repaint();
    }

    /**
     * Page up the editor.
     */
    void pageUp() {
        Point p = getEditor().getCorner();
        Dimension d = sketchCanvas.getSize();
        MolEditor med = getEditor();
        Rectangle2D t;
        if (med.isMultipageEnabled()) {
            t = med.calcMultipageBoundingRectangle();
        } else {
            t = med.calcMolBoundingRectangle();
        }        
        // Scrolling up is limited to half a view above the top of the bounds. For example, bounds
        // at y=50 with a 400-pixel canvas give ymin = -150.
        int ymin = (int) (t.getY() - d.height/2);
        if (p.y - d.getHeight()/2.0 > ymin) {
            scrollTo(0, (int)(-d.getHeight() / 2.0));
        } else {
            scrollTo(0, ymin - p.y);
        }
        sketchCanvas.repaint();
    }

    public void centralizeMoleculeDisplay() {
        getEditor().getPainter().setCentralized(true);
    }

    public void updateCanvas() {
        Dimension d = sketchCanvas.getPreferredSize();
        editor.getContext().updateEditorCorner(d);
        editor.updateMultipage(d);
        updateStatusBarConditionally();
        // Mapping positions and the label register are cleared so they are recomputed for the new
        // corner and size.
        AtomMappingPositionCalculator.clearCache();
        if (mpainter != null) {
            mpainter.resetLabelRegister();
        }
        
        LOG.debug("TransformMatrix: {}", sketchCanvas.getPainter().getTransformations().getTransformMatrix());
    }
    
    private void updateCanvas(Point2D origMolCenter) {
        updateCanvas();
        // After the canvas update, the view scrolls by the shift of the document centre, so the
        // structure stays put on screen. For example, a centre moving from (100,100) to (130,90)
        // scrolls by (30,-10). The deltas are truncated to int.
        Point2D molCenter = calcMoleculeDocumentCenter();
        scrollBy((int)(molCenter.getX() - origMolCenter.getX()), (int)(molCenter.getY() - origMolCenter.getY()));
    }
    
    private Point2D  calcMoleculeDocumentCenter() {
        Rectangle boundRect = editor.getPainter().getBoundsFor(editor.getDocument());       
        Point2D molCenter = new Point2D.Double(boundRect.getX() + boundRect.getWidth() / 2.0,boundRect.getY() + boundRect.getHeight() / 2.0);
        return molCenter;
    }
    /**
     * Moves the current viewport so the specified center coordinates display
     * at the viewport's center.
     *
     * @param dx x coordinate of the new center
     * @param dy y coordinate of the new center
     */
    void scrollTo(int dx, int dy) {
        scrollPane.setCenter(new Point2D.Double(dx,dy));
    }

    /**
     * Moves the current viewport by the specified coordinates.
     *
     * @param dx delta-x units to move in screen's coordinate
     * @param dy delta-y units to move in screen's coordinate
     */
    void scrollBy(int dx, int dy) {
        Point2D center = scrollPane.getViewportCenter();
        center.setLocation(center.getX() + dx, center.getY() + dy);
        scrollPane.setCenter(center);
    }

    public void dockPositionable(String id) {
        dockPane.dockToolBar(id);
        // The layout is revalidated after each toolbar change so the dock area is redrawn.
        validate();
    }

    public void hidePositionable(String id) {
        dockPane.hideToolBar(id);
        validate();
    }

    public boolean isDetached() {
        return detached;
    }

    public boolean isPeriodicSystemVisible() {
        return periodicSystemDialog != null && periodicSystemDialog.isVisible();
    }

    public boolean isPeriodicSystemEnabled() {
        return periodicSystemEnabled;
    }
    
    private void setPeriodicSystemEnabled(boolean enabled) {
        // Disabling hides an open dialog before the flag changes. The "moreEnabled" property
        // change carries the old and new value.
        if (!enabled) {
            setPeriodicSystemVisible(false);
        }
        boolean oldValue = isPeriodicSystemEnabled();
        periodicSystemEnabled = enabled;
        firePropertyChange("moreEnabled", oldValue, isPeriodicSystemEnabled());
    }

    public void setPeriodicSystemVisible(boolean v) {
        synchronized (getMolPanelLock()) {
            // Requests for the current visibility state return without action, under the panel
            // lock.
            if (isPeriodicSystemVisible() == v) {
                return;
            }            
            openPeriodicSystem(v);
        }
    }
    
    private void openPeriodicSystem(boolean visible) {
        // The dialog is created lazily, only on a request to show it. A SecurityException during
        // creation leaves it null, and nothing is shown.
        if (periodicSystemDialog == null && visible) {
            beginHourglass();
            try {
                DialogFactory<PeriodicSystemDialog> factory = new PeriodicSystemDialogFactoryImpl();
                factory.setSketchPanel(this);
                periodicSystemDialog = factory.createDialog();
                periodicSystemDialog.open();
                periodicSystemDialog.setMolecule(getPiece());
                periodicSystemDialog.addHierarchyListener(e1 -> {
                    // The dialog is closed and dropped when event id 4 arrives while this panel is
                    // not showing.
                    if (e1.getID() == 4 && !SketchPanel.this.isShowing()) {
                        periodicSystemDialog.close();
                        periodicSystemDialog = null;
                    }
                });
                periodicSystemDialog.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosed(WindowEvent e) {
                        // Clearing the reference on close makes the next visible request build a
                        // new dialog.
                        periodicSystemDialog = null;
                    }
                });
            } catch (SecurityException e) {
                LOG.error("openPeriodicSystem SecurityException", e);
                getErrorDisplay().firewallError(e, null);
            } finally {
                endHourglass();
            }
        }
        if (periodicSystemDialog != null) {
            if (visible) {
                periodicSystemDialog.open();
                periodicSystemDialog.setMolecule(getPiece());
            } else {
                periodicSystemDialog.close();
            }
        }
    }

    public void showHomologyPopupMenu(Component source, boolean vmnMode) {
        ensureHomologyPopupMenu(vmnMode);
        homologiesPopupMenu.show(source, 0, source.getSize().height); 
    }
    
    private void ensureHomologyPopupMenu(boolean vmnMode) {
        // The menu is built only once. The vmnMode of the first call decides which categories it
        // holds, and later calls reuse that menu.
        if (homologiesPopupMenu == null) {
            JPopupMenu menu = new JPopupMenu();
            Arrays.stream(InsertHomologyAction.HomologyMenuCategory.values())
                .filter(category -> !vmnMode || category.isSupportedInVmn())
                .forEach(category -> {
                    // A separator is added before every category, including the first.
                    addSeparator(menu);
                    // Categories with a submenu name put their groups into a new JMenu. All other
                    // categories add them directly to the popup.
                    JComponent targetMenu = category.getSubMenu() != null ? addHomologySubMenu(category.getSubMenu(), menu) : menu;
                    category.getHomologyGroups().forEach(homologyGroup -> addHomologyMenuOption(homologyGroup, targetMenu, vmnMode));
                });
            homologiesPopupMenu = menu;
        }
    }

    private static JMenu addHomologySubMenu(String subMenuName, JPopupMenu parent) {
        JMenu subMenu = new JMenu(subMenuName);
        parent.add(subMenu);
        return subMenu;
    }

}
