package beldetia.marvin.sketch.swing;
import beldetia.common.swing.io.input.FileLoader;
import beldetia.common.swing.io.input.handler.OpenInputHandler;
import beldetia.common.swing.io.input.ui.OpenFileChooserFactory;
import beldetia.license.HasSpecialLicenseRule;
import beldetia.marvin.collecting.UsageDataManager;
import beldetia.marvin.collecting.data.ActionHelper;
import beldetia.marvin.collecting.data.UsageAction;
import beldetia.marvin.common.UserSettings;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.modules.datatransfer.Transferables;
import beldetia.marvin.modules.reaction.ReactionEditUtils;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.sketch.KeyboardInput;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.swing.templates.TemplateHandler;
import beldetia.marvin.sketch.swing.templates.TemplatePresentationModel;
import beldetia.marvin.sketch.templates.Template;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.marvin.sketch.tool.LabelEditorSM;
import beldetia.marvin.sketch.tool.ToolOwner;
import beldetia.marvin.uif.aloe.ToolbarDockHandler;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import beldetia.util.abbrevgroup.AbbrevGroupStorage;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.Timer;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Swing editor panel that reads its setup from applet-style parameters in molInit, owns the
 * template handler and the detached frame, and persists the dock layout through a restartable save
 * timer.
 */
@HasSpecialLicenseRule
public class SketchPanel extends MolPanel
        implements WindowListener, ComponentListener, AncestorListener, ChangeListener, ToolOwner, CommandExcecutor, CommandCaller {

    private static final Logger LOG = LoggerFactory.getLogger(SketchPanel.class);
    /**
     * Resource bundle.
     */
    public static final ResourceBundle RESOURCES = getResourceBundle(SketchPanel.class.getName());


    private final SketchCanvas sketchCanvas;

    private ToolbarDockHandler dockHandler;

    private transient KeyboardInput keyboardInput;
    private SketchKeyBindings sketchKeyBindings;

    private boolean hasStatusBar;
    private boolean undetachByX = true;

    private JFrame mframe;  //detached frame

    private final TemplateHandler templateHandler;

    private JMenuBar currentSketcherMenuBar;

    private MObjectEditor textBoxEditor;

    private double sketchScale;
    private double buttonMaxScale;

    private final JRootPane rootPane;

    private List<String> disabledGroupTypes;

    /**
     * Starting at -1000 ms and answer 2 makes the first isExitCanceled call show the dialog
     * instead of reusing an answer.
     */
    private transient long lastExitDialogTime = -1000;
    private transient int lastExitDialogAnswer = 2;

    private boolean confirmExit = true;

    private SketchGUIModule guiModule;
    private EditorTool currentTool;

    private String configurationURL;
    private String shortcutURL;
    private String customizationDirectory;

    private boolean showTransferDialog;
    private boolean toolbarFloatable = true;

    private final Timer configurationSaveTimer;
    private String serializedConfigurationURL;

    private boolean isValenceCheckEnabledParameter = true;
    private boolean transferSelection = true;
    private boolean useComponentActions;

    private AbbrevGroupStorage abbrevgroupStorage;

    private String loadFormat;

    private boolean isViewRotated;
    private final MouseAdapter mouselistener;
    private final MolEditor editor;
    private boolean pseudoEnabled = true;


    @Override
    protected void molInit() throws Throwable {

        //start from the default paint scale:
        sketchScale = MolPainterCommon.DEFAULT_PAINT_SCALE;
        super.molInit();

        double stickDistance = 0.30;
        double mergeDistance = 0.10;

        String s;
        if ((s = getParameter("experimental")) != null) {
            setAllowExperimentalFeatures(Boolean.parseBoolean(s));
            // Also published as a system property, so code that reads system properties sees the
            // same flag.
            System.setProperty("experimental", s);
        }

        if ((s = getParameter("autoCheckStructure")) != null) {
            this.setAutoCheckStructure(Boolean.parseBoolean(s));
        }
        if ((s = getParameter("customizationEnabled")) != null) {
            this.setPersonalizationEnbaled(Boolean.parseBoolean(s)); // parameter is named customizationEnabled, not personalizationEnbaled
        }
        if ((s = getParameter("valenceCheckEnabled")) != null) {
            this.isValenceCheckEnabledParameter = Boolean.parseBoolean(s);
        }
        if ((s = getParameter("confirmTransfer")) != null) {
            this.showTransferDialog = Boolean.parseBoolean(s);
        }
        if ((s = getParameter("transferButtonVisible")) != null) {
            this.setTransferButtonVisible(Boolean.parseBoolean(s));
        }

        if ((s = getParameter("shortcuts")) != null) {
            shortcutURL = s;
        }

        if ((s = getParameter("menuconfig")) != null) {
            configurationURL = s;
        }

        if ((s = getParameter("serializedMenuconfig")) != null) {
            serializedConfigurationURL = s;
        }

        if ((s = getParameter("customizationDirectory")) != null) {
            customizationDirectory = s;
        }

        String withAtom = "withAtom";
        // The comparison is case-sensitive: only the exact text "withAtom" makes delete remove
        // terminal atoms. The given value is also stored in the user settings.
        if ((s = getParameter("terminalBondDeletionStyle")) != null) {
            this.getEditor().setDeleteRemovesTerminalAtoms(s.equals(withAtom));
            this.userSettings.setTerminalBondDeletionStyle(s);
        } else {
            // Without the parameter, the stored user setting decides.
            this.getEditor().setDeleteRemovesTerminalAtoms(
                    this.userSettings.getTerminalBondDeletionStyle().equals(withAtom));
        }

        if ((s = getParameter("useComponentActions")) != null) {
            this.useComponentActions = isTrue(s);
            // The action map is rebuilt immediately because the flag changes which actions the
            // module uses.
            this.updateModuleActionMap();
        }
        if ((s = getParameter("transferSelection")) != null) {
            this.transferSelection = isTrue(s);
        }

        if ((s = getParameter("scale|mag")) != null) {
            sketchScale = Double.parseDouble(s);
        }

        if ((s = getParameter("maxscale")) != null) {
            this.userSettings.setProperty("maxScale", s, false);
        }

        if ((s = getParameter("statusBar")) != null) {
            this.hasStatusBar = isTrue(s);
            this.setStatusBarVisible(hasStatusBar);
        }

        if ((s = getParameter("toolbarFloatable")) != null) {
            this.toolbarFloatable = isTrue(s);
            // The GUI module may not exist yet. The field keeps the value either way.
            if (guiModule != null) {
                guiModule.setToolbarFloatable(this.toolbarFloatable);
            }
        }

        if ((s = getParameter("undetachByX")) != null) {
            this.undetachByX = isTrue(s);
        }

        if ((s = getParameter("stickdst")) != null) {
            stickDistance = Double.parseDouble(s);
        }

        if ((s = getParameter("mergedst")) != null) {
            mergeDistance = Double.parseDouble(s);
        }

        // Default undo depth is 25 steps unless the "undo" parameter overrides it.
        int undo = 25;
        if ((s = getParameter("undo")) != null) {
            undo = Integer.parseInt(s);
        }

        if ((s = getParameter("disabledGroupTypesOnUI")) != null) {
            // The greedy leading .* makes group 1 the last separator in the string, so "a,b;c"
            // splits on ";" into ["a,b", "c"]; a value without any of these characters becomes a
            // one-item list.
            Matcher m = Pattern.compile(".*([,;:|/\\\\-]).*").matcher(s);
            if (m.matches() && m.groupCount() > 0) {
                String separator = m.group(1);
                this.disabledGroupTypes = Arrays.asList(s.split(separator));
            } else if (!s.isEmpty()) {
                this.disabledGroupTypes = Collections.singletonList(s);
            }
        }

        this.getEditor().initAllowedElements(getParameter("elements"));
        this.getEditor().initAllowedExtraBonds(getParameter("extraBonds"));
        this.getEditor().initAllowedQueryAtoms(getParameter("queryAtoms"), null != getParameter("anyatom"));
        this.getEditor().initAllowedAtomStrings(getParameter("atomStrings"));
        if (null != (s = getParameter("disableSpecialNodes")) && isTrue(s)) {
            this.getEditor().disableSpecialNode();
            this.pseudoEnabled = false;
        }
        if ((s = getParameter("reactionSupport")) != null) {
            this.getEditor().setReactionSupported(isTrue(s));
        }

        //atom and bond sizes are taken from the user settings:
        setAtomAndBondSizes(getUserSettings().getAtomSize(), getBondSpacingInCCLengthUnit());

        this.setStickdst(stickDistance);
        this.setMergedst(mergeDistance);
        this.setUndo(undo);
        // The field is zeroed before setScale so that the call starts from 0 instead of the value
        // just parsed; the parsed value is passed in through tmp.
        double tmp = sketchScale;
        sketchScale = 0;
        setScale(tmp);

        if ((s = getParameter("moreEnabled")) != null) {
            this.setPeriodicSystemEnabled(isTrue(s));
        }


        defaultHelpURL = new URL("https://docs.vendor.example/display/docs/MarvinSketch");
        this.userSettings.setProperty("sketchHelp", "https://docs.vendor.example/display/docs/MarvinSketch");

        boolean buttononly = false;
        boolean showwindow = false;
        if ((s = getParameter("detach")) != null) {
            s = s.toLowerCase();
            showwindow = s.contains("show");
            this.setDetached(showwindow);
            // Button mode is used for both "show" and "hide"; only "show" also opens the detached
            // window at the end of molInit.
            buttononly = showwindow || s.contains("hide");

            int i, j, w, h;
            String maxS;
            // Parses "size=WxH", ending at the next ',' or the end, so "show,size=400x300" gives
            // 400 by 300. The string is already lower-cased, so "Size=" matches too.
            if ((i = s.indexOf("size=")) != -1) {
                i += 5;
                j = s.indexOf('x', i);
                w = Integer.parseInt(s.substring(i, j));
                j++;
                if ((i = s.indexOf(',', j)) == -1) {
                    i = s.length();
                }
                h = Integer.parseInt(s.substring(j, i));
                sketchCanvas.setPreferredSize(new Dimension(w, h));
                sketchCanvas.revalidate();
            }
            maxS = "maxscale=";
            // The maxscale value runs to the end of the string, so it must be the last entry in
            // the detach parameter.
            if ((i = s.indexOf(maxS)) != -1) {
                i += maxS.length();
                buttonMaxScale = Double.parseDouble(s.substring(i));
            }
        }

        if ((s = getParameter("autoscale")) != null) {
            this.autoScale = isTrue(s);
        }

        if ((s = getParameter("viewonly")) != null && isTrue(s)) {
            // viewonly overrides any menuconfig URL read earlier.
            configurationURL = SketchPanel.class.getResource("viewonly_configuration.xml").toString();
        }
        if ((s = getParameter("sketchCarbonVisibility")) != null) {
            setCarbonVisibility(s);
        } else {
            setCarbonVisibility(getDefaultCarbonVisibility());
        }
        if ((s = getParameter("sketchLigandOrderVisibility")) != null) {
            setLigandOrderVisibility(s);
        } else {
            setLigandOrderVisibility(getDefaultLigandOrderVisibility());
        }
        templateHandler.init();
        templateHandler.setProperties();

        boolean abbrevGroupsAllowed = true;
        if ((s = getParameter("abbrevgroupsAllowed")) != null) {
            abbrevGroupsAllowed = Boolean.parseBoolean(s);
        }
        this.setAbbrevGroupLoadingEnabled(abbrevGroupsAllowed);
        if (abbrevGroupsAllowed) {
            boolean userAbbrevGroupsAllowed = true;
            if ((s = getParameter("userAbbrevGroupsAllowed")) != null) {
                userAbbrevGroupsAllowed = Boolean.parseBoolean(s);
            }

            if ((s = getParameter("abbrevgroups")) != null) {
                this.abbrevgroupStorage = new AbbrevGroupStorage(s);
            } else {
                this.abbrevgroupStorage = new AbbrevGroupStorage();
            }

            String corporateAbbrevGroupsFile = "";
            if ((s = getParameter("customAbbrevgroups")) != null) {
                corporateAbbrevGroupsFile = s;
            }
            // custom abbreviation group files, separated by ',' or '|'
            if (!corporateAbbrevGroupsFile.isEmpty()) {
                // Entries are split on ',' or '|' and trimmed, so "a.txt, b.txt" adds two files.
                // An empty value adds none.
                String[] filenames = corporateAbbrevGroupsFile.split("[,|]");
                for (String file : filenames) {
                    this.abbrevgroupStorage.addCustomFile(file.trim());
                }
            }
            this.abbrevgroupStorage.setUserAbbreviationsAllowed(userAbbrevGroupsAllowed);
            initUserTemplates();
        }

        loadPersonalization();

        this.getGUIModule().bindComponent(this);
        // Layout changes are tracked only when personalization saving is on; each change restarts
        // the save timer in stateChanged.
        if (this.isPersonalizationSaveEnabled()) {
            this.getDockHandler().addChangeListener(this);
        }
        this.getDockHandler().setRootPane(rootPane);
        this.currentSketcherMenuBar = this.getGUIModule().getMenuBar();
        if (currentSketcherMenuBar != null) {
            this.fireMenuBarChanged(this.currentSketcherMenuBar);
        }
        if ((s = getParameter("defaultTool")) != null) {
            this.setSketchMode(s);
        } else {
            this.setSketchMode(Mode.SELECT.toString());
        }
        if ((s = getParameter("zoomToScaffoldOnLoad")) != null) {
            this.userSettings.setZoomToScaffoldOnLoad(isTrue(s));
        }
        if ((s = getParameter("sketchGridVisible")) != null) {
            this.setGridVisible(isTrue(s));
        }
        this.setButtonmode(buttononly);
        if (showwindow) {
            this.setWinmode(true);
        }

        // Key bindings are created last, after the GUI module is bound and the text box editor is
        // known.
        sketchKeyBindings = new SketchKeyBindings(this, keyboardInput, textBoxEditor);
        this.validate();
    }

    private void setAllowExperimentalFeatures(boolean parseBoolean) {
        userSettings.setAllowExperimentalFeatures(parseBoolean);
    }

    @Override
    protected boolean getDefaultRgroupVisibility() {
        return true;
    }

    public TemplatePresentationModel getTemplatePresentationModel() {
        return templateHandler.getTemplatePresentationModel();
    }

    public void addToMyTemplates(Molecule m) {
        templateHandler.addToMyTemplates(m);
    }

    public void removeMyTemplate(Template t) {
        templateHandler.removeMyTemplate(t);
    }

    public boolean isTemplateWindowVisible() {
        return templateHandler != null && templateHandler.isTemplateLibraryManagerVisible();
    }

    public void setTemplateWindowVisible() {
        this.beginHourglass();
        try {
            // Toggles the template manager. The close listener is added only when the window is
            // being opened.
            boolean templateWindowIsNotVisible = !isTemplateWindowVisible();
            templateHandler.setTemplateLibraryManagerVisible(templateWindowIsNotVisible);
            if (templateWindowIsNotVisible) {
                // let the observers know about the window state
                templateHandler.getTemplateLibraryManager().addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosed(WindowEvent e) {
                        SketchChangeEvent sketchChangeEvent = new SketchChangeEvent(SketchPanel.this, 0);
                        fireChangeEvent(sketchChangeEvent);
                    }
                });
            }
            fireChangeEvent(new SketchChangeEvent(this, 0));
        } catch (SecurityException sex) {
            getErrorDisplay().firewallError(sex, null);
        } finally {
            this.endHourglass();
        }
    }

    public TemplateHandler getTemplateHandler() {
        return templateHandler;
    }

    @Override
    public void setProperties(Properties properties) {
        Properties p = properties;
        // Template settings are taken from getProperties after the superclass has applied the
        // given properties, not from the argument itself.
        super.setProperties(p);
        p = getProperties();
        templateHandler.setProperties(p);
        if (isAbbrevGroupLoadingEnabled()) {
            this.loadAbbrevGroups();
        }
    }

    @Override
    public void putMoleculeAsMRVToClipboard() {
        UsageDataManager.collect(this.getEditor(), ActionHelper.create(UsageAction.COPY_AS_MRV));

        this.beginHourglass();
        try {
            MolEditor editor = this.getEditor();
            MolPainter painter = editor.getPainter();
            // The selection goes through fixReaction before the MRV copy; the OLE copy below uses
            // the raw selection.
            Molecule molSelection = ReactionEditUtils.fixReaction(editor.getMolSelection(), true, editor);
            MDocument document = molSelection.getDocument();
            Transferables transferables = Transferables.getInstance();
            String format = transferables.getMRVTransferableName();
            this.putMoleculeToClipboard(document, painter, format);
        } catch (SecurityException se) {
            this.getErrorDisplay().firewallError(se, null);
        } finally {
            this.endHourglass();
        }
    }

    public void putMoleculeAsPDFToClipboard() {
        this.beginHourglass();
        try {
            MolEditor editor = this.getEditor();
            editor.getPainter();
            Molecule molSelection = ReactionEditUtils.fixReaction(editor.getMolSelection(), true, editor);
            MDocument document = molSelection.getDocument();
            this.putMoleculeAsPDFToClipboard(document);
        } catch (SecurityException se) {
            this.getErrorDisplay().firewallError(se, null);
        } finally {
            this.endHourglass();
        }
    }

    private void putMoleculeAsPDFToClipboard(MDocument document) {
        MolEditor editor = this.getEditor();
        MolPainter painter = editor.getPainter();
        Transferables transferables = Transferables.getInstance();
        String format = transferables.getPDFTransferableName();
        this.putMoleculeToClipboard(document, painter, format);
    }

    public void putMoleculeAsOLEoClipboard() {
        UsageDataManager.collect(this.getEditor(), ActionHelper.create(UsageAction.COPY_AS_OLE));

        this.beginHourglass();
        try {
            MolEditor editor = this.getEditor();
            Molecule molSelection = editor.getMolSelection();
            MDocument document = molSelection.getDocument();
            MolPainter painter = editor.getPainter();
            Transferables transferables = Transferables.getInstance();
            String format = transferables.getOLEId();
            this.putMoleculeToClipboard(document, painter, format);
        } catch (SecurityException se) {
            this.getErrorDisplay().firewallError(se, null);
        } finally {
            this.endHourglass();
        }
    }

    @Override
    public String getFormat() {
        String fmt = super.getFormat();
        // Both null and "DEFAULT" fall back to the format the document was read in, when that is
        // known.
        if (fmt == null) {
            fmt = "DEFAULT";
        }
        if (fmt.equals("DEFAULT")) {
            MDocument doc = getEditor().getDocument();
            String f = doc.getInputFormat();
            if (f != null) {
                return f;
            }
        }
        return fmt;
    }

    public void resetCurrentTool() {
        currentTool.reset();
    }

    public void undo() {
        // Only undo clears the rotated-view flag; redo leaves it as it is.
        doUndoRedo(getEditor()::undo, () -> isViewRotated = false);
    }

    public void redo() {
        doUndoRedo(getEditor()::redo, () -> {});
    }

    private void doUndoRedo(Supplier<Boolean> function, Runnable afterFunction) {
        synchronized (getMolPanelLock()) {
            // While the label editor shows a floating object, the undo or redo itself is skipped
            // and counted as a success. The current tool is reset either way.
            boolean functionSuccesful = currentTool instanceof LabelEditorSM
                                        && currentTool.isFloatingObjectPainted()
                                        ? true
                                        : function.get();
            resetCurrentTool();
            if (functionSuccesful) {
                afterFunction.run();
                // After a successful step, scale and dimension are synced from the painter and the
                // molecule, because undo and redo can change both.
                this.setScale(getEditor().getPainter().getScale());
                this.setCleanDim(getEditor().getMolDim());
            }
            updateControls();
            getCanvas().repaint();
        }
    }

    @Override
    public void molStart() {
        // Abbreviation groups are reloaded on every start, before the "mol" parameter is loaded.
        this.loadAbbrevGroups();
        String s;
        if ((s = getParameter("mol")) != null) {
            startLoader(s, null, 0L, false);
        }
    }

    @Override
    public void startstop(boolean stopped) {
        synchronized (getMolPanelLock()) {
            super.startstop(stopped);
            if (this.sketchCanvas != null) {
                // On stop, a pending timed save is cancelled and the settings are saved at once,
                // so no change is lost.
                if (stopped) {
                    sketchCanvas.popupHidden();
                    configurationSaveTimer.stop();
                    this.savePersonalisation();
                }
            }
        }
    }

    @Override
    public void closeWindows() {
        this.setPeriodicSystemVisible(false);
        super.closeWindows();
    }

    private int showConfirmTransferDialog() {
        // With confirmation off this returns 0, the same value as a YES answer.
        if (!showTransferDialog) {
            return 0;
        }
        return JOptionPane.showConfirmDialog(this,
                                             RESOURCES.getString("transferQuestion"),
                                             RESOURCES.getString("transferQuestionTitle"),
                                             JOptionPane.YES_NO_OPTION,
                                             JOptionPane.QUESTION_MESSAGE);
    }

    public void setConfirmExit(boolean b) {
        this.confirmExit = b;
    }

    public boolean isConfirmExit() {
        return this.confirmExit;
    }

    @Override
    public boolean isExitCanceled() {
        // Only a panel without a parent panel asks about saving on exit.
        if (isConfirmExit() && getParentMolPanel() == null) {
            MolEditor med = getEditor();

            if (med.isDocumentEdited() && !med.isEmpty()) {
                // The previous answer is reused when the last dialog closed less than 100 ms ago,
                // or whenever it was 0 or 1, which are then kept for every later call. Only a
                // stored 2 cancels the exit.
                if (System.currentTimeMillis() - lastExitDialogTime < 100 || lastExitDialogAnswer <= 1) {
                    return lastExitDialogAnswer == 2;
                }
                int r = showSaveOnCloseDialog(RESOURCES);

                lastExitDialogTime = System.currentTimeMillis();
                lastExitDialogAnswer = r;
                // Answer 1 exits without saving; answer 0 saves first; any other answer cancels.
                if (r == 1) {
                    return false;
                } else if (r == 0) {
                    this.saveMolfile(getFile(), med.getMol(), null);
                    if (isSavedBeforeExit) {
                        return false;
                    } else {

                        // A failed save resets the answer to 2, so the next exit attempt asks
                        // again instead of reusing "save".
                        lastExitDialogAnswer = 2;
                    }
                }
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public void destroy() {
        super.destroy();
        if (guiModule != null) {
            if (dockHandler != null) {
                dockHandler.dispose();
            }
            guiModule.dispose();
        }
    }

    @Override
    public void exit() {
        exit(true);
    }

    @Override
    public void exit(boolean destroy) {
        this.setEditorMode(0);
        UserSettings settings = getUserSettings();
        // The background is stored separately for 3D and 2D views.
        if (getCleanDim() == 3) {
            settings.setSketchMolbg3d(getMolbg());
        } else {
            settings.setSketchMolbg2d(getMolbg());
        }
        if (colorSchemeChangedFromGUI) {
            settings.setSketchColorScheme(getColorScheme());
        }
        settings.setSketchImplicitH(getImplicitH());

        // One adapter serves as mouse, motion and wheel listener, so it is removed from all three.
        this.removeMouseListener(mouselistener);
        this.removeMouseMotionListener(mouselistener);
        this.removeMouseWheelListener(mouselistener);

        UsageDataManager.closeAndSendIn(this.getEditor());

        super.exit(destroy);
    }

    @Override
    public void paint(Graphics g) {
        this.validate();
        super.paint(g);
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        markMenuDirty();
        configurationSaveTimer.restart();
    }

    @Override
    public void windowOpened(WindowEvent ev) {
    }

    @Override
    public void windowClosing(WindowEvent ev) {
        synchronized (getMolPanelLock()) {
            Object o = ev.getSource();

            // Reacts to the detached frame or to any frame whose content pane is this panel. With
            // undetachByX, closing it also leaves button mode.
            if (o == mframe || o instanceof JFrame && ((JFrame) o).getContentPane() == this) {
                setWinmode(false);
                if (undetachByX) {
                    this.setButtonmode(false);
                }
            }
        }
    }

    @Override
    public void windowClosed(WindowEvent ev) {
    }

    @Override
    public void windowIconified(WindowEvent ev) {
    }

    @Override
    public void windowDeiconified(WindowEvent ev) {
    }

    @Override
    public void windowActivated(WindowEvent ev) {
    }

    @Override
    public void windowDeactivated(WindowEvent ev) {
    }

    private void closeGroupCreationDialog(Window w) {
        unregWindow(w);
        updateControls();
        // Passing -1 ends any selection move left over from the dialog.
        doSetSelectionMove(-1);
        sketchCanvas.repaint();
    }

    public void doOpen() {
        this.beginHourglass();
        try {
            FileLoader fl = new FileLoader(new OpenFileChooserFactory(loadFormat), new OpenInputHandler(), this);
            Component parent = this.getParent();
            // The panel must sit inside a Frame. Otherwise parent becomes null and this loop
            // throws, since only SecurityException is caught below.
            while (!(parent instanceof Frame)) {
                parent = parent.getParent();
            }
            try {
                fl.openFile(getLoadCwdFromUserSettings(), parent, getClean2dOpts());
                if (!fl.isCanceled()) {
                    UsageDataManager.collect(this.getEditor(), ActionHelper.create(UsageAction.OPEN_FILE));
                    // The chosen format is kept so the next file chooser opens with it.
                    loadFormat = fl.getFormat();
                }
            } catch (Exception e) {
                LOG.error("doOpen", e);
                this.getErrorDisplay().error(e);
            }
        } catch (SecurityException sex) {
            LOG.error("doOpen", sex);
            this.getErrorDisplay().firewallError(sex, null);
        } finally {
            this.endHourglass();
        }
    }

}
