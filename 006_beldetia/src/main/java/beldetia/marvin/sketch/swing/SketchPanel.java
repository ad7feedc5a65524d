package beldetia.marvin.sketch.swing;
import beldetia.common.util.BasicEnvironment;
import beldetia.license.HasSpecialLicenseRule;
import beldetia.license.LicenseHandler;
import beldetia.marvin.collecting.Consent;
import beldetia.marvin.collecting.LastLicense;
import beldetia.marvin.collecting.UsageDataManager;
import beldetia.marvin.collecting.User;
import beldetia.marvin.collecting.data.ActionHelper;
import beldetia.marvin.collecting.data.UsageAction;
import beldetia.marvin.common.UserSettings;
import beldetia.marvin.common.swing.DnD;
import beldetia.marvin.common.swing.MolButton;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.common.swing.MoleculeProvider;
import beldetia.marvin.common.swing.modules.Print;
import beldetia.marvin.modules.datatransfer.ClipboardHandler;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.sketch.EditorContext;
import beldetia.marvin.sketch.EditorListener;
import beldetia.marvin.sketch.KeyboardInput;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.events.CanvasEventListener;
import beldetia.marvin.sketch.events.CanvasMouseEventMapper;
import beldetia.marvin.sketch.swing.modules.DockDropTarget;
import beldetia.marvin.sketch.swing.modules.RlogicDialog;
import beldetia.marvin.sketch.swing.templates.TemplateHandler;
import beldetia.marvin.sketch.tool.BondSM;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.marvin.sketch.tool.ToolOwner;
import beldetia.marvin.uif.aloe.ToolbarDockHandler;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import beldetia.util.abbrevgroup.AbbrevGroupStorage;
import com.beldetia.version.VersionInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The SketchPanel contains an editor for creating, modifying molecules
 * interactively.
 */
@HasSpecialLicenseRule
public class SketchPanel extends MolPanel implements WindowListener, ComponentListener, AncestorListener,
                                                     ChangeListener, ToolOwner, CommandExcecutor, CommandCaller
{

    /**
     * Name of the event which is generated whenever the molecule changes. The
     * old/new value will contain the old/new molecule.
     */
    public static final String EVENT_MOL = "mol";

    /**
     * Name of the event which is generated whenever a new Rgroup is generated.
     * The old/new value will always be null.
     */
    public static final String EVENT_RGROUP_CREATED = "rgroupCreated";

    /**
     * Name of the event which is generated upon selection changes. The old
     * value is null, the new value contains the current selection state.
     */
    public static final String EVENT_SELECTION_CHANGED = "selectionChanged";

    private static final Logger LOG = LoggerFactory.getLogger(SketchPanel.class);
    private static final String HELP_URL = "https://docs.vendor.example/display/docs/MarvinSketch";
    private static final long serialVersionUID = 4141149488082011428L;

    /*********************************************************

     Sketch panel selection rotation and movement

     *********************************************************/

    /**
     * Used by multiple selection transformation modes. Disables transformation
     * completely.
     */
    public static final int TRANSFORMSEL_NONE = -1;

    /**
     * Use this mode constant to move the selected fragment.
     */
    public static final int TRANSFORMSEL_TRANSLATE = 0;

    /**
     * Use this mode constant to rotate the selected fragment in 2D.
     */
    public static final int TRANSFORMSEL_ROTZ = 1;

    /**
     * Use this mode constant to rotate the selected fragment in 3D.
     */
    public static final int TRANSFORMSEL_ROT3D = 2;

    /**
     * For {@link #getSelectionTransformMode()} only. Will be returned if none
     * of the fragments has 3D coordinates.
     */
    public static final int TRANSFORMSEL_ROT3D_NONE = -1;

    /**
     * For {@link #getSelectionTransformMode()} only. Will be returned if the
     * selected fragment does have 3D coordinates but no axis can be determined.
     */
    public static final int TRANSFORMSEL_ROT3D_AXIS_ARBRITRARY = 0;

    /**
     * For {@link #getSelectionTransformMode()} only. Will be returned if the
     * selected fragment does have 3D coordinates and the X axis can be
     * determined as the only axis for the rotation.
     */
    public static final int TRANSFORMSEL_ROT3D_AXIS_X = 1;

    /**
     * For {@link #getSelectionTransformMode()} only. Will be returned if the
     * selected fragment does have 3D coordinates and the Y axis can be
     * determined as the only axis for the rotation.
     */
    public static final int TRANSFORMSEL_ROT3D_AXIS_Y = 2;

    /**
     * For {@link #getSelectionTransformMode()} only. Will be returned if the
     * selected fragment does have 3D coordinates and the Z axis can be
     * determined as the only axis for the rotation.
     */
    public static final int TRANSFORMSEL_ROT3D_AXIS_Z = 3;

    /**
     * Same as <tt>TRANSFORMSEL_ROT3D_AXIS_ARBRITRARY</tt> but {@link
     * #getSelectionTransformMode()} will return this value if the free rotation
     * axis cannot be determined because there are two or three molecules
     * selected and they do not share a common axis.
     */
    public static final int TRANSFROMSEL_ROT3D_AXIS_FREE = 4;

    /**
     * Same as <tt>TRANSFORMSEL_ROT3D_AXIS_ARBRITRARY</tt> but {@link
     * #getSelectionTransformMode()} will return this value if the free rotation
     * axis cannot be determined because there are two or three molecules
     * selected and they share a common axis.
     */
    public static final int TRANSFROMSEL_ROT3D_AXIS_GROUP = 5;

    private static final int EDITOR_MOL = 0;
    private static final int EDITOR_TEXTBOX = 1;

    public static final ResourceBundle RESOURCES = getResourceBundle(SketchPanel.class.getName());

    private static final String EXPERIMENTAL = "experimental";
    private static final String CONFIRM_TRANSFER = "confirmTransfer";
    private static final String SHORTCUTS = "shortcuts";
    private static final String SERIALIZED_MENUCONFIG = "serializedMenuconfig";
    private static final String CUSTOMIZATION_DIRECTORY = "customizationDirectory";
    private static final String TERMINAL_BOND_DELETION_STYLE = "terminalBondDeletionStyle";
    private static final String USE_COMPONENT_ACTIONS = "useComponentActions";
    private static final String TRANSFER_SELECTION = "transferSelection";

    private static final String USER_ABBREV_GROUPS_ALLOWED = "userAbbrevGroupsAllowed";
    private static final String CUSTOM_ABBREVGROUPS = "customAbbrevgroups";

    private final SketchCanvas sketchCanvas;
    private final JPanel mainPanel;
    private final ToolbarDockPane dockPane;
    private ToolbarDockHandler dockHandler;
    private SketchStatusBar theStatusBar;
    private transient KeyboardInput keyboardInput;
    private SketchKeyBindings sketchKeyBindings;
    private boolean hasStatusBar;
    private boolean undetachByX = true;
    private JFrame mframe;
    private MolButton mbutton;
    private MolPainter mpainter;
    private boolean periodicSystemEnabled = true;
    private final TemplateHandler templateHandler;
    private JMenuBar currentSketcherMenuBar;
    private MObjectEditor objectEditor;
    private MObjectEditor textBoxEditor;
    private PeriodicSystemDialog periodicSystemDialog;
    private JPopupMenu homologiesPopupMenu;
    private double sketchScale;
    private double buttonMaxScale;
    private final JRootPane rootPane;
    private transient DnD sketchDnD;
    private RlogicDialog rlogicDialog;
    private List<String> disabledGroupTypes;
    private transient long lastExitDialogTime = -1000l;
    private transient int lastExitDialogAnswer = 2;
    private boolean confirmExit = true;
    private static final int PASTE = 0;
    private static final int COPY_DEFAULT = 1;
    private static final int COPY_AS_SMILES = 2;
    private static final int CUT = 3;
    private static final int COPY_OLE = 4;
    private static final int COPY_OLE_DIRECT = 5;
    private SketchGUIModule guiModule;
    private final EventListenerList listenerList;
    private SketchChangeEvent changeEvent;
    private boolean toolbarVisible = true;

    private EditorTool lastSelectSM;
    private EditorTool currentTool;
    private boolean personalizationEnabled = true;
    private String configurationURL;
    private String shortcutURL;
    private boolean closeEnabled = true;
    private boolean detached; // false

    private String customizationDirectory;
    private MoleculeProvider moleculeProvider;
    private boolean showTransferDialog;
    private boolean transferButtonVisible;
    private boolean toolbarFloatable = true;
    private final Timer configurationSaveTimer;
    private boolean menuChanged;
    private String serializedConfigurationURL;
    private boolean isValenceCheckEnabledParameter = true;
    private boolean transferSelection = true;
    private boolean useComponentActions;
    /**
     * Static, so all panels share one lock for abbreviation group storage.
     */
    private static final Object abbrevgroupStorageLock = new Object();
    private AbbrevGroupStorage abbrevgroupStorage;
    private Print marvinPrint;
    private String loadFormat;
    private boolean isViewRotated;
    private final MouseAdapter mouselistener;
    private final List<CanvasMouseEventMapper> canvasEventHandlers = new ArrayList<>();
    private boolean popupTriggeredOnUnixLikeSystems;
    private final MolEditor editor;
    private final SketchScrollPane scrollPane;
    private boolean componentAdded;

    private Molecule initMolecule;

    /**
     * Modes bound to toolbar action ids. Partial modes accept ids that carry a suffix, read by
     * getFlag.
     */
    private enum Mode {
        ATOM("atom", true),
        BOND("bond", true),
        SELECT("rectangleSelectMode"),
        LASSO_SELECT("lassoSelectMode"),
        STRUCTURE_SELECT("moleculeSelectMode"),
        ERASE("eraseMode"),
        BOLD("boldMode"),
        CHAIN("insertChain"),
        ELECTRON_FLOW_1("insertElectronFlow"),
        ELECTRON_FLOW_2("insertElectronFlow2"),
        REACTION_ARROW("reactionArrow0"),
        RETROSYNTHETIC_ARROW("reactionArrow1"),
        RESONANCE_ARROW("reactionArrow2"),
        EQUILIBRIUM_ARROW("reactionArrow3"),
        INCREASE_CHARGE("increaseCharge"),
        DECREASE_CHARGE("decreaseCharge"),
        ASSIGN_ATOM("Merge3DMapping"),
        SWITCH_RADICAL("radical.radN"),
        RADICAL_OFF("radical.rad0"),
        MONOVALENT_RADICAL("radical.rad1"),
        INCREASE_LONE_PAIRS("lonePair.lpN");

        private final String actionID;
        private final boolean partial;

        Mode(String id) {
            this(id, false);
        }

        Mode(String id, boolean partial) {
            this.actionID = id;
            this.partial = partial;
        }

        /**
         * The action-id.
         * @return the action-id
         */
        public String getActionID() {
            return actionID;
        }

        private String getID() {
            // Underscores are dropped and the name is already upper case, e.g. ELECTRON_FLOW_1
            // becomes "ELECTRONFLOW1".
            return name().replace("_", "");
        }

        /**
         * Partial modes match by prefix, so ids with a suffix such as "ATOM:6" still resolve to
         * ATOM. A longer name that starts with "ATOM" matches it too.
         */
        private boolean isValidID(String id) {
            return partial ? id.startsWith(getID()) : id.equals(getID());
        }

        /**
         * Returns the mode whose name (without underscores) matches the given id,
         * ignoring case; partial modes match by prefix.
         * @param id the id
         * @return the matching Mode enum constant or null
         */
        public static Mode forName(String id) {
            if (id == null) {
                return null;
            }
            // The input is upper-cased, so "atom" and "Atom" both match ATOM. Underscores in the
            // input are kept and will not match.
            String uID = id.toUpperCase();
            // Modes are tried in declaration order and the first match wins, so a partial mode
            // placed earlier can shadow a later mode whose id starts with its prefix.
            for (Mode mode : values()) {
                if (mode.isValidID(uID)) {
                    return mode;
                }
            }
            return null;
        }

        /**
         * For ids like "name:1" returns the integer value 1
         * (specified after the ':').
         * @param s the id
         * @return the integer value after the ':', or -1 if there is none or it is not a number
         */
        public static int getFlag(String s) {
            // Examples: "atom:6" gives 6, "atom" gives -1, "atom:x" gives -1, "atom:6:7" gives 6.
            // "atom:" gives -1 because split drops trailing empty strings. A null argument throws
            // NullPointerException.
            String[] t = s.split(":");
            if (t.length == 1) {
                return -1;
            }
            try {
                return Integer.parseInt(t[1]);
            } catch (NumberFormatException e) {
                return -1;
            }
        }
    };

    public SketchPanel(Component parent, int dim, JRootPane rootPane, UserSettings settings) {
        super(parent, settings);
        setSize(new Dimension(400, 400));
        setPreferredSize(new Dimension(400, 400));
        LicenseHandler.getInstance().checkLicense("Marvin Beans");

        userSettings.setProperty("isSketcher", "true", false);

        // Clears bits 0x08, 0x10 and 0x20 of the display options and keeps all other bits as they
        // are.
        painterCommon.setDispopts(painterCommon.getDispopts() & ~0x38);

        // One-shot timer firing 15 seconds after start. The panel itself is the ActionListener, so
        // the save runs in this class's actionPerformed.
        this.configurationSaveTimer = new Timer(15000, this);
        this.configurationSaveTimer.setRepeats(false); // save once
        this.listenerList = new EventListenerList();

        painterCommon.setErrorVisible(true);
        MolPainter painter = new MolPainter(painterCommon);
        painter.setScale(getScale());
        // The editor is created before the canvas because the canvas takes the editor's context.
        // It is also needed by the license and consent checks further down.
        this.editor = new MolEditor(painter);
        this.editor.setEditorListener(new EditorListener() {

            @Override
            public void selectionChanged(String selectionState, boolean hasSelection) {
                firePropertyChange(EVENT_SELECTION_CHANGED, null, selectionState);
            }

            @Override
            public void rgroupCreated() {
                firePropertyChange(EVENT_RGROUP_CREATED, null, null);
            }

            @Override
            public void moleculeChanged(Molecule oldValue, Molecule newValue) {
                firePropertyChange(EVENT_MOL, oldValue, newValue);
            }

            @Override
            public void moleculeChanged(String property, Molecule newValue) {
                firePropertyChange(property, null, newValue);
            }
        });

        // Must run before createCanvas, which receives keyboardInput.
        createKeyBoardInput();

        templateHandler = new TemplateHandler(this);
        setCleanDim(dim);
        setToolbarVisible(true);

        this.rootPane = rootPane;

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        setLayout(gbl);

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1d;
        gbc.weighty = 1d;

        this.mainPanel = new JPanel();
        gbl.setConstraints(add(this.mainPanel), gbc);
        this.mainPanel.setLayout(new BorderLayout());

        this.dockPane = new ToolbarDockPane();
        this.sketchCanvas = createCanvas(painter, keyboardInput, editor.getContext());
        sketchCanvas.setPreferredSize(new Dimension(400, 400));
        sketchCanvas.setFocusable(true); // get mouse key events

        this.scrollPane = new SketchScrollPane(sketchCanvas);

        initDnD(this.dockPane, this.scrollPane.getComponent());

        dockPane.setContent(this.scrollPane.getComponent());
        this.mainPanel.add(this.dockPane, BorderLayout.CENTER);
        this.mainPanel.add(new JLabel(), BorderLayout.WEST);
        this.mainPanel.add(new JLabel(), BorderLayout.EAST);

        initBondSM();

        // The panel listens to its own property events, including the ones fired by the editor
        // listener above.
        addPropertyChangeListener(this);

        sketchDnD = null;

        getDnD();

        mouselistener = new SketchMouseListener(this);

        sketchCanvas.addMouseListener(mouselistener);
        sketchCanvas.addMouseWheelListener(mouselistener);
        sketchCanvas.addMouseMotionListener(mouselistener);

        sketchCanvas.addComponentListener(this);

        addFocusListener(new FocusListener() {

            @Override
            public void focusLost(FocusEvent e) {
            }

            @Override
            public void focusGained(FocusEvent e) {
                // Forwards focus to the canvas so keyboard input reaches the editing surface
                // rather than the container.
                sketchCanvas.requestFocusInWindow();
            }
        });
        addAncestorListener(this);
        setPersonalizationEnbaled(shortcutURL == null && configurationURL == null);
        resetCanvas();
        if (BasicEnvironment.isMacOs()) {
            macClipboardOperationsHack();
        }
        // Consent is reset before the decision to ask, so a changed license state can bring the
        // dialog up again.
        checkLicenseAndResetConsentIfNeeded();
        if (shouldAskDataCollectionConsent()) {
            askForDataCollectionConsent();
            // The license kind is recorded only after asking, so the next start compares against
            // the license this consent was given under.
            setLastLicense();
        }
        // Passed as method references, so each call reads the current consent and settings rather
        // than values captured now.
        UsageDataManager.init(this::shouldCollect, userSettings::getDataCollectionServer,
                              userSettings::getOrCreateUUID);
        UsageDataManager.initCollection(getEditor(), userSettings);
        UsageDataManager.collect(getEditor(), ActionHelper.create(UsageAction.NEW_WINDOW));
    }

    /**
     * Only the sketch application, and not the probable .NET host, takes part. An unknown last
     * license, a switch between free and commercial, a missing license key or academic teaching
     * use all clear the stored consent to NONE.
     */
    private void checkLicenseAndResetConsentIfNeeded() {
        if (!isSketchApplication() || isProbablyDotNetApplication()) {
            return;
        }
        LastLicense lastLicense = userSettings.getLastLicense();
        if (lastLicense == LastLicense.UNKNOWN) {
            userSettings.setDataCollectionConsent(Consent.NONE);
            return;
        }
        boolean isLastLicenseFree = lastLicense == LastLicense.FREE;
        if (isLastLicenseFree != User.INFO.isFreeUser() || !User.INFO.hasLicenseKey() ||
            User.INFO.isAcademicTeaching()) {
            userSettings.setDataCollectionConsent(Consent.NONE);
        }
    }

    /**
     * Asks only when no consent is stored and the user is a free, non-academic license holder.
     * askForDataCollectionConsent therefore runs here only for free users, where collecting is not
     * optional.
     */
    private boolean shouldAskDataCollectionConsent() {
        return userSettings.getDataCollectionConsent() == Consent.NONE && isSketchApplication() &&
               !isProbablyDotNetApplication() &&
               User.INFO.isFreeUser() &&
               User.INFO.hasLicenseKey() &&
               !User.INFO.isAcademicTeaching();
    }

    /**
     * Free, non-academic users with a key are collected from regardless of stored consent.
     * Everyone else is collected from only after an explicit ACCEPT.
     */
    private boolean shouldCollect() {
        if (!isSketchApplication() || isProbablyDotNetApplication()) {
            return false;
        }
        if (User.INFO.hasLicenseKey() && User.INFO.isFreeUser() && !User.INFO.isAcademicTeaching()) {
            return true;
        }
        return userSettings.getDataCollectionConsent() == Consent.ACCEPT ;
    }

    private void askForDataCollectionConsent() {
        boolean isCollectingOptional = !User.INFO.isFreeUser();
        CollectionConsentDialog dialog = new CollectionConsentDialog(isCollectingOptional);
        dialog.open();
        // Cancelling ends the whole JVM, not just this panel, including any host application it
        // runs in.
        if (dialog.isCanceled()) {
            System.exit(0);
        }
        userSettings.setDataCollectionConsent(dialog.isConsent() ? Consent.ACCEPT : Consent.DECLINE);
    }

    private void setLastLicense() {
        userSettings.setLastLicense(User.INFO.isFreeUser() ? LastLicense.FREE : LastLicense.COMMERCIAL);
    }

    /**
     * Returns false while the editor is not yet assigned.
     */
    public boolean isSketchApplication() {
        return editor != null && editor.isSketchApplication();
    }

    /**
     * Returns false while the editor is not yet assigned.
     */
    public boolean isProbablyDotNetApplication() {
        return editor != null && editor.isProbablyDotNetApplication();
    }

    /**
     * Puts an empty molecule on the clipboard as PDF once to initialise PDF clipboard support on
     * Mac. It then clears the clipboard so the empty molecule is not left behind.
     */
    private void macClipboardOperationsHack() {
        LOG.debug("Apply hack for PDF initializing clipboard support on Mac");
        Molecule dummy = new Molecule();
        putMoleculeAsPDFToClipboard(new MDocument(dummy));
        // Clear the clipboard because the clipboard is polluted by the call above
        ClipboardHandler.clearClipboardConditionally();
    }

    private SketchCanvas createCanvas(MolPainter painter, KeyboardInput keyboardInput, EditorContext context) {
        SketchCanvas sketchCanvas = new SketchCanvas(painter, keyboardInput, context);
        // Together with setAutoscrolls(true), dragging near or past the visible edge scrolls the
        // canvas to keep the pointer in view.
        @SuppressWarnings("serial") MouseMotionListener l = new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                // scroll the canvas along while dragging
                Rectangle r = new Rectangle(e.getX(), e.getY(), 1, 1);
                ((SketchCanvas) e.getSource()).scrollRectToVisible(r);
            }
        };
        sketchCanvas.setAutoscrolls(true);
        sketchCanvas.addMouseMotionListener(l);
        return sketchCanvas;
    }

    /**
     * Sets up the drop target of the dock pane and the canvas component.
     * Does nothing in a headless environment.
     */
    private void initDnD(JPanel pane, JComponent canvpan) {
        // Returns before starting the hourglass, so headless runs never get a drop target.
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        beginHourglass();

        // The finally block ends the hourglass on every path, including the SecurityException
        // return.
        try {
            new DockDropTarget(this, pane, canvpan);
        } catch (SecurityException sex) {
            getErrorDisplay().firewallError(sex, null);

            return;
        } finally {
            endHourglass();
        }
    }

    private void initBondSM() {
        // The panel starts with a bond tool, and no history or listener flags are requested.
        BondSM sm = new BondSM(getEditor(), this, BondSM.createBond(1));
        setSketchMode(sm, false, false, false, false);
    }

    private SketchStatusBar getStatusBar() {
        // Created on first use and then reused, so removing and re-adding the bar keeps the same
        // instance.
        if (theStatusBar == null) {
            theStatusBar = new SketchStatusBar(this, (SketchGUIModule) getGUIModule());
        }

        return theStatusBar;
    }

    /**
     * Adds MarvinSketch canvas object related event listener to this object. Please note
     * that this is not the general addMouseListener.
     *
     * @param l the canvas event listener
     */
    @Override
    public void addCanvasEventListener(CanvasEventListener l) {
        // Each call registers a new mapper, so adding the same listener twice delivers its events
        // twice.
        CanvasMouseEventMapper mapper = new CanvasMouseEventMapper(l);
        canvasEventHandlers.add(mapper);
        sketchCanvas.addMouseListener(mapper);
        sketchCanvas.addMouseMotionListener(mapper);
    }

    /**
     * Removes a canvas event listener added by {@link #addCanvasEventListener(CanvasEventListener)}.
     * @param l the canvas event listener to be removed
     */
    @Override
    public void removeCanvasEventListener(CanvasEventListener l) {
        // The lookup relies on CanvasMouseEventMapper equality on the wrapped listener, since this
        // fresh mapper is never the registered instance. Only the first match is removed, so a
        // listener added twice needs two calls.
        CanvasMouseEventMapper mapper = new CanvasMouseEventMapper(l);
        int idx = canvasEventHandlers.indexOf(mapper);
        if (idx >= 0) {
            sketchCanvas.removeMouseListener(canvasEventHandlers.get(idx));
            sketchCanvas.removeMouseMotionListener(canvasEventHandlers.get(idx));
            canvasEventHandlers.remove(idx);
        }
    }

    /**
     * Sets the molecule provider and loads its molecule; null removes the
     * provider and clears the molecule.
     * @param src MoleculeProvider
     */
    public void setMoleculeProvider(MoleculeProvider src) {
        // The property event fires before the molecule is loaded, so listeners see the new
        // provider while the old molecule is still shown.
        MoleculeProvider oldValue = moleculeProvider;
        this.moleculeProvider = src;
        firePropertyChange("moleculeProvider", oldValue, src);

        // src not null
        if (src != null) {
            setTransferButtonVisible(true);
            setMol(src.getMolecule());
        } else {
            setTransferButtonVisible(false);
            setMol((Molecule)null); // clear

        }
        // History is cleared after loading, so the load itself cannot be undone.
        clearHistory();
        getEditor().historize(true);
        updateControls();
        updateCanvas();
    }

    /**
     * Reloads ui delegates of components.
     */
    @Override
    public void updateUI() {
        super.updateUI();
        if (guiModule != null) {
            guiModule.updateUI();
        }
    }

    /**
     * Adds a SketchChangeListener to this MarvinSketch.
     *
     * @param listener a SketchChangeListener object which will be notified
     *                 when a change occurs
     */
    public synchronized void addSketchChangeListener(SketchChangeListener listener) {
        listenerList.add(SketchChangeListener.class, listener);
    }

    /**
     * Removes a SketchChangeListener from the MarvinSketch
     *
     * @param listener a SketchChangeListener
     */
    public synchronized void removeSketchChangeListener(SketchChangeListener listener) {
        listenerList.remove(SketchChangeListener.class, listener);
    }

    /**
     * Notification to all registered SketchChangeListener-s
     */
    private void fireChangeEvent(SketchChangeEvent e) {
        // Iterates over an array of the registered listeners, so a listener may add or remove
        // listeners during dispatch without affecting this round. Dispatch is not synchronized,
        // unlike add and remove.
        SketchChangeListener listeners[] = (SketchChangeListener[]) (listenerList.getListeners(SketchChangeListener.class));

        for (int i = 0; i < listeners.length; i++) {
            listeners[i].stateChanged(e);
        }
    }

    private void fireChangeEvent() {
        // One event object is created lazily and reused for every notification.
        if (changeEvent == null) {
            changeEvent = new SketchChangeEvent(this);
        }

        fireChangeEvent(changeEvent);
    }

    public void doSetStatusBarVisible(boolean val) {
        setStatusBarVisible(val);
    }

    public boolean isStatusBarVisible() {
        return hasStatusBar;
    }

    private void setStatusBarVisible(boolean val) {
        boolean old = hasStatusBar;

        if (val) {
            GridBagLayout gbl = (GridBagLayout) getLayout();
            // Copies the constraints of the last child (GridBagLayout returns a copy) and places
            // the bar one row below it. Zero vertical weight leaves all extra height to the
            // canvas.
            GridBagConstraints gbc = gbl.getConstraints(getComponent(getComponentCount() - 1));

            gbc.gridy++;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weighty = 0.0d;
            gbl.setConstraints(add(getStatusBar()), gbc);

            updateStatusBar();
            getStatusBar().setEnabled(isEnabled());
            getStatusBar().updateUI();
        } else {
            // Hiding before the bar has ever been created removes nothing.
            if (theStatusBar != null) {
                remove(getStatusBar());
            }
        }

        revalidate();

        // The flag is updated after the layout change, and the event is fired even when the value
        // did not change.
        hasStatusBar = val;
        changeListeners.firePropertyChange("statusBarVisible", old, val);
    }

    /**
     * Cycles NONE, TRANSLATE, ROTZ, ROT3D, starting after the current mode. Nothing changes unless
     * translation is enabled. If no enabled mode follows the current one, it wraps to NONE without
     * checking whether NONE is enabled. Example: current ROTZ with ROT3D disabled gives i == 4,
     * which becomes index 0 (NONE). A current mode outside the list also ends at NONE.
     */
    public void nextSelectionTransformMode() {
        if (!isSelectionTransformModeEnabled(TRANSFORMSEL_TRANSLATE)) {
            return;
        }

        final int modes[] =
        {
            TRANSFORMSEL_NONE,
            TRANSFORMSEL_TRANSLATE,
            TRANSFORMSEL_ROTZ,
            TRANSFORMSEL_ROT3D,};

        int currentMode = getSelectionTransformMode();

        // set once the current mode has been passed; the next enabled mode after it is chosen
        boolean foundEnabled = false;
        int i;

        for (i = 0; i < modes.length; i++) {
            if (foundEnabled) {
                if (isSelectionTransformModeEnabled(modes[i])) {
                    break;
                }
            }

            if (modes[i] == currentMode) {
                foundEnabled = true;
            }
        }

        if (i >= modes.length) {
            i = 0;
        }

        doSetSelectionMove(modes[i]);
    }

    /**
     * Opens a modeless child sketcher in its own dialog. It shares these user settings, asks no
     * exit confirmation, and is disposed when closed.
     */
    public void doAddNewSubstituent() {
        JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(this));
        SketchPanel panel = new SketchPanel(this, 2, dialog.getRootPane(), getUserSettings());
        panel.init();
        panel.init();
        panel.startstop(false);
        panel.setMoleculeProvider(new SubstituentMoleculeProvider(this, panel, dialog));
        panel.setConfirmExit(false);
        dialog.add(panel);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setTitle(RESOURCES.getString("newSubstituentDialog.title"));
        dialog.pack();
        dialog.setVisible(true);
    }

    /**
     * Does nothing.
     */
    @Override
    protected void nextTransformMode() {
    }

    @Override
    public String getAppletInfo() {
        return "MarvinSketch ".concat(mver).concat(", (C) 1998-" + VersionInfo.getBuildYear() + " Example Software Ltd.");
    }

    @Override
    public String getProgName() {
        return "MarvinSketch";
    }

    @Override
    public String getHelpZipName() {
        return "msketch-javahelp";
    }

    @Override
    protected String getHelpPropertyName() {
        return "sketchHelp";
    }
}
