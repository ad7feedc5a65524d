/*
 * Hosts the interactive molecule editor: a Swing panel that builds one SketchCanvas around a
 * MolEditor and its MolPainter, wraps the canvas in a scroll pane inside a toolbar dock, and
 * routes mouse, keyboard, clipboard, drag-and-drop and window events to the editor. The
 * constructor creates the editor, canvas and listeners. molInit then reads the component
 * parameters, loads abbreviation groups, templates and the GUI configuration, and picks the
 * starting tool. Molecules enter through setMol, which copies the input, hands it to the editor
 * and finishes the view work later on the event thread. Tools change through setSketchMode and
 * setTool, which swap the current EditorTool and keep the editor, canvas and periodic system
 * dialog in step. Scale, dimension, display options and personalisation are shared state. They are
 * kept in sync with UserSettings and reported through property change and SketchChangeEvent
 * notifications, and most editing runs under the panel lock.
 */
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
import beldetia.common.swing.io.input.FileLoader;
import beldetia.common.swing.io.input.handler.OpenInputHandler;
import beldetia.common.swing.io.input.ui.OpenFileChooserFactory;
import beldetia.marvin.modules.datatransfer.Transferables;
import beldetia.marvin.modules.reaction.ReactionEditUtils;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.sketch.swing.templates.TemplatePresentationModel;
import beldetia.marvin.sketch.templates.Template;
import beldetia.marvin.sketch.tool.LabelEditorSM;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import beldetia.common.swing.io.input.handler.AppendInputHandler;
import beldetia.common.swing.io.input.ui.AppendFileChooserFactory;
import beldetia.common.swing.io.output.FileSaveResult;
import beldetia.common.swing.io.output.FileSaver;
import beldetia.common.swing.io.util.CleanHelper;
import beldetia.formats.MolImporter;
import beldetia.marvin.collecting.data.Attribute;
import beldetia.marvin.common.swing.modules.IntegerDialog;
import beldetia.marvin.sketch.command.CallableSketchCommand;
import beldetia.marvin.sketch.command.RunnableSketchCommand;
import beldetia.marvin.sketch.command.SketchCommandWorker;
import beldetia.marvin.sketch.swing.modules.DocumentSettings;
import beldetia.marvin.sketch.swing.modules.FormatDialog;
import beldetia.marvin.sketch.swing.modules.FormatMoleculeDialog;
import beldetia.marvin.sketch.swing.modules.RlogicDialogBuilder;
import beldetia.marvin.sketch.swing.modules.propertyeditor.PropertyEditorDialog;
import beldetia.marvin.sketch.swing.modules.propertyeditor.atom.uif.AtomPropertyEditorDialog;
import beldetia.marvin.sketch.swing.modules.propertyeditor.bond.uif.BondPropertyEditorDialog;
import beldetia.marvin.sketch.swing.modules.propertyeditor.molecule.uif.MoleculePropertyEditorDialog;
import beldetia.marvin.sketch.swing.modules.sgroup.GroupCreationDialog;
import beldetia.marvin.sketch.swing.modules.sgroup.GroupCreationDialogImpl;
import beldetia.marvin.sketch.util.tool.MoleculeRelatedUtilities;
import beldetia.struc.MObject;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.NoStructure;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;
import beldetia.struc.prop.MBooleanProp;
import beldetia.struc.prop.MDoubleProp;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.filechooser.FileFilter;
import beldetia.marvin.paint.internal.atom.label.alternate.map.calculation.position.AtomMappingPositionCalculator;
import beldetia.marvin.sketch.command.CleanCommand;
import beldetia.marvin.sketch.swing.actions.InsertHomologyAction;
import beldetia.marvin.sketch.swing.actions.structure.parameters.CleanCommandParameters;
import beldetia.marvin.sketch.swing.modules.AbbrevGroupsDialogFactoryImpl;
import beldetia.marvin.sketch.swing.modules.GenericGroupsDialog;
import beldetia.marvin.sketch.swing.modules.GenericsDialogFactoryImpl;
import beldetia.marvin.sketch.swing.modules.PeriodicSystemDialogFactoryImpl;
import beldetia.marvin.sketch.swing.modules.RadioChooserDialog;
import beldetia.marvin.sketch.tool.SketchModeFactory;
import beldetia.marvin.util.ColorSetUtil;
import beldetia.struc.DPoint3;
import beldetia.struc.RgMoleculeGraphIface;
import beldetia.struc.graphics.MNameTextBox;
import beldetia.util.ImageExportUtil;
import beldetia.util.abbrevgroup.ProgressAdapter;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import javax.swing.JMenu;
import beldetia.common.util.ColorParser;
import beldetia.enumeration.homology.HomologyGroup;
import beldetia.marvin.MoleculeDrawingUtil;
import beldetia.marvin.paint.internal.util.GUIContracter;
import beldetia.marvin.sketch.command.analysis.AbstractAnalysisBoxCommand;
import beldetia.marvin.sketch.command.analysis.RemoveAnalysisBoxCommand;
import beldetia.marvin.sketch.command.analysis.UpdateAnalysisBoxCommand;
import beldetia.marvin.sketch.hit.AtomPO;
import beldetia.marvin.sketch.hit.BondPO;
import beldetia.marvin.sketch.hit.MObjectPO;
import beldetia.marvin.sketch.hit.PointedObject;
import beldetia.marvin.sketch.tool.AbstractSelectSM;
import beldetia.marvin.sketch.tool.MoleculeSM;
import beldetia.marvin.sketch.tool.StructureScaleSM;
import beldetia.marvin.util.MolLoader;
import beldetia.marvin.util.ValenceUtil;
import beldetia.marvin.io.ArrayMDocSource;
import beldetia.marvin.view.swing.ViewPanel;
import beldetia.marvin.view.swing.modules.MolsFrame;
import beldetia.marvin.view.swing.modules.MolsView;
import beldetia.struc.CTransform3D;
import beldetia.struc.MPoint;
import beldetia.struc.graphics.MMidPoint;
import beldetia.struc.graphics.MRectanglePoint;
import java.beans.PropertyChangeEvent;
import javax.swing.JSeparator;
import beldetia.calculations.cip.CIPStereoCalculator;
import beldetia.marvin.sketch.History;
import beldetia.marvin.sketch.swing.modules.MTextBoxEditor;
import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.graphics.MTextBox;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.EnumSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import javax.swing.BorderFactory;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import beldetia.marvin.common.swing.MenuBarChangeListener;
import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.bounds.BoundCalculator;
import beldetia.marvin.sketch.command.DeleteSelectionCommand;
import beldetia.marvin.sketch.swing.modules.SketchDnD;
import beldetia.struc.PageSettings;
import beldetia.struc.prop.MStringProp;
import java.awt.dnd.DnDConstants;
import java.io.ObjectInputStream;
import javax.swing.JToolBar;
import beldetia.marvin.sketch.swing.modules.GUIConfigurationDialog;
import beldetia.marvin.sketch.tool.AtomSM;
import beldetia.marvin.sketch.tool.NoStructureSM;
import beldetia.marvin.sketch.tool.RectangleSelectSM;
import beldetia.marvin.sketch.tool.graphicalobject.arrow.ArrowSM;
import beldetia.marvin.uif.dialog.model.ConfigurationModel;
import beldetia.marvin.uif.dialog.view.StartupConfigurationView;
import beldetia.marvin.uif.module.ConfigurationException;
import beldetia.marvin.uif.module.GUIModule;
import beldetia.marvin.util.CleanUtil;
import beldetia.struc.MDocumentUtil;
import beldetia.struc.PeriodicSystem;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;
import beldetia.struc.graphics.MPolyline;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import javax.swing.Action;
import beldetia.marvin.sketch.RotationContext;
import beldetia.marvin.sketch.command.bondchanges.BondChangeFlagsCommand;
import beldetia.marvin.sketch.hit.ChargePO;
import beldetia.marvin.sketch.modules.AminoAcidUtil;
import beldetia.marvin.sketch.modules.BondUtil;
import beldetia.marvin.sketch.modules.ChangeSelection;
import beldetia.marvin.sketch.swing.actions.ZoomModel;
import beldetia.marvin.sketch.swing.modules.MObjectPropertiesDialog;
import beldetia.marvin.sketch.tool.ChargeSketchMode;
import beldetia.marvin.sketch.tool.RubberSM;
import beldetia.marvin.swing.SaveImageTool;
import beldetia.struc.QueryBond;
import beldetia.struc.sgroup.SgroupAtom;
import com.beldetia.marvin.editor.molecule.fusion.merge.atom.AtomMergeContext;
import com.beldetia.marvin.editor.molecule.fusion.merge.atom.AtomMerger;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.MouseWheelEvent;
import beldetia.marvin.modules.datatransfer.TransferDataImporter;
import beldetia.marvin.modules.datatransfer.rtf.DocumentConversionException;
import beldetia.marvin.modules.datatransfer.rtf.DocumentConverter;
import beldetia.marvin.modules.datatransfer.transferables.HTMLTransferable;
import beldetia.marvin.modules.datatransfer.transferables.MTextBoxTransferable;
import beldetia.marvin.modules.datatransfer.transferables.MTextDocumentTransferable;
import beldetia.struc.graphics.MTextDocument;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.io.InputStream;
import java.util.Scanner;
import javax.swing.event.AncestorEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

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

    /**
     * Modes passed to setEditorMode: EDITOR_TEXTBOX routes editing to the lazily created text box
     * editor for the focused MTextBox, while EDITOR_MOL, like any other value, ends object
     * editing.
     */
    private static final int EDITOR_MOL = 0;
    private static final int EDITOR_TEXTBOX = 1;

    /**
     * Resource bundle.
     */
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

    /* ---------------- Variables ---------------- */
    //the one and only canvas
    /** Component for displaying/graphical editing molecules */
    private final SketchCanvas sketchCanvas;
    private final JPanel mainPanel;
    private final ToolbarDockPane dockPane;
    private ToolbarDockHandler dockHandler;
    private SketchStatusBar theStatusBar;
    /** All keyboard accelerators. */
    private transient KeyboardInput keyboardInput;
    //the keybindings
    private SketchKeyBindings sketchKeyBindings;
    private boolean hasStatusBar;
    /**
     * When true, closing the detached frame with its window button also leaves button mode (see
     * windowClosing); the undetachByX parameter sets it.
     */
    private boolean undetachByX = true;
    //detached frame
    private JFrame mframe;
    private MolButton mbutton;
    /** The painter used by this panel. */
    private MolPainter mpainter;
    private boolean periodicSystemEnabled = true;
    private final TemplateHandler templateHandler;
    private JMenuBar currentSketcherMenuBar;
    //the currently edited MObject
    private MObjectEditor objectEditor;
    //the current MObjectEditor for MTextBox
    private MObjectEditor textBoxEditor;
    private PeriodicSystemDialog periodicSystemDialog;
    private JPopupMenu homologiesPopupMenu;
    /**
     * Scale reported by getScale; after molInit only setScale writes it, and setScale pushes the
     * value to the canvas, the editor's painter and the imageScale user setting.
     */
    private double sketchScale;
    /**
     * Upper limit for the molecule button's scale, read from the maxscale= part of the detach
     * parameter; 0 or less means mbuttonfit applies no limit.
     */
    private double buttonMaxScale;
    private final JRootPane rootPane;
    private transient DnD sketchDnD;
    private RlogicDialog rlogicDialog;
    private List<String> disabledGroupTypes;
    /**
     * Time the last save-on-close dialog closed. Starting at -1000 makes the first 100 ms
     * comparison in isExitCanceled fail, so the dialog always shows the first time.
     */
    private transient long lastExitDialogTime = -1000l;
    /**
     * Answer of that dialog; 2 is the value that makes a repeated call within 100 ms report the
     * exit as cancelled.
     */
    private transient int lastExitDialogAnswer = 2;
    private boolean confirmExit = true;
    /**
     * Operation codes for clipboardOp, which maps the copy codes to clipboard format names and
     * handles PASTE and CUT separately.
     */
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

    /**
     * Last selector tool set through setSketchMode, or created on demand by getLastSelectSM;
     * setSketchMode and pressButton return to it after atom, bond and arrow actions.
     */
    private EditorTool lastSelectSM;
    /**
     * Current sketcher mode.
     */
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
    /**
     * Timer whose action events trigger saving the personalisation.
     */
    private final Timer configurationSaveTimer;
    /**
     * Set by markMenuDirty and cleared by savePersonalisation, both under saveLock, so at most one
     * write happens per batch of dock changes.
     */
    private boolean menuChanged = false;
    private String serializedConfigurationURL;
    private boolean isValenceCheckEnabledParameter = true;
    private boolean transferSelection = true;
    private boolean useComponentActions = false;
    /**
     * Static, so every panel in the JVM serialises access to its abbreviation group storage
     * through this one monitor.
     */
    private static final Object abbrevgroupStorageLock = new Object();
    private AbbrevGroupStorage abbrevgroupStorage;
    private Print marvinPrint;
    private String loadFormat;
    /**
     * Tracks whether a 3D view rotation already has a history entry. mouseReleased uses it to
     * replace that entry on later rotations; undo and releases outside the rotation mode clear it.
     */
    private boolean isViewRotated;
    private final MouseAdapter mouselistener;
    /**
     * Mappers created by addCanvasEventListener, kept so removeCanvasEventListener can find and
     * detach the instance actually registered on the canvas.
     */
    private final List<CanvasMouseEventMapper> canvasEventHandlers = new ArrayList<>();
    /** Is popup menu triggered on Unix-like system (like Linux, Solaris) or not */
    /**
     * indicates if a menu is supposed to be shown with
     * mouseRelease event (under Unix)
     */
    private boolean popupTriggeredOnUnixLikeSystems;
    //we have exactly one editor. It is at the same time the model (for the toolhandler),
    //and the "controller" for the molecule.
    private final MolEditor editor;
    /** Component that implements the scrollbars of the panel */
    private final SketchScrollPane scrollPane;
    // was this component successfully added
    // to a parent?
    private boolean componentAdded;

    /**
     * Molecule handed to setMol before the panel had an ancestor; ancestorAdded passes it to
     * setMol again once the component is in a hierarchy and then clears it.
     */
    private Molecule initMolecule;

    /**
     * Tool names accepted by setSketchMode(String), each tied to the GUI action ID it triggers.
     * ATOM and BOND are partial: they match any id that starts with their name, so a number can
     * follow after a colon.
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

        /**
         * Name without underscores, e.g. LASSO_SELECT gives LASSOSELECT; forName compares ids
         * against this upper-case form.
         */
        private String getID() {
            return name().replace("_", "");
        }

        /**
         * Expects an id that is already upper-cased: "ATOM:6" matches ATOM by prefix, while
         * "SELECT" must equal SELECT exactly.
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
            // Upper-casing makes the lookup case-insensitive. values() is scanned in declaration
            // order and the first match wins, so ATOM and BOND are tried before the others.
            String uID = id.toUpperCase();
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
            // Only the part after the first colon is read: "bond:2" yields 2, "atom:6:1" yields 6,
            // and "atom" or "atom:c" yields -1.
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

    /**
     * Builds the panel in an order the later steps rely on: painter and editor first, then
     * keyboard input, the canvas (which needs both), the scroll pane and dock, drag-and-drop, the
     * default single-bond tool and the listeners. It then resets the canvas and sets up usage data
     * collection. dim is the initial clean dimension; rootPane is kept for the dock handler and
     * the component action map.
     */
    public SketchPanel(Component parent, int dim, JRootPane rootPane, UserSettings settings) {
        super(parent, settings);
        setSize(new Dimension(400, 400));
        setPreferredSize(new Dimension(400, 400));
        LicenseHandler.getInstance().checkLicense("Marvin Beans");

        // Marks these settings as belonging to a sketcher before any other setting is read from
        // them.
        userSettings.setProperty("isSketcher", "true", false);

        // Clears the same 0x38 display option bits that resetMoveMode clears, so the panel starts
        // with none of them set.
        painterCommon.setDispopts(painterCommon.getDispopts() & ~0x38);

        // The timer calls actionPerformed on this panel 15 s after its last restart. stateChanged
        // restarts it on every dock change, so a burst of changes within 15 s leads to a single
        // save.
        this.configurationSaveTimer = new Timer(15000, this);
        this.configurationSaveTimer.setRepeats(false); // save once
        this.listenerList = new EventListenerList();

        painterCommon.setErrorVisible(true);
        MolPainter painter = new MolPainter(painterCommon);
        // getScale still returns the field default of 0 here; resetCanvas at the end of the
        // constructor sets the default paint scale.
        painter.setScale(getScale());
        this.editor = new MolEditor(painter);
        // Relays editor notifications as property change events of this panel, named by
        // EVENT_SELECTION_CHANGED, EVENT_RGROUP_CREATED and EVENT_MOL, or by the property name the
        // editor passes.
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

        // Must run before createCanvas, which receives keyboardInput, and before resetCanvas,
        // which clears it.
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
        // The canvas gets the same painter as the editor, so both draw with the same scale and
        // transformations.
        this.sketchCanvas = createCanvas(painter, keyboardInput, editor.getContext());
        sketchCanvas.setPreferredSize(new Dimension(400, 400));
        sketchCanvas.setFocusable(true); // get mouse key events

        this.scrollPane = new SketchScrollPane(sketchCanvas);

        // Installs the dock drop target over the dock pane and the scroll pane's component;
        // nothing is installed in a headless environment.
        initDnD(this.dockPane, this.scrollPane.getComponent());

        dockPane.setContent(this.scrollPane.getComponent());
        this.mainPanel.add(this.dockPane, BorderLayout.CENTER);
        this.mainPanel.add(new JLabel(), BorderLayout.WEST);
        this.mainPanel.add(new JLabel(), BorderLayout.EAST);

        // Sets a single-bond tool so currentTool exists before resetCanvas calls resetCurrentTool.
        initBondSM();

        addPropertyChangeListener(this);

        sketchDnD = null;

        // sketchDnD was cleared just before, so getDnD builds the canvas drag-and-drop support
        // now.
        getDnD();

        // One listener handles press, release, click, drag, move, enter, exit and wheel events on
        // the canvas and drives the current tool.
        mouselistener = new SketchMouseListener(this);

        sketchCanvas.addMouseListener(mouselistener);
        sketchCanvas.addMouseWheelListener(mouselistener);
        sketchCanvas.addMouseMotionListener(mouselistener);

        sketchCanvas.addComponentListener(this);

        // Focus given to the panel is passed on to the canvas, which is the component that takes
        // key input.
        addFocusListener(new FocusListener() {

            @Override
            public void focusLost(FocusEvent e) {
            }

            @Override
            public void focusGained(FocusEvent e) {
                sketchCanvas.requestFocusInWindow();
            }
        });
        addAncestorListener(this);
        // Both URLs are still null here, so personalisation starts enabled; molInit may set the
        // URLs, which isPersonalizationEnabled then takes into account.
        setPersonalizationEnbaled(shortcutURL == null && configurationURL == null);
        // Sets the default paint scale and clears editor, tool, keyboard input and view.
        resetCanvas();
        if (BasicEnvironment.isMacOs()) {
            macClipboardOperationsHack();
        }
        // Consent is reset before it is checked, so a change in license kind since the last run
        // leads to the consent question being asked again.
        checkLicenseAndResetConsentIfNeeded();
        if (shouldAskDataCollectionConsent()) {
            askForDataCollectionConsent();
            setLastLicense();
        }
        // The collector receives suppliers, not values, so shouldCollect, the server and the UUID
        // are read each time data is collected.
        UsageDataManager.init(this::shouldCollect, userSettings::getDataCollectionServer,
                              userSettings::getOrCreateUUID);
        UsageDataManager.initCollection(getEditor(), userSettings);
        UsageDataManager.collect(getEditor(), ActionHelper.create(UsageAction.NEW_WINDOW));
    }

    /**
     * Resets the stored data collection consent to NONE when the last recorded license is unknown,
     * when its free or commercial kind differs from the current user, when there is no license
     * key, or for academic teaching users. Does nothing outside the sketch application or when the
     * host looks like a .NET application.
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
     * True only while no consent is stored, inside the sketch application and outside .NET, for
     * free users who have a license key and are not academic teaching users.
     */
    private boolean shouldAskDataCollectionConsent() {
        return userSettings.getDataCollectionConsent() == Consent.NONE && isSketchApplication() &&
               !isProbablyDotNetApplication() &&
               User.INFO.isFreeUser() &&
               User.INFO.hasLicenseKey() &&
               !User.INFO.isAcademicTeaching();
    }

    /**
     * Free users with a key who are not academic teaching users are collected whatever the stored
     * consent says; everyone else only after an explicit ACCEPT. Always false outside the sketch
     * application or under .NET.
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

    /**
     * Collection is offered as optional to users who are not free users; the dialog's answer is
     * stored as ACCEPT or DECLINE.
     */
    private void askForDataCollectionConsent() {
        boolean isCollectingOptional = !User.INFO.isFreeUser();
        CollectionConsentDialog dialog = new CollectionConsentDialog(isCollectingOptional);
        dialog.open();
        if (dialog.isCanceled()) {
            // Cancelling the consent dialog ends the whole JVM, not just this panel.
            System.exit(0);
        }
        userSettings.setDataCollectionConsent(dialog.isConsent() ? Consent.ACCEPT : Consent.DECLINE);
    }

    /**
     * Stores the current license kind, which checkLicenseAndResetConsentIfNeeded compares against
     * on the next start.
     */
    private void setLastLicense() {
        userSettings.setLastLicense(User.INFO.isFreeUser() ? LastLicense.FREE : LastLicense.COMMERCIAL);
    }

    public boolean isSketchApplication() {
        return editor != null && editor.isSketchApplication();
    }

    public boolean isProbablyDotNetApplication() {
        return editor != null && editor.isProbablyDotNetApplication();
    }

    /**
     * Copies an empty molecule to the clipboard as PDF once, then clears the clipboard so the
     * dummy content does not stay there.
     */
    private void macClipboardOperationsHack() {
        LOG.debug("Apply hack for PDF initializing clipboard support on Mac");
        Molecule dummy = new Molecule();
        putMoleculeAsPDFToClipboard(new MDocument(dummy));
        // Clear the clipboard because the clipboard is polluted by the call above
        ClipboardHandler.clearClipboardConditionally();
    }

    /**
     * Creates the canvas with autoscrolling on and an extra drag listener that scrolls a 1 x 1
     * rectangle at the pointer into view, so dragging past the visible edge moves the view along.
     */
    private SketchCanvas createCanvas(MolPainter painter, KeyboardInput keyboardInput, EditorContext context) {
        SketchCanvas sketchCanvas = new SketchCanvas(painter, keyboardInput, context);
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
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        // The hourglass spans the drop target setup; a SecurityException is shown as a firewall
        // error and leaves the panel without a dock drop target.
        beginHourglass();

        try {
            new DockDropTarget(this, pane, canvpan);
        } catch (SecurityException sex) {
            getErrorDisplay().firewallError(sex, null);

            return;
        } finally {
            endHourglass();
        }
    }

    /**
     * Default tool: a single-bond tool, set without centring, resizing, keeping the periodic
     * system molecule or releasing anything.
     */
    private void initBondSM() {
        BondSM sm = new BondSM(getEditor(), this, BondSM.createBond(MolBond.SINGLE));
        setSketchMode(sm, false, false, false, false);
    }

    /**
     * Created on first use, because it needs the GUI module, which getGUIModule also creates
     * lazily.
     */
    private SketchStatusBar getStatusBar() {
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
        // Wraps the listener in a mapper that translates raw canvas mouse events, registers it for
        // clicks and motion, and keeps it for removal.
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
        // A new mapper is built only to look up the registered one through indexOf, so this relies
        // on CanvasMouseEventMapper equality for mappers wrapping the same listener; an unknown
        // listener is ignored.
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
        // Fires moleculeProvider first, then loads the provider's molecule or clears the editor,
        // and starts a fresh history whose first entry is the loaded state.
        MoleculeProvider oldValue = moleculeProvider;
        this.moleculeProvider = src;
        firePropertyChange("moleculeProvider", oldValue, src);

        // src not null
        if (src != null) {
            // A provider makes the transfer button visible; removing it hides the button again.
            setTransferButtonVisible(true);
            setMol(src.getMolecule());
        } else {
            setTransferButtonVisible(false);
            setMol((Molecule)null); // clear

        }
        // History is cleared after setMol, so undo cannot go back to the molecule shown before the
        // provider changed.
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
        // getListeners returns a new array, so listeners added or removed during stateChanged do
        // not affect the current pass.
        SketchChangeListener listeners[] = listenerList.getListeners(SketchChangeListener.class);

        for (int i = 0; i < listeners.length; i++) {
            listeners[i].stateChanged(e);
        }
    }

    /**
     * Reuses one SketchChangeEvent without an explicit type for plain change notifications;
     * callers create typed events themselves.
     */
    private void fireChangeEvent() {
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

    /**
     * Showing adds the status bar in the grid row below the last child, filling horizontally
     * without vertical weight; hiding removes it only if it was ever created. statusBarVisible is
     * fired with the previous flag afterwards.
     */
    private void setStatusBarVisible(boolean val) {
        boolean old = hasStatusBar;

        if (val) {
            GridBagLayout gbl = (GridBagLayout) getLayout();
            // The constraints are a copy of those of the current last child, so the status bar
            // ends up one row below it.
            GridBagConstraints gbc = gbl.getConstraints(getComponent(getComponentCount() - 1));

            gbc.gridy++;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weighty = 0.0d;
            gbl.setConstraints(add(getStatusBar()), gbc);

            updateStatusBar();
            getStatusBar().setEnabled(isEnabled());
            getStatusBar().updateUI();
        } else {
            if (theStatusBar != null) {
                remove(getStatusBar());
            }
        }

        revalidate();

        hasStatusBar = val;
        changeListeners.firePropertyChange("statusBarVisible", old, val);
    }

    /**
     * Cycles NONE, TRANSLATE, ROTZ, ROT3D to the next enabled mode after the current one, wrapping
     * to NONE. Example: in TRANSLATE with ROTZ disabled and ROT3D enabled, the loop passes index
     * 1, skips index 2 and stops at 3. Nothing happens when there is nothing to translate.
     */
    public void nextSelectionTransformMode() {
        if (!isSelectionTransformModeEnabled(TRANSFORMSEL_TRANSLATE)) {
            return;
        }

        // Cycle order; index 0 is also the fallback when no enabled mode follows the current one.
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

        // foundEnabled is set after the check at the same index, so the current mode itself is
        // never chosen again.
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

        // i reaches modes.length when the current mode is last or no later mode is enabled, so the
        // cycle wraps to NONE.
        if (i >= modes.length) {
            i = 0;
        }

        doSetSelectionMove(modes[i]);
    }

    /**
     * Opens a second sketch panel in a dialog owned by this panel's window and sharing its user
     * settings; its molecule provider is a SubstituentMoleculeProvider and its exit confirmation
     * is off.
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

    /**
     * Cleared by the disableSpecialNodes parameter; isPseudoEnabled reports it.
     */
    private boolean pseudoEnabled = true;


    /**
     * Reads the component parameters in a fixed order: flags and URLs, then editor limits, sizes
     * and scale, detach and display options, templates and abbreviation groups, then
     * personalisation, the GUI module, the starting tool, button mode and key bindings. Later
     * steps depend on earlier ones, e.g. loadPersonalization needs the URLs and the customisation
     * directory read above.
     */
    @Override
    protected void molInit() throws Throwable {

        //start from the default paint scale:
        sketchScale = MolPainterCommon.DEFAULT_PAINT_SCALE;
        // sketchScale is set to the default before the superclass runs, so the scale parameter
        // below can still override it.
        super.molInit();

        // Defaults for the snap and merge distances, replaced by the stickdst and mergedst
        // parameters when given.
        double stickDistance = 0.30;
        double mergeDistance = 0.10;

        String s;
        // Besides the user setting, the experimental flag is written to a JVM system property,
        // which is visible to all code in the process.
        if ((s = getParameter("experimental")) != null) {
            setAllowExperimentalFeatures(Boolean.parseBoolean(s));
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

        // With terminalBondDeletionStyle set to withAtom, deleting a terminal bond also removes
        // its atom. A given parameter is also stored in the user settings; otherwise the stored
        // setting decides.
        String withAtom = "withAtom";
        if ((s = getParameter("terminalBondDeletionStyle")) != null) {
            this.getEditor().setDeleteRemovesTerminalAtoms(s.equals(withAtom));
            this.userSettings.setTerminalBondDeletionStyle(s);
        } else {
            this.getEditor().setDeleteRemovesTerminalAtoms(
                    this.userSettings.getTerminalBondDeletionStyle().equals(withAtom));
        }

        // A changed useComponentActions must reach a GUI module that may already exist, which
        // updateModuleActionMap does.
        if ((s = getParameter("useComponentActions")) != null) {
            this.useComponentActions = isTrue(s);
            this.updateModuleActionMap();
        }
        if ((s = getParameter("transferSelection")) != null) {
            this.transferSelection = isTrue(s);
        }

        // The value read under this name replaces the default scale; setScale applies it further
        // down.
        if ((s = getParameter("scale|mag")) != null) {
            sketchScale = Double.parseDouble(s);
        }

        if ((s = getParameter("maxscale")) != null) {
            this.userSettings.setProperty("maxScale", s, false);
        }

        // The status bar is added or removed right away, not just recorded.
        if ((s = getParameter("statusBar")) != null) {
            this.hasStatusBar = isTrue(s);
            this.setStatusBarVisible(hasStatusBar);
        }

        if ((s = getParameter("toolbarFloatable")) != null) {
            this.toolbarFloatable = isTrue(s);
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

        // 25 undo steps unless the undo parameter says otherwise.
        int undo = 25;
        if ((s = getParameter("undo")) != null) {
            undo = Integer.parseInt(s);
        }

        if ((s = getParameter("disabledGroupTypesOnUI")) != null) {
            // The greedy .* makes group 1 the last separator character in the value, one of comma,
            // semicolon, colon, bar, slash, backslash or minus. Example: "SUP,MUL" becomes [SUP,
            // MUL]; a value without any of them becomes a one-element list, and an empty value
            // leaves the list unset.
            Matcher m = Pattern.compile(".*([,;:|/\\\\-]).*").matcher(s);
            if (m.matches() && m.groupCount() > 0) {
                String separator = m.group(1);
                this.disabledGroupTypes = Arrays.asList(s.split(separator));
            } else if (!s.isEmpty()) {
                this.disabledGroupTypes = Collections.singletonList(s);
            }
        }

        // Missing parameters are passed on as null and the editor's init methods decide what
        // absence means; queryAtoms also receives whether the anyatom parameter exists at all.
        this.getEditor().initAllowedElements(getParameter("elements"));
        this.getEditor().initAllowedExtraBonds(getParameter("extraBonds"));
        this.getEditor().initAllowedQueryAtoms(getParameter("queryAtoms"), null != getParameter("anyatom"));
        this.getEditor().initAllowedAtomStrings(getParameter("atomStrings"));
        // disableSpecialNodes also clears pseudoEnabled.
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
        // sketchScale is zeroed first, so setScale records a change from 0 to the parsed value
        // rather than from that value to itself.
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
        // The lower-cased value is searched for keywords: "show" detaches and shows the window,
        // "hide" or "show" start in button mode, size=WxH sets the canvas preferred size and
        // maxscale= caps the button scale.
        if ((s = getParameter("detach")) != null) {
            s = s.toLowerCase();
            showwindow = s.contains("show");
            this.setDetached(showwindow);
            buttononly = showwindow || s.contains("hide");

            int i, j, w, h;
            String maxS;
            // Example: "show,size=300x200,maxscale=28": i points past size=, j at the x, so w is
            // 300; h runs to the next comma and is 200. maxscale is read to the end of the string,
            // so it has to be the last entry.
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
            if ((i = s.indexOf(maxS)) != -1) {
                i += maxS.length();
                buttonMaxScale = Double.parseDouble(s.substring(i));
            }
        }

        if ((s = getParameter("autoscale")) != null) {
            this.autoScale = isTrue(s);
        }

        // viewonly replaces any menu configuration URL with the bundled view-only configuration,
        // which through isPersonalizationEnabled also turns personalisation off.
        if ((s = getParameter("viewonly")) != null && isTrue(s)) {
            configurationURL = SketchPanel.class.getResource("viewonly_configuration.xml").toString();
        }
        // Missing visibility parameters fall back to the panel defaults, so both settings are
        // always applied.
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
        // Templates are set up before the abbreviation groups because initUserTemplates reads
        // molecules from the template handler.
        templateHandler.init();
        templateHandler.setProperties();

        // Abbreviation groups are on by default; when off, no storage is created and
        // loadAbbrevGroups does nothing.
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

            // customAbbrevgroups lists extra files separated by commas or bars, each name trimmed;
            // e.g. "a.txt, b.txt|c.txt" adds three files.
            String corporateAbbrevGroupsFile = "";
            if ((s = getParameter("customAbbrevgroups")) != null) {
                corporateAbbrevGroupsFile = s;
            }
            // custom abbreviation group files, separated by ',' or '|'
            if (!corporateAbbrevGroupsFile.isEmpty()) {
                String[] filenames = corporateAbbrevGroupsFile.split("[,|]");
                for (String file : filenames) {
                    this.abbrevgroupStorage.addCustomFile(file.trim());
                }
            }
            this.abbrevgroupStorage.setUserAbbreviationsAllowed(userAbbrevGroupsAllowed);
            initUserTemplates();
        }

        // Runs before the GUI module is bound and the menu bar read, so personal toolbar and menu
        // settings are in effect for both.
        loadPersonalization();

        this.getGUIModule().bindComponent(this);
        // The panel listens to dock changes, which restart the save timer, only when
        // personalisation may be saved.
        if (this.isPersonalizationSaveEnabled()) {
            this.getDockHandler().addChangeListener(this);
        }
        this.getDockHandler().setRootPane(rootPane);
        // The menu bar is passed to menu bar listeners as soon as it exists.
        this.currentSketcherMenuBar = this.getGUIModule().getMenuBar();
        if (currentSketcherMenuBar != null) {
            this.fireMenuBarChanged(this.currentSketcherMenuBar);
        }
        // Without defaultTool the rectangle selection action runs; an unknown name leaves the tool
        // unchanged.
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
        // Button mode is on for both detach show and hide; window mode only for show.
        this.setButtonmode(buttononly);
        if (showwindow) {
            this.setWinmode(true);
        }

        // Key bindings come last, after keyboard input and the GUI module exist; textBoxEditor is
        // still null here unless set earlier, and setEditorMode hands it over once it is created.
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

    /**
     * Toggles the template library window. When it is being opened, a window listener is added so
     * that closing it also notifies sketch change listeners; a type 0 change event is fired in
     * both cases.
     */
    public void setTemplateWindowVisible() {
        this.beginHourglass();
        try {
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
        // Template properties are read from getProperties after the superclass has merged the
        // given ones, and abbreviation groups are reloaded when enabled.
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
            // The selection is run through ReactionEditUtils.fixReaction before its document goes
            // to the clipboard as MRV.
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

    /**
     * Copies the selection, run through fixReaction, as PDF using the private overload that is
     * also called at start-up on macOS.
     */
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

    /**
     * Unlike the MRV and PDF copies, the selection goes to the clipboard as OLE without being run
     * through fixReaction.
     */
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

    /**
     * A null or DEFAULT format resolves to the format the current document was read in, when that
     * is known.
     */
    @Override
    public String getFormat() {
        String fmt = super.getFormat();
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
        doUndoRedo(getEditor()::undo, () -> isViewRotated = false);
    }

    public void redo() {
        doUndoRedo(getEditor()::redo, () -> {});
    }

    /**
     * Runs undo or redo under the panel lock. While a label editor shows a floating object, the
     * history function is not called but the step counts as done. On success the follow-up runs
     * and scale and clean dimension are taken from the restored state; tool reset, controls and
     * repaint happen either way.
     */
    private void doUndoRedo(Supplier<Boolean> function, Runnable afterFunction) {
        synchronized (getMolPanelLock()) {
            boolean functionSuccesful = currentTool instanceof LabelEditorSM
                                        && currentTool.isFloatingObjectPainted()
                                        ? true
                                        : function.get();
            resetCurrentTool();
            if (functionSuccesful) {
                afterFunction.run();
                this.setScale(getEditor().getPainter().getScale());
                this.setCleanDim(getEditor().getMolDim());
            }
            updateControls();
            getCanvas().repaint();
        }
    }

    @Override
    public void molStart() {
        // Waits for or starts abbreviation loading, then loads the mol parameter, if any, through
        // the loader.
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
                // On stop the canvas popup is hidden and the pending personalisation save runs at
                // once instead of waiting for the timer.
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

    /**
     * Returns 0, the YES option, without asking when confirmTransfer is off.
     */
    private int showConfirmTransferDialog() {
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
        // Only a top-level panel with confirmation on asks; nested panels and empty or unedited
        // documents never cancel the exit.
        if (isConfirmExit() && getParentMolPanel() == null) {
            MolEditor med = getEditor();

            if (med.isDocumentEdited() && !med.isEmpty()) {
                // The previous answer is reused only when the last dialog closed less than 100 ms
                // ago. Only a stored 2 cancels the exit.
                if (System.currentTimeMillis() - lastExitDialogTime < 100) {
                    return lastExitDialogAnswer == 2;
                }
                // Answers: 1 exits without saving, 0 saves and exits when the save succeeded,
                // anything else cancels. Example: a failed save stores 2, so a second call within
                // 100 ms cancels again without showing the dialog.
                int r = showSaveOnCloseDialog(RESOURCES);

                lastExitDialogTime = System.currentTimeMillis();
                lastExitDialogAnswer = r;
                if (r == 1) {
                    return false;
                } else if (r == 0) {
                    this.saveMolfile(getFile(), med.getMol(), null);
                    if (isSavedBeforeExit) {
                        return false;
                    } else {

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

    /**
     * Ends text box editing, stores the background, colour scheme and implicit hydrogen defaults,
     * removes the mouse listener and sends the collected usage data before the superclass exits.
     */
    @Override
    public void exit(boolean destroy) {
        this.setEditorMode(EDITOR_MOL);
        UserSettings settings = getUserSettings();
        // The current background is stored as the default for the current dimension.
        if (getCleanDim() == 3) {
            settings.setSketchMolbg3d(getMolbg());
        } else {
            settings.setSketchMolbg2d(getMolbg());
        }
        // The colour scheme is stored only when it was changed from the GUI.
        if (colorSchemeChangedFromGUI) {
            settings.setSketchColorScheme(getColorScheme());
        }
        settings.setSketchImplicitH(getImplicitH());

        this.removeMouseListener(mouselistener);
        this.removeMouseMotionListener(mouselistener);
        this.removeMouseWheelListener(mouselistener);

        UsageDataManager.closeAndSendIn(this.getEditor());

        super.exit(destroy);
    }

    @Override
    public void paint(Graphics g) {
        // Validating first lays out pending component changes before they are painted.
        this.validate();
        super.paint(g);
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Dock changes mark the menu configuration dirty and restart the 15 s save timer.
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

            // Only closing the detached frame, or a frame whose content pane is this panel, leaves
            // window mode; with undetachByX it also leaves button mode.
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

    /**
     * After the group dialog closes its window is unregistered and the controls and canvas are
     * refreshed.
     */
    private void closeGroupCreationDialog(Window w) {
        unregWindow(w);
        updateControls();
        // Passing TRANSFORMSEL_NONE ends any selection move left over from the dialog.
        doSetSelectionMove(TRANSFORMSEL_NONE);
        sketchCanvas.repaint();
    }

    /**
     * Opens a file through FileLoader with the last load directory and the 2D clean options. On
     * success the chosen format is remembered for the next open; cancelling records nothing, and
     * load errors are logged and shown.
     */
    public void doOpen() {
        this.beginHourglass();
        try {
            FileLoader fl = new FileLoader(new OpenFileChooserFactory(loadFormat), new OpenInputHandler(), this);
            Component parent = this.getParent();
            // Walks up the parents to the enclosing Frame, which owns the file dialog.
            while (!(parent instanceof Frame)) {
                parent = parent.getParent();
            }
            try {
                fl.openFile(getLoadCwdFromUserSettings(), parent, getClean2dOpts());
                if (!fl.isCanceled()) {
                    UsageDataManager.collect(this.getEditor(), ActionHelper.create(UsageAction.OPEN_FILE));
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

    private Map<Integer, Molecule> moleculeMap;

    /*         File operations          */

    public void doAppend() {
        // Like doOpen, but with the append handler, which adds the file's molecules to the current
        // document; the format is not remembered.
        beginHourglass();
        try {
            userSettings.getAbsoluteLabelVisible();
            FileLoader fl = new FileLoader(
                    new AppendFileChooserFactory(loadFormat),
                    new AppendInputHandler(), this);
            Component parent = getParent();
            while (!(parent instanceof Frame)) {
                parent = parent.getParent();
            }
            try {
                fl.openFile(getLoadCwdFromUserSettings(), parent, getClean2dOpts());
                if (!fl.isCanceled()) {
                    UsageDataManager.collect(getEditor(), ActionHelper.create(UsageAction.INSERT_FILE));
                }
            } catch (Exception e) {
                getErrorDisplay().error(e);
            }
        } catch (SecurityException sex) {
            getErrorDisplay().firewallError(sex, null);
            return;
        } finally {
            endHourglass();
        }
    }

    /**
     * Lets the user pick an image file and replaces the molecule with what MolImporter reads from
     * it. An approved choice also updates the load directory.
     */
    public void doOpenImage() {
        JFileChooser jfc = new JFileChooser(userSettings.getSketchLoadWorkingDir());
        jfc.setAcceptAllFileFilterUsed(false);
        jfc.addChoosableFileFilter(new FileFilter() {

            public String getDescription() {
                return "Image files (*.bmp, *.png, *.jpg, *.gif, *.svg, *.tif)";
            }

            public boolean accept(File f) {
                if (f.isDirectory()) {
                    return true;
                }
                String filename = f.getName();
                String lowerCaseFileName = filename.toLowerCase();
                return lowerCaseFileName.endsWith(".bmp")
                        || lowerCaseFileName.endsWith(".jpg")
                        || lowerCaseFileName.endsWith(".jpeg")
                        || lowerCaseFileName.endsWith(".png")
                        || lowerCaseFileName.endsWith(".gif")
                        || lowerCaseFileName.endsWith(".svg")
                        || lowerCaseFileName.endsWith(".tif")
                        || lowerCaseFileName.endsWith(".tiff");
            }
        });
        jfc.setDialogType(JFileChooser.OPEN_DIALOG);
        jfc.setDialogTitle("Import Image");
        if (jfc.showDialog(this, "Open") == JFileChooser.APPROVE_OPTION) {
            userSettings.setSketchLoadWorkingDir(jfc.getSelectedFile().getAbsolutePath());
        }
        try {
            if (jfc.getSelectedFile() != null) {
                UsageDataManager.collect(getEditor(), ActionHelper.create(UsageAction.OPEN_IMAGE));
                String opts = null;
                // A configured image import service URL is passed as an import option, with its
                // colons written as %3A.
                if (userSettings.getImageImportServiceURL() != null && !userSettings.getImageImportServiceURL().isEmpty()) {
                    opts = "imageImportServiceURL=" + userSettings.getImageImportServiceURL().replace(":", "%3A");
                }
                MolImporter importer = new MolImporter(jfc.getSelectedFile(), opts);
                Molecule mol = importer.read();
                // A molecule without coordinates (dimension 0) is cleaned interactively before it
                // is shown.
                if (mol.getDim() == 0) {
                    CleanHelper cleanHelper = CleanHelper.createInteractive(this);
                    cleanHelper.clean(mol);
                    cleanHelper.close();
                }
                setMol(mol);
                getEditor().resetDocumentEdited();
                importer.close();
                // The imported structure has no file, so the next save starts from the save
                // directory.
                setFile(null);
                setLoadCwdToUserSettings(null);
                setMoleculeMap(null);
            }
        } catch (IOException e) {
            LOG.error("IOException", e);
            getErrorDisplay().error(e.getMessage(), e);
            e.printStackTrace();
        }
    }


    /**
     * Sends the edited molecule to the molecule provider after optional confirmation, then
     * forwards a transfer action event in every case.
     */
    public void doTransfer() {
        if (moleculeProvider != null) {
            int option = showConfirmTransferDialog();
            // The molecule is sent only on Yes and only if the editor reports a change; with
            // transferSelection off the selection is cleared first.
            if (option == JOptionPane.YES_OPTION && getEditor().hasChanged()) {
                if (!transferSelection) {
                    getEditor().unselect();
                }
                moleculeProvider.setMolecule(getEditor().getMol());
            }
            // Yes and No both end editing and detach the provider; closing the dialog without an
            // answer keeps the provider.
            if (option == JOptionPane.YES_OPTION || option == JOptionPane.NO_OPTION) {
                moleculeProvider.editingFinished();
                setMoleculeProvider(null);
            }
        }

        forwardEvent("transfer");
    }

    public void doClose() {
        doCloseImpl();
        forwardEvent("close");
    }

    /**
     * Leaves window mode unless the save-on-close dialog cancels; an attached provider is finished
     * and detached in either case.
     */
    private void doCloseImpl() {
        beginHourglass();
        try {
            if (!isExitCanceled()) {
                setWinmode(false);
            }
            if (moleculeProvider != null) {
                moleculeProvider.editingFinished();
                setMoleculeProvider(null);
            }
        } catch (SecurityException sex) {
            getErrorDisplay().firewallError(sex, null);
            return;
        } finally {
            endHourglass();
        }
    }

    /**
     * Listeners receive an ActionEvent whose source is a new menu item named after the command,
     * e.g. "close".
     */
    private void forwardEvent(String command) {
        JMenuItem menu = new JMenuItem();
        menu.setName(command);
        fireActionEvent(new ActionEvent(menu, ActionEvent.ACTION_PERFORMED, command));
    }

    protected FileSaver createFileSaver(boolean forceSaveAs) {
        // Whether a byte order mark is written follows the user setting.
        return new FileSaver(forceSaveAs, getUserSettings().isSaveBOM() ? FileSaver.WriteBOM.ON : FileSaver.WriteBOM.OFF);
    }

    /**
     * Saves starting from the current file. With no file, or when the last load produced a map of
     * more than one molecule, the save directory is passed to the saver instead.
     */
    public void doSave() {
        FileSaver fileSaver = createFileSaver(false);
        fileSaver.setFormat(userSettings.getDefaultSaveFormat());
        File origFile = getFile();
        MPropertyContainer props = initMpcForSave();
        if (null == origFile || (null != moleculeMap && moleculeMap.size() > 1)) {
            origFile = getSaveCwdFromUserSettings();
        }
        saveDocument(props, fileSaver, origFile);
    }

    /**
     * Like doSave, but the saver always asks for a name, and a multi-molecule map does not change
     * the start location.
     */
    public void doSaveAs() {
        FileSaver fileSaver = createFileSaver(true);
        fileSaver.setFormat(userSettings.getDefaultSaveFormat());
        MPropertyContainer mpc = initMpcForSave();
        File origFile = getFile();
        if (null == origFile) {
            origFile = getSaveCwdFromUserSettings();
        }
        saveDocument(mpc, fileSaver, origFile);
    }

    /**
     * Saves a clone of the molecule with its document, so adding the scale property leaves the
     * live document unchanged. On SAVED the file becomes current and the save directory, format
     * and advanced flag are remembered; any exception is shown and gives IO_ERROR.
     */
    private FileSaveResult saveDocument(MPropertyContainer props, FileSaver fileSaver, File origFile) {
        FileSaveResult saveResult = null;
        beginHourglass();
        try {
            Molecule cloneMoleculeWithDocument = getMol().cloneMoleculeWithDocument();
            // The stored scale has the screen resolution correction removed; doSetMol applies
            // correctWithScreenResolution when reading it back.
            if (userSettings.getSaveLoadZoomFactorToMRV()) {
                cloneMoleculeWithDocument.getDocument().properties().
                        set("scale", new MDoubleProp(MolPainterCommon.removeResolutionCorrectionFromScale(getScale())));
            }
            saveResult = fileSaver.performSave(cloneMoleculeWithDocument, origFile, getMoleculeMap(), getParentFrame(), props, userSettings.isAdvancedSave());
            // so the result file is always the active file
            if (saveResult == FileSaveResult.SAVED) {
                // Besides recording usage, a successful save marks the document unedited and sets
                // isSavedBeforeExit, which isExitCanceled checks after saving from the close
                // dialog.
                UsageDataManager.collect(getEditor(), ActionHelper.createWithAttributes(
                        UsageAction.SAVE, Attribute.format(fileSaver.getFormat())));

                isSavedBeforeExit = true;
                File savedFile = fileSaver.getFile();
                getEditor().resetDocumentEdited();
                setFile(savedFile);
                setSaveCwdToUserSettings(new File(savedFile.getAbsolutePath())); // force unique object
                // A multi-molecule map is dropped after a save, so later saves start from the
                // saved file.
                if (null != moleculeMap && moleculeMap.size() > 1) {
                    moleculeMap = null;
                }
                userSettings.setAdvancedSave(fileSaver.isAdvanced());
                userSettings.setDefaultSaveFormat(fileSaver.getFormat());
            }
        } catch (Exception ioe) {
            saveResult = FileSaveResult.IO_ERROR;
            getErrorDisplay().error(ioe);
            return saveResult;
        } finally {
            endHourglass();
        }
        return saveResult;
    }

    private MPropertyContainer initMpcForSave() {
        // Global GUI properties are saved only when that option is on; they are tagged with
        // isSketcher = true.
        MPropertyContainer mpc = getSaveGlobalGUIProperties() ? getGlobalGUIProperties() : null;
        if (mpc != null) {
            mpc.set("isSketcher", new MBooleanProp(true));
        }
        return mpc;
    }

    @Override
    public void saveMolfile(File f, Molecule mol, String opts) {
        // Saving from the exit dialog replaces the current file and molecule and then goes through
        // doSave, so path choice and isSavedBeforeExit work as for a menu save.
        setFile(f);
        setMol(mol);
        doSave();
    }


    public void doPrint() {
        beginHourglass();
        // Printing runs on a new thread; startPrint ends the hourglass begun here.
        Thread thread = new Thread() {
            public void run() {
                startPrint();
            }
        };
        thread.start();
    }

    /*         Edit operations          */


    public void doCut() {
        // Cut copies the selection and then deletes it, see clipboardOp.
        beginHourglass();
        try {
            clipboardOp(CUT);
        } catch (SecurityException sex) {
            getErrorDisplay().firewallError(sex, null);
            return;
        } finally {
            endHourglass();
        }
    }

    public void doSelectAll() {
        synchronized (getMolPanelLock()) {
            // The last selector tool is pressed first, so the editor operation runs with a
            // selection tool active; menus are updated after the lock is released.
            pressButton();
            resetCurrentTool();
            getEditor().edit(13);
            getCanvas().repaint();
        }
        updateSketcherMenus();
    }

    public void doInverseSelection() {
        synchronized (getMolPanelLock()) {
            pressButton();
            resetCurrentTool();
            getEditor().inverseSelection();
            getCanvas().repaint();
        }
        updateSketcherMenus();
    }


    @Override
    public void execute(RunnableSketchCommand command){
        // Runs the command against the editor context. Errors are shown, not thrown, and the
        // controls, canvas, molecule button and panel are refreshed even after a failure.
        beginHourglass();
        try {
            EditorContext context = getEditor().getContext();
            command.execute(context);
        } catch (Exception ex){
            getErrorDisplay().error(ex);
        }  finally {
            endHourglass();
        }
        executeHousekeeping();
    }

    @Override
    public void execute(CallableSketchCommand command) {
        beginHourglass();
        try {
            EditorContext context = getEditor().getContext();
            // A callable command returns a worker that runs against this panel; the worker decides
            // whether a plain change event follows.
            SketchCommandWorker worker = command.call(context);
            worker.run(this);
            if (worker.isFireChangeEvent()){
                fireChangeEvent();
            }
        } catch (Exception ex){
            getErrorDisplay().error(ex);
        } finally {
            endHourglass();
        }
        executeHousekeeping();
    }

    private void executeHousekeeping() {
        // Shared refresh after every command.
        updateControls();
        updateCanvas();
        mbuttonfit();
        repaint();
    }

    public void doPlane3D() {
        resetMoveMode();
        getEditor().edit(34);
        sketchCanvas.repaint();
    }

    public void showCreateGroupDialog(int group_type) {
        GroupCreationDialog dialog = createGroupCreationDialog("create", group_type);
        dialog.showDialog();
    }

    public void showEditGroupDialog(Sgroup sgroup) {
        Sgroup sgroupToModify;
        // A data S-group that belongs to a parent group is edited through its parent.
        if(sgroup.getSgroupType() == SgroupType.DATA &&
            sgroup.getParentSgroup() != null) {
            sgroupToModify = sgroup.getParentSgroup();
        } else {
            sgroupToModify = sgroup;
        }
        GroupCreationDialog gcd = createGroupCreationDialog();
        gcd.setSgroup(sgroupToModify);
        gcd.showDialog();
    }

    /**
     * Creates a <code>GroupCreationDialog</code> instance.The dialog mode and type of the group is specified
     * by arguments.
     * @param mode
     * @param groupType
     *
     * @return an initialized <code>GroupCreationDialog</code> instance.
     */
    public GroupCreationDialog createGroupCreationDialog(String mode, int groupType) {
        GroupCreationDialog dialog = createGroupCreationDialog();
        dialog.setGroupType(groupType);
        dialog.setMode(mode);
        return dialog;
    }

    private GroupCreationDialog createGroupCreationDialog() {
        // Each dialog gets the disabled group types and the validate-at-creation setting; its show
        // and close events register and unregister the window with the panel.
        GroupCreationDialog dialog = new GroupCreationDialogImpl(this, getEditor(), getDisabledGroupTypes());

        dialog.addDialogListener(new DialogListener() {
            public void dialogShowing(JDialog dialog) {
                showWindow(dialog);
            }

            public void dialogClosing(JDialog dialog) {
                // Closing clears the selection, unregisters the window and ends any selection
                // move.
                getEditor().unselect();
                closeGroupCreationDialog(dialog);
            }
        });
        dialog.setDisabledGroup(getDisabledGroupTypes());
        dialog.validateOnCreation(getUserSettings().isvalidateSgroupsAtCreation());

        return dialog;
    }

    /**
     * Picks the dialog from the selection: no objects opens the molecule format dialog (with a
     * null target when nothing is selected), a selection holding only graphical objects opens
     * their properties dialog, and anything else opens the combined format dialog.
     */
    public void doFormat() {
        MObject[] objects;
        SelectionMolecule mol;
        if (getEditor().hasSelection()) {
            objects = getEditor().getSelectedMObjects();
            mol = (SelectionMolecule)getEditor().getSelectionDoc().getMainMoleculeGraph();
        } else {
            objects = getEditor().getMObjects();
            mol = null;
        }

        // default: format the mol
        assert objects != null;
        if (objects.length == 0) {
            showFormatMoleculeDialog(mol);
        } else if (mol != null && mol.isEmpty()) {
            showObjectPropertiesDialog(objects);
        } else {
            showFormatDialog(mol, objects);
        }
    }

    private void showFormatDialog(SelectionMolecule molForFormat, MObject[] objs) {
        beginHourglass();
        try {
            FormatDialog formatDialog = new FormatDialog(this, objs, molForFormat);
            formatDialog.show();
            repaint();
        } finally {
            endHourglass();
        }
    }

    public void showFormatMoleculeDialog(SelectionMolecule target) {
        beginHourglass();
        try {
            FormatMoleculeDialog formatMoleculeDialog = new FormatMoleculeDialog(this, target);
            formatMoleculeDialog.show();
            repaint();
        } finally {
            endHourglass();
        }
    }

    public void showAtomPropertyEditorDialog(MolAtom target) {
        // Property editors change the target in place; history is written only when the dialog
        // reports that it needs it.
        PropertyEditorDialog aped = new AtomPropertyEditorDialog(this, target);
        aped.showDialog();
        repaint();
        if (aped.needHistorize()) {
            getEditor().historize(true);
        }

    }

    public void showBondPropertyEditorDialog(MolBond target) {
        PropertyEditorDialog bped = new BondPropertyEditorDialog(this, target);
        bped.showDialog();
        repaint();
        if (bped.needHistorize()) {
            getEditor().historize(true);
        }
    }

    public void showMoleculePropertyEditorDialog(Molecule target) {
        PropertyEditorDialog mped = new MoleculePropertyEditorDialog(this, target);
        mped.showDialog();
        repaint();
        if (mped.needHistorize()) {
            getEditor().historize(true);
        }
    }

    public void doMapAtoms(int method) {
        beginHourglass();
        try {
        	// Runs the mapping method the caller gives, then a second fixed editor operation, and
        	// notifies sketch change listeners.
        	getEditor().edit(method);
            getEditor().edit(25);
            getCanvas().repaint();
            fireChangeEvent();
        } catch (SecurityException sex) {
            getErrorDisplay().firewallError(sex, null);
            return;
        } finally {
            endHourglass();
        }
    }

    public void doUnmapAtoms() {
        beginHourglass();
        try {
            getEditor().edit(26);
            getCanvas().repaint();
            fireChangeEvent();
        } catch (SecurityException sex) {
            getErrorDisplay().firewallError(sex, null);
            return;
        } finally {
            endHourglass();
        }
    }

    public void doRlogic() {
        MolEditor med = getEditor();
        beginHourglass();
        try {
            // The R-logic dialog is built once and afterwards only given the current molecule
            // again.
            if (rlogicDialog == null) {
                rlogicDialog = RlogicDialogBuilder.buildRlogicDialog(this, med.getMol());
            } else {
                rlogicDialog.setMol(med.getMol());
            }
            rlogicDialog.show();
        } finally {
            endHourglass();
        }
    }


    public void doDocumentSettings() {
        MolEditor med = getEditor();
        beginHourglass();
        try {
            DocumentSettings documentSettings = new DocumentSettings(this, sketchCanvas, med.getDocument());
            documentSettings.show();
        } finally {
            endHourglass();
        }
    }

    public void doFitPageWidth() {
        fitPageWidth();
    }

    public void doFitPageHeight() {
        fitPageHeight();
    }

    public void doFitPage() {
        fitPage(getEditor().getDocument().getPageSettings());
    }


    public void doPreviousPage() {
        MolEditor med = getEditor();
        previousPage(med.getDocument().getPageSettings());
    }

    public void doNextPage() {
        MolEditor med = getEditor();
        nextPage(med.getDocument().getPageSettings());
    }

    public void doFirstPage() {
        MolEditor med = getEditor();
        firstPage(med.getDocument().getPageSettings());
    }

    public void doLastPage() {
        MolEditor med = getEditor();
        lastPage(med.getDocument().getPageSettings());
    }

    public void doGoToPageFromMenu() {
        MolEditor med = getEditor();
        IntegerDialog intDialog = new IntegerDialog();
        intDialog.setDocument(med.getDocument());
        intDialog.setSketchPanel(this);
        intDialog.show();
    }

    public void doSetDetachMode(boolean s) {
        // Window and button mode follow s together, the parent is revalidated and detachMode is
        // fired; unlike setDetached, the detached field itself is not changed.
        synchronized(getMolPanelLock()){
            setWinmode(s);
            setButtonmode(s);

            Container p = getParent();
            if (p != null) {
                p.validate();
            }
            setDetached0(s);
        }
    }


    /*         Molecule transform methods          */


    public boolean isSelectionTransformModeEnabled(int mode) {
        // Every mode needs a selection. TRANSLATE needs at least one selected point or NoStructure
        // label, the two rotations need at least two points and the editor's approval, NONE is
        // always allowed and unknown values never.
        if (!getEditor().hasSelection()) {
            return false;
        }

        int npts = MoleculeRelatedUtilities.getSelectedPointCount(getEditor().getSelectionDoc());
        int selectedNoStructureLabelCount = NoStructure.getAllFromDocument(getEditor().getSelectionDoc()).size();

        if (mode == TRANSFORMSEL_TRANSLATE) {
            getEditor().pntAB(true);
            return npts > 0 || selectedNoStructureLabelCount > 0;
        } else if (mode == TRANSFORMSEL_ROTZ) {
            return npts > 1 && getEditor().canTransformStructure();
        } else if (mode == TRANSFORMSEL_ROT3D) {
            return npts > 1 && getEditor().can3DRotateStructure();
        } else {
            return mode == TRANSFORMSEL_NONE;
        }
    }

    public int getSelectionTransformMode() {
        // Maps the tool's move modes 1, 2 and 3 to TRANSLATE, ROTZ and ROT3D; any other value,
        // including 0, gives NONE.
        if (currentTool.getMoveMode() == 1) {
            return TRANSFORMSEL_TRANSLATE;
        }
        if (currentTool.getMoveMode() == 2) {
            return TRANSFORMSEL_ROTZ;
        }
        if (currentTool.getMoveMode() == 3) {
            return TRANSFORMSEL_ROT3D;
        }

        return TRANSFORMSEL_NONE;
    }

    public void doSetSelectionMove(int i) {

        int moveMode;

        // Inverse of getSelectionTransformMode; unknown values return before anything changes.
        if (i == TRANSFORMSEL_TRANSLATE) {
            moveMode = 1;
        } else if (i == TRANSFORMSEL_ROTZ) {
            moveMode = 2;
        } else if (i == TRANSFORMSEL_ROT3D) {
            moveMode = 3;
        } else if (i == TRANSFORMSEL_NONE) {
            moveMode = 0;
        } else {
            return;
        }

        // The 0x38 display bits are cleared before the editor gets the new move mode; a type 4
        // change event follows.
        resetMoveMode();
        getEditor().setMoveMode(moveMode, moveMode != 0);
        sketchCanvas.repaint();
        fireChangeEvent(new SketchChangeEvent(this, 4));
    }

    public boolean isRotation3DTransformModeEnabled(int mode) {
        // FREE is always allowed, even without a selection. Every other axis mode needs 3D
        // rotation to be possible, and GROUP also needs at least two points and can3DRotateGroup.
        if (mode == TRANSFROMSEL_ROT3D_AXIS_FREE) {
            return true;
        }

        if (!isSelectionTransformModeEnabled(TRANSFORMSEL_ROT3D)) {
            return false;
        }

        //semi-rotatable group has at least two points of deflection
        if (mode == TRANSFROMSEL_ROT3D_AXIS_GROUP) {
            return MoleculeRelatedUtilities.getSelectedPointCount(getEditor().getSelectionDoc()) > 1 && can3DRotateGroup();
        }

        return true;
    }

    private boolean can3DRotateGroup() {
        // A group can rotate only when the selection is one fragment with one or two join atoms.
        if (!getEditor().hasSelection()) {
            return false;
        }

        MoleculeGraph sel = getEditor().getSelectionDoc().getMainMoleculeGraph();

        int fragCount = sel.getFragCount(1);
        if (fragCount > 1) {
            return false;
        }

        List<MolAtom> al = MoleculeRelatedUtilities.getStructureJoinAtoms(getEditor().getSelectionDoc());
        int na = al.size();
        return na == 1 || na == 2;
    }

    public int getRotation3DTransformMode() {

        // Editor rotation modes 0 to 5 map onto the constants of the same value; anything else
        // gives TRANSFORMSEL_ROT3D_NONE.
        if (getEditor().get3DRotationMode() == 0) {
            return TRANSFORMSEL_ROT3D_AXIS_ARBRITRARY;
        }
        if (getEditor().get3DRotationMode() == 1) {
            return TRANSFORMSEL_ROT3D_AXIS_X;
        }
        if (getEditor().get3DRotationMode() == 2) {
            return TRANSFORMSEL_ROT3D_AXIS_Y;
        }
        if (getEditor().get3DRotationMode() == 3) {
            return TRANSFORMSEL_ROT3D_AXIS_Z;
        }
        if (getEditor().get3DRotationMode() == 4) {
            return TRANSFROMSEL_ROT3D_AXIS_FREE;
        }
        if (getEditor().get3DRotationMode() == 5) {
            return TRANSFROMSEL_ROT3D_AXIS_GROUP;
        }

        return TRANSFORMSEL_ROT3D_NONE;
    }

    
    /* ---------------- End variables ---------------- */

    /**
     * Selects the axis chooser mode for the 3D rotation.
     *
     * @param mode the type of the selection mode, -1 switches the rotation off
     */
    public void doSetSelection3DRotationMode(int mode) {
        // Modes that isRotation3DTransformModeEnabled rejects are ignored.
        if (!isRotation3DTransformModeEnabled(mode)) {
            return;
        }
        
        int rot3DMode;
        if (mode == TRANSFORMSEL_ROT3D_AXIS_ARBRITRARY) {
            rot3DMode = 0;
            // In the arbitrary axis mode the user is told how many join atoms the selection has.
            int na = MoleculeRelatedUtilities.getStructureJoinAtoms(getEditor().getSelectionDoc()).size();
            showAxisChooserModeInformation(na);
        } else if (mode == TRANSFORMSEL_ROT3D_AXIS_X) {
            rot3DMode = 1;
        } else if (mode == TRANSFORMSEL_ROT3D_AXIS_Y) {
            rot3DMode = 2;
        } else if (mode == TRANSFORMSEL_ROT3D_AXIS_Z) {
            rot3DMode = 3;
        } else if (mode == TRANSFROMSEL_ROT3D_AXIS_FREE) {
            rot3DMode = 4;
        } else if (mode == TRANSFROMSEL_ROT3D_AXIS_GROUP) {
            // When the editor cannot place the axis point (-1), the user picks a mode; cancelling
            // that dialog gives -1, which switches rotation off below.
            int nb = getEditor().setRotationAxisPoint();
            if (nb == -1) { 
                rot3DMode = showAxisChooserDialog();
            } else {
                rot3DMode = 5;
            }
        } else if (mode == TRANSFORMSEL_ROT3D_NONE) {
            rot3DMode = -1;
        } else {
            return;
        }
        
        // Any mode except -1 sets move mode 3 with 3D rotation on; -1 sets move mode 0. A type 6
        // change event follows.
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
        // Option i in the list is the text for rotation mode i, so the returned index is the mode
        // number itself.
        int[] rotmodes = {0, 1, 2, 3, 4};
        List<String> options = new ArrayList<String>();
        for (int rotmode : rotmodes) {
            options.add(rotmode, RESOURCES.getString("rotate.axischooser.optionName." + rotmode));
        }

        RadioChooserDialog dialog = null;
        // Without a parent dialog or frame no dialog opens and -1 is returned.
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
    
    private void doSource(boolean naming) {
        MolEditor med = getEditor();
        beginHourglass();
        try {
            // naming is passed on to editSource for cell 0.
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
            clipboardOp(COPY_DEFAULT);
        } catch (SecurityException sex) {
            getErrorDisplay().firewallError(sex, null);
        } finally {
            endHourglass();
        }
    }
    
    @Override
    public void doCopySMILES() {
        UsageDataManager.collect(getEditor(), ActionHelper.create(UsageAction.COPY_AS_SMILES));
        beginHourglass();
        try {
            clipboardOp(COPY_AS_SMILES);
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
            clipboardOp(COPY_OLE);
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
            clipboardOp(COPY_OLE_DIRECT);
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
            // needsAdjustScale() must be sampled before clipboardOp(PASTE). Once the paste fills the
            // molecule, the check no longer reports an empty editor.
            clipboardOp(PASTE);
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
        // True for a null or empty molecule; doPaste samples it before pasting.
        return getEditor().getMol() == null || getEditor().getMol().isEmpty();
    }

    private void adjustScale() {
        // After a paste into an empty editor, fits the view when the structure is larger than the
        // canvas and records the scale in history. R-group molecules are left alone. Runs directly
        // on the event thread, otherwise later on it.
        Runnable r = () -> {
            if (getEditor().getMol() instanceof RgMoleculeGraphIface && 
                    ((RgMoleculeGraphIface)getEditor().getMol()).getRgroupCount() > 0) {
                return;
            }

            Rectangle bounds = getEditor().getPainter().getBoundsFor(getEditor().getDocument());
            Dimension screen = sketchCanvas.getSize();
            // Example: bounds of 900 x 300 on an 800 x 600 canvas exceed the width, so the view is
            // scaled and scrolled to the molecule.
            if (bounds.width > screen.width || bounds.height > screen.height) {
                scaleAndScrollToMolecule();
            }
            getEditor().saveScaleToHistory(getScale());
        };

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
        // Cleaning runs as a command, so the usual command refresh follows.
        CleanCommandParameters cleanParameters = CleanCommandParameters.createCleanParameters(this, dim, true);
        CleanCommand cmd = new CleanCommand(cleanParameters, isAutomaticReactionEnabled());
        execute(cmd);
    }

    @Override
    public void doClean2dWedgeBonds() {
        Molecule m = getMol();
        clean2dWedgeBonds(0, m);
    }

    /**
     * Resets the painter and sets the current tool again. In multipage mode the page is fitted,
     * the page selected beforehand is restored, and the page is fitted once more.
     */
    @Override
    public void doResetView() {
        MolEditor med = getEditor();
        MDocument document = med.getDocument();
        int selectedPage = 0;
        if (med.isMultipageEnabled()) {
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
        // The save-global-GUI-properties flag is switched on only while the properties are read
        // and restored afterwards. The user settings are copied, so imageScale and marginSize
        // change only for this merge.
        boolean tmp = getSaveGlobalGUIProperties();
        setSaveGlobalGUIProperties(true);
        UserSettings us = new UserSettings(getUserSettings());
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
        // Reuses the first MNameTextBox of the document or adds a new one aligned to the molecule,
        // then updates the name, sizes the box to the canvas and records a history entry.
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
            // A null command is treated as empty. Plugin commands start with plugin_; the timer's
            // event saves the personalisation; other commands are ignored.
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
            if (abbrevgroupStorage.isPreloadingStarted()) {
                try {
                    abbrevgroupStorage.joinPreload();
                } catch (InterruptedException e1) {
                    // interrupted while waiting for the preload
                }
            } else {
                final SketchPanel panel = this;
                // On completion the groups go to the keyboard input, creating it if needed, and a
                // type 3 change event tells listeners they are available.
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
            // The dialog lists the abbreviation names only when storage exists.
            if (abbrevgroupStorage != null) {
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
        // Keyboard input is created first; user template abbreviations are then added on a
        // separate thread, which waits for any started preload inside setUsrAbbrevGroups.
        if (keyboardInput == null) {
            createKeyBoardInput();
        }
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
        // Presses a tool that places the named group at the pointer; an unknown name resets the
        // piece's colours to the default set instead. Nothing happens without storage.
        if (abbrevgroupStorage == null) {
            return;
        }
        synchronized (abbrevgroupStorageLock) {
            Molecule m = abbrevgroupStorage.getAbbrevGroup(s);
            if (m == null) {
                ColorSetUtil.copyDefaultSetColor(getEditor().getDocument(), getEditor().getPiece());
                return;
            }
            MolEditor medit = getEditor();
            // The group's S-groups are expanded for the repositioning and contracted again before
            // the first atom is set to the origin and the group is moved to the editor's pointer
            // position.
            m.expandSgroups();
            DPoint3 p = m.calcCenter();
            m.moveTo(p);
            m.setLocation(new DPoint3(0, 0, 0));
            m.contractSgroups();
            m.getAtom(0).setXYZ(0.0, 0.0, 0.0);
            m.moveTo(medit.getPointerPos());
            EditorTool so = SketchModeFactory.create(m, medit, this);
            // The group tool is pressed with the periodic system dialog receiving its molecule,
            // and the dialog is then hidden.
            pressButton(so, false);
            setPeriodicSystemVisible(false);
        }
    }

    public Molecule getAbbrevGroup(String name) {
        // Takes the class lock and then the storage lock; returns null without storage.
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
        // Scrolls down by half a canvas height unless that would pass ymax, the content bottom
        // plus half a canvas height, in which case the step stops there. In multipage mode the
        // bounds cover all pages.
        Point p = getEditor().getCorner();
        Dimension d = sketchCanvas.getSize();
        p.y += d.getHeight();
        MolEditor med = getEditor();
        Rectangle2D t;
        if (med.isMultipageEnabled()) {
            t = med.calcMultipageBoundingRectangle();
        } else {
            t = med.calcMolBoundingRectangle();
        }
        int ymax = (int) (t.getY() + d.height/2 + t.getHeight());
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
        // Mirror of pageDown: steps half a canvas up, but not above the content top minus half a
        // canvas height.
        Point p = getEditor().getCorner();
        Dimension d = sketchCanvas.getSize();
        MolEditor med = getEditor();
        Rectangle2D t;
        if (med.isMultipageEnabled()) {
            t = med.calcMultipageBoundingRectangle();
        } else {
            t = med.calcMolBoundingRectangle();
        }        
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
        // Recomputes the editor corner and multipage layout from the canvas preferred size,
        // updates a visible status bar, and drops cached atom map positions and the button
        // painter's label register.
        Dimension d = sketchCanvas.getPreferredSize();
        editor.getContext().updateEditorCorner(d);
        editor.updateMultipage(d);
        updateStatusBarConditionally();
        AtomMappingPositionCalculator.clearCache();
        if (mpainter != null) {
            mpainter.resetLabelRegister();
        }
        
        LOG.debug("TransformMatrix: {}", sketchCanvas.getPainter().getTransformations().getTransformMatrix());
    }
    
    private void updateCanvas(Point2D origMolCenter) {
        // Keeps the document in place on screen after a size change by scrolling by the shift of
        // its centre. Example: a centre moving from (100, 100) to (130, 90) scrolls by (30, -10).
        updateCanvas();
        Point2D molCenter = calcMoleculeDocumentCenter();
        scrollBy((int)(molCenter.getX() - origMolCenter.getX()), (int)(molCenter.getY() - origMolCenter.getY()));
    }
    
    private Point2D  calcMoleculeDocumentCenter() {
        // Centre of the document's painted bounds, in screen coordinates.
        Rectangle boundRect = editor.getPainter().getBoundsFor(editor.getDocument());       
        return new Point2D.Double(boundRect.getX() + boundRect.getWidth() / 2.0,boundRect.getY() + boundRect.getHeight() / 2.0);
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
        // Example: viewport centre (400, 300) and scrollBy(0, -50) recentre the view at (400,
        // 250).
        Point2D center = scrollPane.getViewportCenter();
        center.setLocation(center.getX() + dx, center.getY() + dy);
        scrollPane.setCenter(center);
    }

    public void dockPositionable(String id) {
        dockPane.dockToolBar(id);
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
        // Disabling also hides the dialog; moreEnabled is fired with the old and new value.
        if (!enabled) {
            setPeriodicSystemVisible(false);
        }
        boolean oldValue = isPeriodicSystemEnabled();
        periodicSystemEnabled = enabled;
        firePropertyChange("moreEnabled", oldValue, isPeriodicSystemEnabled());
    }

    public void setPeriodicSystemVisible(boolean v) {
        synchronized (getMolPanelLock()) {
            if (isPeriodicSystemVisible() == v) {
                return;
            }            
            openPeriodicSystem(v);
        }
    }
    
    private void openPeriodicSystem(boolean visible) {
        // Creates and opens the dialog on first show with the current piece. The hierarchy
        // listener closes and drops it when the panel is not showing; the window listener drops
        // the reference once it is closed, so the next show builds a new dialog.
        if (periodicSystemDialog == null && visible) {
            beginHourglass();
            try {
                DialogFactory<PeriodicSystemDialog> factory = new PeriodicSystemDialogFactoryImpl();
                factory.setSketchPanel(this);
                periodicSystemDialog = factory.createDialog();
                periodicSystemDialog.open();
                periodicSystemDialog.setMolecule(getPiece());
                periodicSystemDialog.addHierarchyListener(e1 -> {
                    if (e1.getID() == 4 && !SketchPanel.this.isShowing()) {
                        periodicSystemDialog.close();
                        periodicSystemDialog = null;
                    }
                });
                periodicSystemDialog.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosed(WindowEvent e) {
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
        // Also runs right after creation, so open and setMolecule are called a second time then.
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
        // The popup is built once for the vmnMode of the first call; later calls reuse it whatever
        // mode they pass.
        if (homologiesPopupMenu == null) {
            JPopupMenu menu = new JPopupMenu();
            // Categories without VMN support are skipped in VMN mode. Each category after the
            // first starts with a separator, and categories with a sub-menu put their groups into
            // it.
            Arrays.stream(InsertHomologyAction.HomologyMenuCategory.values())
                .filter(category -> !vmnMode || category.isSupportedInVmn())
                .forEach(category -> {
                    addSeparator(menu);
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

    private static void addSeparator(JComponent menu) {
        // One separator is added only when the menu already has items, so the menu never starts
        // with one.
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
        if (homologyGroup == null) {
            menu.add(new JSeparator());
        } else {
            // In VMN mode groups without a VMN name get no item.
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
        // Starts a tool that draws one atom carrying the homology alias; nomore is set, so the
        // periodic system dialog keeps its molecule.
        final MolAtom a = new MolAtom(136);
        a.setAliasstr(alias);
        EditorTool sketchMode = SketchModeFactory.create(MoleculeDrawingUtil.createMolFromAtom(a), editor, this);
        setSketchMode(sketchMode, false, false, true, false);
    }

    private void resetMoveMode() {
        // Clears the 0x38 display option bits, with save off and menu update on; setTool runs its
        // rubber, arrow and unselect handling only while these bits are clear.
        int opts0 = getDispopts();
        final int mask = 0x38;
        opts0 &= ~mask;
        setDispopts(opts0, false, true);
    }

    void pressButton() {
        // Presses the last selector, creating the default rectangle selector if none has been used
        // yet.
        pressButton(getLastSelectSM(), false);
    }

    /**
     *
     * @param sm the sketchmode.
     * @param nomore if false, the periodic system dialog gets the molecule
     * of the sketch mode.
     */
    void pressButton(EditorTool sm, boolean nomore) {
        // Tools whose molecule the editor does not allow are ignored. When a rubber tool is
        // pressed with a selection and the previous tool was a selector, setTool may delete the
        // selection and the previous selector is then set again.
        synchronized (getMolPanelLock()) {
            Molecule mol = sm.getMol();
            if (getEditor().isAllowed(mol)) {
                if (!nomore) {
                    if (periodicSystemDialog != null) {
                        periodicSystemDialog.setMolecule(mol);
                    }
                }
                EditorTool prev = currentTool;
                boolean hasSelection = getEditor().hasSelection();
                setTool(sm);
                if (currentTool != prev) {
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
        // Fits the detached-mode molecule button: painter bounds and screen follow the parent's
        // size, the largest fitting scale is capped by buttonMaxScale, and the button gets the
        // molecule and painter. Example: a fit scale of 40 with maxscale=28 gives 28.
        synchronized (getMolPanelLock()) {
            if (mbutton != null) {
                Molecule m = getEditor().getMol();
                Container p = mbutton.getParent();
                if (p != null) {
                    mpainter.setBoundsFor(m, false);
                    Dimension d = MolButton.paintSize(p.getSize());
                    mpainter.setScreen(d);
                    double scale = mpainter.maxScale(d);
                    if (buttonMaxScale > 0.0 && scale > buttonMaxScale) {
                        scale = buttonMaxScale;
                    }
                    mpainter.setScale(scale);
                }
                mbutton.setRotDiff(Math.PI / 12.0);
                mbutton.setMol(m);
                mbutton.setPainter(mpainter);
                mbutton.repaint();
            }
            updateStatusBarConditionally();
        }
    }

    public void doDragging(int x, int y) {
        sketchCanvas.setDraggedPointer(x, y);
    }

    private void ctrlOptDrag(int x, int y) {
        // Ctrl-drag (Alt on macOS) copy: builds a tool holding a copy of what is under the
        // pointer, preferring the selection when it may be dragged, then a pointed atom, bond or
        // graphical object; otherwise nothing happens.
        PointedObject po = getEditor().getPointedObject();
        Molecule mol = null;
        EditorTool sm = null;
        if (((getEditor().hasSelection()) && maybeDnDDrag())
                || (po != null && po instanceof AtomPO) || (po != null && po instanceof BondPO)
                || (po != null && po instanceof MObjectPO)) {
            if (getEditor().hasSelection() && maybeDnDDrag()) {
                mol = getEditor().getMolSelection();
                sm = SketchModeFactory.create(mol, getEditor(), this);
            } else if (po != null && po instanceof AtomPO) {
                MolAtom a = ((AtomPO) po).getAtom();
                // The atom is cloned and valence-checked before it becomes a one-atom molecule.
                MolAtom ma = a.clone();
                ValenceUtil.setValenceCheckIfEnabled(ma.getParent());
                ma.valenceCheck();
                mol = MoleculeDrawingUtil.createMolFromAtom(ma);
                sm = new MoleculeSM(getEditor(), this, mol, null);
            } else if (po != null && po instanceof BondPO) {
                MolBond pb = ((BondPO) po).getBond();
                MolAtom a1 = pb.getAtom1();
                MolAtom a2 = pb.getAtom2();
                // A two-atom molecule built from the bond's atoms and the bond itself.
                mol = new Molecule(null, 2, 1);
                mol.add(a1);
                mol.add(a2);
                mol.add(pb);
                sm = new MoleculeSM(getEditor(), this, mol, null);
            } else if (po != null && po instanceof MObjectPO) {
                MObject object = ((MObjectPO) po).getMObject();
                // Handle points resolve to their owner: a rectangle corner to its rectangle, a
                // midpoint to its line, other points to the first document object they belong to.
                // A point without an owner, or an extra object of the document, is not copied.
                if (object instanceof MRectanglePoint) {
                    object = ((MRectanglePoint) object).getParentRect();
                } else if (object instanceof MMidPoint) {
                    object = ((MMidPoint) object).getParentLine();
                } else if (object instanceof MPoint) {
                    MObject parentObject = null;
                    List<MObject> list = getEditor().getDocument().getAllObjects();
                    for (int i = 0; i < list.size() && parentObject == null; i++) {
                        parentObject = object.isChildOf(list.get(i)) ? list.get(i) : null;
                    }
                    if (parentObject == null) {
                        return;
                    }
                    object = parentObject;
                }
                if (getEditor().getDocument().isExtraObject(object)) {
                    return;
                }
                // The document's highlights, dragged object and focus are cleared before the
                // object is cloned into a document of its own.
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
                // Graphical objects are placed at the pointer in molecule coordinates; molecules
                // at their own (document) centre.
                if (po instanceof MObjectPO) {
                    p = getEditor().getPainter().calcMolP(x, y);
                } else {
                    p = (doc != null) ? doc.calcCenter() : mol.calcCenter();
                }
                mol.setLocation(p);
            }
            // The pointed object is cleared before the copy tool is set and then pressed.
            getEditor().setPointedObject(null);
            setTool(sm);
            pressButton(sm, false);
        }
    }

    void changeDim() {
        // Toggles the dimension: 2 switches to 3, anything else to 2.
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
        // Any atom with a non-zero z makes the molecule truly 3D; the user then chooses between
        // cleaning in 2D and just marking it 2D. Without such atoms it is cleaned in 2D at once.
        for (int i = 0; i < umol.getAtomCount() && !isTrue3d; i++) {
            a = umol.getAtom(i);
            isTrue3d = a.getZ() != 0.0;
        }
        if (isTrue3d) {
            int r = JOptionPane.showConfirmDialog(this,
                    "Switching to 2D mode is only possible after cleaning the molecule in 2D.\nDo you want to clean it?",
                    "Clean in 2D?", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (r == JOptionPane.YES_OPTION) {
                doClean(2);
            } else {
                m.setDim(2);	// set the dimension to 2
                setCleanDim(2);
            }
        } else {
            doClean(2);
        }
    }

    private void changeDimTo3D() {
        final Molecule m = getEditor().getMol();
        final MoleculeGraph umol = m.getGraphUnion();
        boolean hasStereoInformation = false;
        // Any non-zero chirality triggers a Yes/No/Cancel question. Without it r stays NO, so the
        // molecule is marked 3D without cleaning; Yes cleans in 3D and Cancel changes nothing.
        for (int i = 0; i < umol.getAtomCount() && !hasStereoInformation; i++) {
            hasStereoInformation = umol.getChirality(i) != 0;
        }
        int r = JOptionPane.NO_OPTION;
        if (hasStereoInformation) {
            r = JOptionPane.showConfirmDialog(this,
                    "Switching to 3D mode might remove stereo informations on the molecule, if not cleaned.\nDo you want to clean it?",
                    "Clean in 3D?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
        }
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
        // True unless a detached frame exists whose content pane is not this panel.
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
        // Leaving window mode hides the periodic system dialog and the detached frame. Close stays
        // enabled either way, winmode is fired, and autoscale refits the molecule.
        synchronized (getMolPanelLock()) {
            boolean old;
            if (mframe != null) {
                old = mframe.getContentPane() == this;
            } else {
                old = true;
            }
            if (x) {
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
        // Loader ids in [196608, 262144) end here without touching the molecule; id 131072 turns
        // the first loaded molecule into a placement tool; any other id replaces the molecule. The
        // loader is cleared and false returned unless the superclass handled it.
        if (super.molLoaderFinished(loader)) {
            endHourglass();
            return true;
        }
        long id = loader.getId();
        if (id >= 196608L && id < 262144L) {
            endHourglass();
            return false;
        }
        Molecule[] mols = loader.getMols();

        if (mols != null && mols.length >= 1) {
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
        // The plugin gets a deep copy with its groups marked expanded through GUIContracter.
        Molecule m = getMol().cloneMoleculeWithDocument();
        GUIContracter.setExpanded(m);
        return m;
    }

    public boolean maybeDnDDrag() {
        // True when no popup is open, the tool translates (move mode 1, or mode 0 with fragment
        // translation on), fragment rotation is off, and the tool is not the structure scale tool.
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
        // Under the shared storage lock; storage must exist.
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
            // Waits for a preload that has started, so the molecules are added after it; an
            // interruption is logged and the molecules are added anyway.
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
        // Only the first molecule is used; an empty array clears the editor.
        setMol(mols.length > 0 ? mols[0] : null);
    }

    /**
     * Updates the panel according to the changed property.
     *
     * @param ev PropertyChangeEvent
     */
    @Override
    public void propertyChange(final PropertyChangeEvent ev) {
        // Handles events from this panel, its components and the user settings. The chirality case
        // can return early, which also skips the user settings block at the end.
        super.propertyChange(ev);
        String name = ev.getPropertyName();
        Object value = ev.getNewValue();
        final Object src = ev.getSource();
        Component comp = (src instanceof Component) ? (Component) src : null;

        // When the molecule button gets an ancestor it takes its parent's size and is refitted.
        if (comp != null && name.equals("ancestor")) {
            Container p = comp.getParent();
            if (p != null && comp == mbutton) {
                synchronized (getMolPanelLock()) {
                    Dimension d = p.getSize();
                    mbutton.setReqSize(d);
                    mbuttonfit();
                    p.validate();
                }
            }
        } else if (name.equals("dropComplete")) {
            // A non-null new value marks a successful drop; the molecule is then run through
            // fixReaction and set again.
            final boolean dropWasSuccessful = value != null;
            if (dropWasSuccessful) {
                final Molecule fixedReaction = ReactionEditUtils.fixReaction(getMol(),
                        true, getEditor());
                setMol(fixedReaction);
            }
        } else if (name.equals("automaticReactionEnabled")) {
            // Reaction support follows the automatic reaction flag, and the molecule is run
            // through fixReaction with it.
            final boolean newValue = ((Boolean)value).booleanValue();
            getEditor().setReactionSupported(newValue);
            ReactionEditUtils.fixReaction(getMol(), isAutomaticReactionEnabled(), getEditor());
        } else if (name.equals("rgroupCreated")) {
            ReactionEditUtils.fixReaction(getMol(), painterCommon.isAutomaticReactionEnabled(), getEditor());
        } else {
            // SketchEvent-MoleculeJoined falls into the mol case and shares its analysis box
            // update.
            switch (name) {
                case "SketchEvent-MoleculeJoined":
                    if (MoleculeRelatedUtilities.hasAnalysisBox(getEditor().getDocument())) {
                        getEditor().unselect();
                    }
                    // falls through to the analysis box update
                case "mol": {
                    // The analysis box is updated when the document is non-empty and has no
                    // NoStructure element and removed otherwise; the insert action's enabled state
                    // follows the same test.
                    boolean enable = canEnableInsertAnalysisBoxAction();
                    getInsertAnalysisBoxAction().setEnabled(enable);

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
                // Switching to 3D presses the single-bond tool and then the previous tool again,
                // unless a selection tool has selected bonds. Switching to 2D fires a type 5
                // change event.
                case "dimension":
                    if (Integer.parseInt(value.toString()) == 3) {
                        EditorTool sm = currentTool;
                        if (sm instanceof AbstractSelectSM
                                && getEditor().getSelectionDoc().getMainMoleculeGraph() != null
                                && getEditor().getSelectionDoc().getMainMoleculeGraph().getBondCount() != 0) {
                            break;
                        }
                        EditorTool bondSketchMode = new BondSM(getEditor(), this, BondSM.createBond(MolBond.SINGLE));
                        pressButton(bondSketchMode, false);
                        if (!(sm instanceof BondSM)) {
                            pressButton(sm, false);
                        }
                    } else if (Integer.parseInt(value.toString()) == 2) {
                        fireChangeEvent(new SketchChangeEvent(this, 5));
                    }
                    break;
                case "chiralitySupport": {
                    // The value may be an RS_OPTIONS name, matched from the last entry down, or a
                    // number; anything else returns at once.
                    int v = -1;
                    for (int i = RS_OPTIONS.length - 1; i >= 0 && v == -1; i--) {
                        if (RS_OPTIONS[i].equals(value)) {
                            v = i;
                        }
                    }
                    if (v == -1) {
                        try {
                            v = Integer.parseInt(value.toString());
                        } catch (NumberFormatException e) {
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
        // Settings changed elsewhere are mirrored into the panel; after any of them the selection
        // handle points are refreshed once the canvas exists.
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
           if(sketchCanvas != null) {
               getEditor().updateSelectionHPoints();
           }
        }
    }

    private boolean canEnableInsertAnalysisBoxAction() {
        // Shared test for the insert analysis box action: a non-empty document without NoStructure
        // elements.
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

    /**
     * Works on a copy of the given molecule; null gives an empty molecule. Settings and charge
     * display are applied, the editor takes the copy along with preHistorize, RS display is
     * checked, and the view work runs later on the event thread.
     */
    private void setMol(Molecule mol, Runnable preHistorize) {
        // Before the panel has an ancestor the molecule is kept for ancestorAdded, which calls
        // setMol with it again.
        if (!componentAdded) {
            initMolecule = mol;
        }
        Molecule m = mol;
        if (m == null) {
            m = new Molecule();
        } else {
            m = (mol.getDocument() == null) ? mol.clone()
                    : mol.getDocument().cloneMainMolecule();
        }
        // A copy without a document gets a new one, which doSetMol receives.
        MDocument doc = (m.getDocument() == null) ? new MDocument(m)
                : m.getDocument();

        applySettings(m);
        fixAtomChargeForDisplay(m);

        MolEditor med = getEditor();
        med.setMol(m, preHistorize);
        
        // If RS labels are on and the calculation for the new molecule is too slow, RS display is
        // switched off and the user warned.
        handleRS(getChiralitySupport());
        
        // invokeLater defers the view work even when called on the event thread, so it runs after
        // the current event has finished.
        SwingUtilities.invokeLater(() -> doSetMol(doc));
    }

    private void doSetMol(MDocument doc) {
        // Applies the molecule to the view: an MRV scale, canvas, dimension, controls and button,
        // canvas growth, and then one of autoscale, the first page in multipage mode, scaffold
        // zoom for R-group molecules when enabled, or centring on the molecule bounds.
        resetCurrentTool();
        // The stored scale had the resolution correction removed when saved; it is added back
        // here.
        if (doc.properties().getObject("scale") != null && userSettings.getSaveLoadZoomFactorToMRV()) {
             double scaleFactor = MolPainterCommon.correctWithScreenResolution(((Double) doc.properties().getObject("scale")).doubleValue());
             setScale(scaleFactor);
         }
        updateCanvas();
        final Molecule mol = doc.getPrimaryMolecule();
        setCleanDim(mol.getDim());
        updateControls();
        mbuttonfit();

        Rectangle2D r = getCurrentMoleculeBounds();
        // The canvas grows only once the panel is in a hierarchy; the bounds are then recomputed
        // for the larger canvas.
        if (componentAdded && increaseCanvasIfNeeded(r)) {
            r = getCurrentMoleculeBounds();
        }
        MolEditor med = getEditor();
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
        // Turning RS display on is refused when the calculation is too slow for the current
        // molecule; the superclass is then not called.
        boolean toShow = (value > 0);
        if (toShow && hasRSStereoIsomerCalculationProblem()) {
            disallowRSVisible();
            warnUserForStereoCalculationProblem();
            return;
        }

        super.setChiralitySupport(value);
    }

    private void handleRS(int value) {
        // Same check as setChiralitySupport for a molecule that was just set; it does not set the
        // value itself.
        boolean toShow = (value > 0);
        if (toShow && hasRSStereoIsomerCalculationProblem()) {
            disallowRSVisible();
            warnUserForStereoCalculationProblem();
        }      
    }

    /**
     * Time limit for the RS stereo calculation.
     */
    private static final long MAX_CALCULATION_TIME_MILLISECONDS = 500;

    /**
     * Tells whether RS stereo calculation problem occurs for the displayed molecule.
     * Null molecule is also considered as problem.
     * @return true if RS stereo calculation is time consuming or cannot be calculated,
     * false if RS stereo calculation is OK
     */
    public boolean hasRSStereoIsomerCalculationProblem() {
        Molecule molecule = getMol();
        if (molecule == null) {
            LOG.debug("Null molecule");
            return true;
        }
        Runnable r = () -> {
            EnumSet<CIPStereoDescriptorIface.CIPType> types =
                    EnumSet.of(CIPStereoDescriptorIface.CIPType.TETRAHEDRAL);
            CIPStereoCalculator.calculateCIPStereoDescriptors(molecule, types, true);
        };
        // The CIP calculation runs on a new single-thread executor and is awaited for at most 500
        // ms; a timeout, an interruption or an exception from the calculation all count as a
        // problem.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<?> future = executor.submit(r);
        try {
            future.get(MAX_CALCULATION_TIME_MILLISECONDS, TimeUnit.MILLISECONDS);
            LOG.debug("Stereo calculation OK");
            return false;
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            LOG.debug("Stereo calculation takes too long");
            // On a problem the task is cancelled with interruption; shutdown in finally does not
            // wait for it.
            future.cancel(true);
            return true;
        } finally {
            executor.shutdown();
        }
    }

    public void warnUserForStereoCalculationProblem(){
        // The message is a read-only bordered text area in an error dialog over the panel's
        // window.
        Object message= createMessage();
        Object[] content = {message};
        Window w=SwingUtilities.getWindowAncestor(this);
        JOptionPane.showMessageDialog(w,content,"Warning", JOptionPane.ERROR_MESSAGE,null);
    }

    private Object createMessage() {
        String msg="RS stereo calculation is to be disabled\n"
                + "for this molecule as it takes too long time";
        JTextArea jta = new JTextArea();
        jta.setEditable(false);
        jta.setBorder(createBorder());
        jta.setText(msg);
        return jta;
    }

    private Border createBorder(){
        Border b1 = BorderFactory.createLineBorder(Color.LIGHT_GRAY);
        Border b2 = BorderFactory.createEmptyBorder(7,10,30,10);
        return BorderFactory.createCompoundBorder(b1,b2);
    }

    private void disallowRSVisible(){
        // Turns RS display off and stores the matching option in the user settings: bits 0xc000 of
        // the display options shifted right by 14 give an index 0 to 3 into RS_OPTIONS.
        painterCommon.setChiralitySupport(0);
        userSettings.setChiralitySupport(String.valueOf(RS_OPTIONS[
                (painterCommon.getDispopts()&0xc000
                        )>>14]));
    }

    private boolean increaseCanvasIfNeeded(Rectangle2D bounds) {
        // Lets the canvas grow to hold the bounds, then recomputes the editor corner from the
        // possibly new preferred size; true when the canvas grew.
        boolean increased = sketchCanvas.increaseCanvasIfNeeded(bounds);
        getEditor().getContext().updateEditorCorner(sketchCanvas.getPreferredSize());
        sketchCanvas.repaint();
        return increased;
    }

    private Rectangle2D getCurrentFragmentBounds() {
        // Screen bounds of the current tool's piece, or an empty rectangle when the tool has none.
        if (getTool().getPiece() != null) {
            return sketchCanvas.getPainter().getBoundsFor(getTool().getPiece());
        }
        return new Rectangle2D.Double();
    }

    private Rectangle2D getCurrentMoleculeBounds() {
        Molecule m = editor.getMol();
        return sketchCanvas.getPainter().getBoundsFor(m);
    }

    private boolean isRgMolecule(Molecule molecule) {
        // True only for R-group molecules that actually have R-groups.
        return molecule instanceof RgMoleculeGraphIface
                && ((RgMoleculeGraphIface) molecule).getRgroupCount() > 0;
    }

    public void setMol(String s, String opts) {
        // A blank string clears the molecule; anything else is loaded through the loader with id
        // 0.
        if (s == null || s.trim().isEmpty()) {
            setMol((Molecule)null);
        } else {
            startLoader(s, opts, 0, false);
        }
    }

    public void setMol(File f, String opts) {
        openMolfile(f, opts);
    }

    /**
     * Returns the molecule being edited. This is the MolEditor's molecule,
     * NOT A COPY!
     */
    public Molecule getMol() {
        return getEditor().getMol();
    }

    @Override
    public void setCleanDim(int dim) {
        // On a dimension change the current background and rendering are saved as defaults for the
        // old dimension and those of the new one are applied. Example: going from 2 to 3 stores
        // the current background as the 2D default and shows the 3D default.
        int prevdim = getCleanDim();
        if (dim != prevdim) {
            super.setCleanDim(dim);

            // set the default molbg and rendering
            Color c = getMolbg();
            setDefaultMolbg(c, prevdim);
            c = getDefaultMolbg(dim);
            setMolbg(c);

            String rendering = getRendering();
            setDefaultRendering(rendering, prevdim);
            rendering = getDefaultRendering(dim);
            setRendering(rendering);

            setStatusbarDimConditionally(dim);
        }
    }

    @Override
    public MDocument getDocument(int icell) {
        // The sketcher has only cell 0; other cells have no document.
        if (icell == 0) {
            Molecule mol = getEditor().getMol();
            return mol.getDocument();
        }
        return null;
    }

    @Override
    public void repaintMolComponent(int icell) {
        if (icell == 0) {
            sketchCanvas.repaint();
            mbuttonfit();
        }
    }

    @Override
    public int getMolCount() {
        return 1;
    }

    public Molecule getPiece() {
        return getEditor().getPiece();
    }

    public Object getObjectAtPointer() {
        return getEditor().getObjectAtPointer();
    }

    @Override
    public void setDispopts(int opts, boolean save, boolean setmenus) {
        super.setDispopts(opts, save, setmenus);

        // Display options go to the shared painter settings and to the molecule button painter,
        // which has settings of its own.
        painterCommon.setDispopts(opts);
        if (mpainter != null) {
            MolPainterCommon common = mpainter.getCommon();
            if (common != null) {
                common.setDispopts(opts);
            }
        }
        mbuttonfit();

        if (sketchCanvas != null) {
            sketchCanvas.repaint();
        }
    }

    @Override
    public void setColorScheme(String v) {
        super.setColorScheme(v);
        userSettings.setSketchColorScheme(v);
    }

    /**
     * Sets the visibility of grid.
     * @param gridVisible true to display grid, false otherwise
     */
    public void setGridVisible(boolean gridVisible) {
        getCanvas().getGuideSettings().setGridVisible(gridVisible);
    }

    /**
     * Tells whether grid is currently visible
     * @return true if grid is visible, false otherwise
     */
    public boolean isGridVisible() {
        return getCanvas().getGuideSettings().isGridVisible();
    }

    @Override
    public void setAutoScale(boolean enable) {
        synchronized (getMolPanelLock()) {
            super.setAutoScale(enable);
            if (enable) {
                scaleAndScrollToMolecule();
            }
        }
    }

    @Override
    public void setAutomaticReactionEnabled(boolean automaticReactionEnabled) {
        super.setAutomaticReactionEnabled(automaticReactionEnabled);
        fireChangeEvent(new SketchChangeEvent(this, 0));
    }

    @Override
    public void setAtomsize(double l) {
        synchronized (getMolPanelLock()) {
            super.setAtomsize(l);
            setAtomAndBondSizes(l, getBondSpacingInCCLengthUnit());
        }
    }

    @Override
    public void setBoldBondWidth(double w) {
        synchronized (getMolPanelLock()) {
            super.setBoldBondWidth(w);
            // Bold width, bond length and margin changes each replace the painter with a new one
            // built from the updated common settings, keeping background and scale, and give it to
            // both editor and canvas.
            painterCommon.setBoldBondWidth(w);
            MolPainter painter = new MolPainter(painterCommon);
            painter.setBackground(getBackground());
            painter.setScale(getScale());
            getEditor().setPainter(painter);
            getCanvas().setPainter(painter);
            updateCanvas();
            getCanvas().repaint();
        }
    }

    @Override
    public void setBondLength(double l) {
        synchronized (getMolPanelLock()) {
            // The document centre is taken before the length changes, so
            // updateCanvas(origMolCenter) can scroll it back to the same screen place.
            Point2D origMolCenter = calcMoleculeDocumentCenter();
            super.setBondLength(l);
            painterCommon.setBondLength(l);
            MolPainter painter = new MolPainter(painterCommon);
            painter.setBackground(getBackground());
            painter.setScale(getScale());
            getEditor().setPainter(painter);
            getCanvas().setPainter(painter);
            sketchCanvas.updateTextBoxSizes();
            updateCanvas(origMolCenter);
            getCanvas().repaint();
        }
    }

    @Override
    public void setBondSpacing(double w) {
        synchronized (getMolPanelLock()) {
            super.setBondSpacing(w);
            setAtomAndBondSizes(getUserSettings().getAtomSize(), w);
            updateCanvas();
        }
    }

    private void setAtomAndBondSizes(double l, double w) {
        // Builds a new painter with the given atom size and bond spacing and also hands the
        // spacing to the editor.
        painterCommon.setBondSpacing(w);
        MolPainter painter = new MolPainter(painterCommon);
        painter.setBackground(getBackground());
        painter.setScale(getScale());
        painter.setAtomSize(l);
        getEditor().setPainter(painter);
        getCanvas().setPainter(painter);
        getEditor().edit(11, w);
        getCanvas().repaint();
    }

    @Override
    public void setAtomFont(Font f) {
        synchronized (getMolPanelLock()) {
            super.setAtomFont(f);
            // The button painter's base font changes only when that painter exists; a Graphics2D
            // is passed when the panel has one.
            if (mpainter != null) {
                mpainter.getCommon().setBaseFont(f, getGraphics() instanceof Graphics2D ? (Graphics2D)getGraphics() : null);
                mpainter.resetFonts();
            }
            getEditor().getPainter().resetFonts();
        }
    }

    /**
     * @return the current scale.
     */
    public double getScale() {
        return sketchScale;
    }

    /**
     * Sets the current scale of the sketcher
     * Equivalent to setScale(scale, false);
     * @param scale the new scale
     */
    public void setScale(double scale) {
        setScale(scale, false);
    }

    /**
     * Sets the current scale of this sketcher instance, and if parameter
     * centralize is true, the view is centralized. In that case, the current
     * viewport center is maintained, by scrolling as necessary.
     * 
     * @param scale the new scale
     * @param centralize when true, the current center is preserved
     */
    public void setScale(double scale, boolean centralize) {
        // The viewport centre is converted to molecule coordinates before the scale changes; with
        // centralize it is converted back under the new scale and the view centred there. Example:
        // a point at screen (200, 150) that lands at (400, 300) after doubling the scale becomes
        // the new viewport centre.
        MolPainter molPainter = getEditor().getPainter();

        DPoint3 atomicPreScaleCenter = getAtomicViewPortCenter();

        Object old = sketchScale;
        sketchScale = scale;
        changeProperty("scale", String.valueOf(scale));
        changeListeners.firePropertyChange("scale", old, scale);
        userSettings.setProperty("imageScale", String.valueOf(scale), false);
        sketchCanvas.changeScale(scale);
        molPainter.setScale(scale);
        sketchCanvas.updateTextBoxSizes();
        if (centralize){
            restoreViewPortCenterFromAtomic(atomicPreScaleCenter);
        }
        // Selection handle points are recomputed for the new scale.
        getEditor().updateSelectionHPoints();
        }

    private void restoreViewPortCenterFromAtomic(DPoint3 atomicCenter) {
        //set new canvas center to the same screen position than the old
        Point2D postScaleCenter = sketchCanvas.getPainter().getTransformations().transform(atomicCenter);
        scrollPane.setCenter(postScaleCenter);
    }

    private DPoint3 getAtomicViewPortCenter() {
        //we want to maintain center position
        Point2D preScaleCenter = scrollPane.getViewportCenter();
        return sketchCanvas.getPainter().getTransformations().invTransform(preScaleCenter);
    }

    /**
     * Sets the margin size.
     * 
     * @param size the space size
     */
    @Override
    public void setMarginSize(double size) {
        synchronized (getMolPanelLock()) {
            super.setMarginSize(size);
            painterCommon.setMarginSize(size);
            MolPainter painter = new MolPainter(painterCommon);
            painter.setBackground(getBackground());
            painter.setScale(getScale());
            getEditor().setPainter(painter);
            getCanvas().setPainter(painter);
            updateCanvas();
            getCanvas().repaint();
        }
    }

    /**
     * Returns the distance used for snapping fragment atoms.
     * 
     * @return the distance
     */
    public double getStickdst() {
        return getEditor().getStickdst();
    }

    /**
     * Sets the distance used for snapping fragment atoms.
     *
         * @param l the distance
     */
    public void setStickdst(double l) {
        MolEditor med = getEditor();
        // The snap distance reaches the editor through an edit call; stickdst is fired with the
        // previous value.
        Object old = med.getStickdst();
        med.edit(13, l);
        changeProperty("stickdst", String.valueOf(l));
        changeListeners.firePropertyChange("stickdst", old, l);
        sketchCanvas.repaint();
    }

    /**
     * Returns the distance used for merging molecules.
     * 
     * @return the distance
     */
    public double getMergedst() {
        synchronized (getMolPanelLock()) {
            return getEditor().getMergedst();
        }
    }

    /**
     * Sets the distance used for merging molecules.
     *
     * @param l the distance
     */
    public void setMergedst(double l) {
        synchronized (getMolPanelLock()) {
            MolEditor med = getEditor();
            Object old = med.getMergedst();
            med.edit(12, l);
            changeProperty("mergedst", String.valueOf(l));
            changeListeners.firePropertyChange("mergedst", old, l);
            sketchCanvas.repaint();
        }
    }

    /**
     * Returns the number of allowed undo steps.
     * 
     * @return the number of undo steps.
     */
    public int getUndo() {
        return getEditor().getUndo();
    }

    /**
     * Sets the number of allowed undo steps.
     * 
     * @param d the number of steps
     */
    public void setUndo(int d) {
        synchronized (getMolPanelLock()) {
            MolEditor med = getEditor();
            Object old = med.getUndo();
            // Changes the undo limit and refreshes the controls.
            med.setUndo(d);
            changeProperty("undo", String.valueOf(d));
            changeListeners.firePropertyChange("undo", old, d);
            updateControls();
        }
    }

    /**
     * Clears the undo / redo history.
     */
    public void clearHistory() {
        synchronized (getMolPanelLock()) {
            getEditor().clearHistory();
        }
    }

    /**
     * Sets the undo / redo records.
     *
     * @param hist the History object to load the records from.
     * @see #clearHistory()
     */
    public void setHistory(History hist) {
        synchronized (getMolPanelLock()) {
            getEditor().setHistory(hist);
        }
    }

    /**
     * Sets the valence error visibility on / off.
     *
     * @param v the visibility switch
     */
    @Override
    public void setValenceErrorVisible(boolean v) {
        synchronized (getMolPanelLock()) {
            painterCommon.setValenceErrorVisible(v);
            super.setValenceErrorVisible(v);
        }
    }


    /**
     * Opens a molecule in a viewer.
     * 
     * @param in3d the viewer dimension
     */
    public void setMarvinViewVisible(boolean in3d) {
        beginHourglass();
        try {
            setMarvinViewVisible(in3d, getEditor().getDocument(), null, null);
        } catch (SecurityException sex) {
            getErrorDisplay().firewallError(sex, null);
            return;
        } finally {
            endHourglass();
        }
    }

    /**
     * Shows a copy of a document in a viewer window of its own: a viewer panel made by
     * {@link MolsView} in a {@link MolsFrame}, which has the viewer's menus.
     *
     * @param in3d the viewer dimension
     * @param doc the document
     * @param title the window title, or null for the default
     * @param location the window position, or null to place it over this panel
     */
    private void setMarvinViewVisible(boolean in3d, MDocument doc, String title, Point location) {
        // The viewer works on a clone of the document, or on an empty molecule, and shows only its
        // primary molecule in a one-column view.
        MDocument copy = doc != null ? doc.cloneDocument() : new MDocument(new Molecule());
        MolsView molsView = new MolsView();
        molsView.setDim(in3d ? 3 : 2);
        molsView.setCols(1);
        molsView.setMols(new Molecule[] { copy.getPrimaryMolecule() });
        ViewPanel view = molsView.createViewPanel();
        // No window opens when the view panel could not be created.
        if (view == null) {
            return;
        }
        view.setParentMolPanel(this);
        // The frame is owned by the parent frame when there is one; without a location it opens
        // over this panel.
        MolsFrame frame = getParentFrame() != null ? new MolsFrame(getParentFrame()) : new MolsFrame();
        frame.setTitle(title != null ? title : "MarvinView");
        frame.setViewPanel(view);
        frame.setDocSource(new ArrayMDocSource(new MDocument[] { copy }));
        frame.setSize(400);
        frame.build();
        if (location != null) {
            frame.setLocation(location);
        } else {
            frame.setLocationRelativeTo(this);
        }
        frame.showFrame();
    }

    @Override
    public void setBondDraggedAlong(boolean v) {
        synchronized (getMolPanelLock()) {
            getEditor().setBondDraggedAlong(v);
            getCanvas().setBondDraggedAlong(v);
            super.setBondDraggedAlong(v);
        }
    }

    /**
     * Returns the reaction support setting.
     * 
     * @return whether reaction composing is supported
     */
    public boolean getReactionSupport() {
        return getEditor().isReactionSupported();
    }

    /**
     * Sets whether reaction composing is supported.
     * @param v whether reaction composing is supported
     */
    public void setReactionSupport(boolean v) {
        synchronized (getMolPanelLock()) {
            MolEditor med = getEditor();
            Object old = med.isReactionSupported();
            // No event when the value is unchanged.
            if (!old.equals(v)) {
                Object val = v;
                med.setReactionSupported(v);
                changeListeners.firePropertyChange("reactionSupport", old, val);
            }
        }
    }    
    
    @Override
    public void setDebug(int debug) {
        super.setDebug(debug);
        DnD dnd = sketchDnD;
        if (dnd != null){
            dnd.setDebug(debug);
        }
    }    
    

    @Override
    public void setBackground(Color color) {
        super.setBackground(color);
        //also recolor the child components, except the canvas
        setBackgroundRecursively(this, color);
    }

    @Override
    public Color getMolbg() {
        // The molecule background is the painter's background; before a painter exists the panel
        // background is used.
        return getEditor().getPainter() == null ? super.getBackground() : getEditor().getPainter().getBackground();
    }

    @Override
    public void setMolbg(Color c) {
        if (getEditor().getPainter() != null) {
            getEditor().getPainter().setBackground(c);
        }
        // super.setBackground skips the recursive child recolouring of this class's setBackground.
        super.setBackground(c);
    }

    @Override
    protected void setMarvinCursor(Cursor cursor) {
        Component c = sketchCanvas;
        if (c != null) {
            sketchCanvas.setCursor(cursor);
        }
    }

    @Override
    public void setAtomSetColor(int i, Color color) {
        MDocument doc = getMol().getDocument();
        if (doc != null) {
            //when the selected color is null, set atomsetcolormode to document mode
            if (color == null) {
                doc.setAtomSetColorMode(i, 2);
            } else {
                doc.setAtomSetRGB(i, color.getRGB());
            }
        }
        super.setAtomSetColor(i, color);
    }

    @Override
    public void setBondSetColor(int i, Color color) {
        MDocument doc = getMol().getDocument();
        if (doc != null) {
            //when the selected color is null, set bondsetcolormode to document mode
            if (color == null) {
                doc.setBondSetColorMode(i, 2);
            } else {
                doc.setBondSetRGB(i, color.getRGB());
            }
        }
        super.setBondSetColor(i, color);
    }

    private static void setBackgroundRecursively(Container container, Color color) {
        // Walks the children from last to first; the canvas keeps its background but its children
        // are still visited.
        for (int i = container.getComponentCount() - 1; i >= 0; i--) {
            Component c = container.getComponent(i);
            if (!(c instanceof SketchCanvas)) {
                c.setBackground(color);
            }
            if (c instanceof Container) {
                setBackgroundRecursively((Container) c, color);
            }
        }
    }

    @Override
    public void addRecentFileToUserSettings(File f) {
        if (f != null) {
            userSettings.addToSketchRecentFileList(f);
        }
    }

    @Override
    public void removeRecentFile(File f) {
        userSettings.removeSketchRecentFile(f);
    }

    @Override
    public void setSaveCwdToUserSettings(File file) {
        // A file is replaced by its parent directory; directories and paths that do not exist are
        // stored as given, and null is ignored.
        File f = file;
        if (f != null) {
            if (f.isFile()) {
                f = f.getParentFile();
            }
            userSettings.setSketchSaveWorkingDir(f.getAbsolutePath());
        }
    }

    @Override
    public void setLoadCwdToUserSettings(File file) {
        File f = file;
        if (f != null) {
            if (f.isFile()) {
                f = f.getParentFile();
            }
            userSettings.setSketchLoadWorkingDir(f.getAbsolutePath());
        }
    }

    @Override
    public File getLoadCwdFromUserSettings() {
        return userSettings.getSketchLoadWorkingDir();
    }

    @Override
    public File getSaveCwdFromUserSettings() {
        return userSettings.getSketchSaveWorkingDir();
    }

    @Override
    public Color getDefaultMolbg() {
        return getDefaultMolbg(getCleanDim());
    }

    private Color getDefaultMolbg(int dim) {
        // Dimension 3 reads the 3D default, anything else the 2D one; null without user settings.
        UserSettings settings = getUserSettings();
        if (settings != null) {
            return dim == 3 ? settings.getSketchMolbg3d() : settings.getSketchMolbg2d();
        }
        return null;
    }

    @Override
    public void setDefaultMolbg(Color c) {
        setDefaultMolbg(c, getCleanDim());
    }

    private void setDefaultMolbg(Color c, int d) {
        UserSettings settings = getUserSettings();
        // Dimension 0 stores the colour as both 2D and 3D default; 2 or 3 stores only that one.
        if ((d == 3) || (d == 0)) {
            settings.setSketchMolbg3d(c);
        }
        if ((d == 2) || (d == 0)) {
            settings.setSketchMolbg2d(c);
        }
    }

    @Override
    protected String getDefaultColorSchemePropertyName() {
        return "sketchColorScheme";
    }

    @Override
    public String getDefaultColorScheme() {
        return getUserSettings().getSketchColorScheme();
    }

    @Override
    public void setDefaultColorScheme(String c) {
        setSketchColorScheme(c);
    }

    @Override
    public String getDefaultImplicitH() {
        return getUserSettings().getSketchImplicitH();
    }

    @Override
    public void setDefaultImplicitH(String s) {
        setSketchImplicitH(s);
    }

    @Override
    protected String getDefaultImplicitHPropertyName() {
        return "sketchImplicitH";
    }

    @Override
    public String getDefaultRendering() {
        return getDefaultRendering(getCleanDim());
    }

    private String getDefaultRendering(int dim) {
        UserSettings settings = getUserSettings();
        return dim == 3 ? settings.getSketchRendering3d() : settings.getSketchRendering2d();
    }

    @Override
    public void setDefaultRendering(String s) {
        setDefaultRendering(s, getCleanDim());
    }

    private void setDefaultRendering(String s, int d) {
        // As for setDefaultMolbg: dimension 0 writes both renderings.
        UserSettings settings = getUserSettings();
        if ((d == 3) || (d == 0)) {
            settings.setSketchRendering3d(s);
        }
        if ((d == 2) || (d == 0)) {
            settings.setSketchRendering2d(s);
        }
    }

    @Override
    public void setDefaultNavmode(String s) {
        // do nothing
    }

    @Override
    public String getDefaultRenderingPropertyName() {
        return getCleanDim() == 3 ? "sketchRendering3d" : "sketchRendering2d";
    }

    @Override
    public String getDefaultAnyBond() {
        return getUserSettings().getSketchAnyBond();
    }

    @Override
    public String getDefaultAnyBondPropertyName() {
        return "sketchAnyBond";
    }

    @Override
    public String getCarbonVisibility() {
        return painterCommon.getCarbonVisibility();
    }

    @Override
    public void setCarbonVisibility(String s) {
        int opts0 = painterCommon.getDispopts();
        painterCommon.setCarbonVisibility(s);

        // Repaints only when the carbon visibility changed the display options; the setting is
        // stored either way.
        if (fireDispoptsChange(opts0)) {
            repaintMols();
        }
        userSettings.setSketchCarbonVisibility(s);
    }

    @Override
    public String getLigandOrderVisibility() {
        return painterCommon.getLigandOrderVisibility();
    }

    @Override
    public void setLigandOrderVisibility(String visibility) {
        synchronized (getMolPanelLock()) {
            painterCommon.setLigandOrderVisibility(visibility);
            userSettings.setSketchLigandOrderVisibility(visibility);
        }
    }

    @Override
    public String getDefaultCarbonVisibilityPropertyName() {
        return "sketchCarbonVisibility";
    }

    @Override
    public String getDefaultLigandOrderVisibilityPropertyName() {
        return "sketchLigandOrderVisibility";
    }

    @Override
    public Color getAtomSetColor(int i) {
        MolPainter p = getCanvas().getPainter();
        return painterCommon.getAtomSetColor(i, null, p.getColors());
    }

    private void updateSketcherMenus() {
        // Fires a plain change event and a page menu update, then chooses the editor mode from
        // whether a text box has focus.
        fireChangeEvent();
        updatePagesMenu();
        if (getEditor().getFocusedMTextBox() != null) {
            setEditorMode(EDITOR_TEXTBOX);
        } else {
            setEditorMode(EDITOR_MOL);
        }
    }

    // mode 1 edits the focused text box, any other mode ends object editing
    private void setEditorMode(int mode) {
        // Switching editors ends editing on the previous one and begins it on the next; staying on
        // the text box editor only retargets it to the currently focused box.
        MObjectEditor prevobjed = objectEditor;
        MObjectEditor nextobjed = null;
        if (mode==EDITOR_TEXTBOX){
            MolEditor med = getEditor();
            if (textBoxEditor == null) {
                textBoxEditor = new MTextBoxEditor(this);
                sketchKeyBindings.setTextBoxEditor(textBoxEditor);
            }
            nextobjed = textBoxEditor;
            MTextBox mo = med.getFocusedMTextBox();
            textBoxEditor.setMObject(mo);
        }
        if (prevobjed != nextobjed){
            if (prevobjed != null){
                prevobjed.endEditing();
            }
            if (nextobjed != null){
                nextobjed.beginEditing();
            }
        }
        objectEditor = nextobjed;
    }

    public void updateControls() {
        MolEditor med = getEditor();
        int moldim = med.getMolDim();
        // A 3D molecule switches the clean dimension to 3, but a 2D molecule never switches it
        // back.
        if (moldim == 3) {
            setCleanDim(moldim);
        }
        updateSketcherMenus();

        synchronized(getMolPanelLock()) {
            Molecule mol = med.getPiece();
            // When the current piece is a bond, releaseAll is called on the periodic system
            // dialog.
            if (mol != null && MoleculeDrawingUtil.isBond(mol)) {

                //release the periodic system dialog when the current piece is a bond
                if (periodicSystemDialog != null) {
                    periodicSystemDialog.releaseAll();
                }
            }
        }
        mbuttonfit();
    }

    @Override
    protected void regenBonds(int icell) {
        // After regenerating bonds the tool and editor are reset, a history entry is made and the
        // document is marked edited.
        super.regenBonds(icell);
        resetCurrentTool();
        getEditor().resetEditor();
        getEditor().historize(true);
        getEditor().setDocumentEdited();
    }

    @Override
    public void initCursor() {
        synchronized(getMolPanelLock()) {
            super.initCursor(this);
        }
    }

    @Override
    protected void repaintMols() {
        if (sketchCanvas != null) {
            sketchCanvas.repaint();
        }
    }

    private void setDetached(boolean v) {
        synchronized(getMolPanelLock()) {
            // No event when unchanged; otherwise the field is updated and detachMode fired.
            if (isDetached() == v) {
                return;
            }
            this.detached = v;
            setDetached0(v);
        }
    }

    private void setDetached0(boolean v) {
        synchronized(getMolPanelLock()) {
            // Old value is !v, so detachMode is fired even when the state did not change.
            Boolean old = !v;
            Boolean val = v;
            changeListeners.firePropertyChange("detachMode", old, val);
        }
    }

    public JToolBar getToolbar(String name) {
        return dockPane.getToolBar(name);
    }

    public String[] getToolbarIDs() {
        return dockPane.getDeclarativeToolBarNames();
    }

    public boolean isToolbarVisible(String name) {
        return dockPane.isToolBarVisible(name);
    }

    public void setToolbarVisible(String name, boolean b) {
        // Shows or hides one toolbar, then recomputes the overall toolbarVisible flag when it
        // differs from b.
        if (b) {
            dockPane.dockToolBar(name);
        } else {
            dockPane.hideToolBar(name);
        }

        if (isToolbarVisible() != b) {
            updateToolbarVisibility();
        }
    }

    private void updateToolbarVisibility() {
        boolean oldValue = toolbarVisible;
        // The flag is true while any toolbar is still visible.
        this.toolbarVisible = hasVisibleToolbar();
        changeListeners.firePropertyChange("toolbarVisible", oldValue, isToolbarVisible());

    }

    private boolean hasVisibleToolbar() {
        String[] ids = dockPane.getToolBarNames();
        for (String id : ids) {
            if (dockPane.isToolBarVisible(id))
                return true;
        }
        return false;
    }

    private boolean isToolbarVisible() {
        return toolbarVisible;
    }

    private void setToolbarVisible(boolean b) {
        // In the constructor the flag is already true, so that call returns before the dock pane
        // is touched.
        if (b == isToolbarVisible()) {
            return;
        }

        boolean oldValue = isToolbarVisible();

        this.toolbarVisible = b;
        setToolbarVisibleImpl(b);

        changeListeners.firePropertyChange("toolbarVisible", oldValue, isToolbarVisible());
    }

    private void setToolbarVisibleImpl(boolean b) {
        if (dockPane == null) {
            return;
        }
        // Applies b to every toolbar known to the dock pane.
        String[] ids = dockPane.getToolBarNames();
        for (String id : ids) {
            setToolbarVisible(id, b);
        }
    }

    private void setButtonmode(boolean x) {
        synchronized(getMolPanelLock()) {
            // Ignored while a provider is attached or the panel is nested; turning on creates the
            // molecule button once and refits it, turning off gives the dock handler the root
            // pane.
            if (this.moleculeProvider != null || getParentMolPanel() != null) {
                return;
            }
            if (x) {
                Molecule m = getEditor().getMol();
                MolButton b = mbutton;
                if (b == null) {
                    mbutton = b = new MolButton(null, 1);
                    b.setStyle(2);
                    b.setToolTipText("Click to show/hide sketcher window");
                    b.setBackground(getBackground());
                }
                MolPainter painter = mpainter;
                b.setMol(m);
                b.setPainter(mpainter);
                mbuttonfit();
            }
            if (!x) {
                getDockHandler().setRootPane(rootPane);
            }
        }
    }

    private void clipboardOp(int operation) {
        // All clipboard work runs under the panel lock. Copy variants run the selection through
        // fixReaction, give it a document when it has none or an empty one, move it by the view
        // transform and put it on the clipboard; cut then deletes the selection.
        synchronized(getMolPanelLock()) {
            MolEditor molEditor = getEditor();
            try {
                // 0: paste, 2: copy as SMILES, 3: cut, 4: copy via dialog, 5: copy as OLE object
                if (operation == PASTE) {
                    handlePaste();
                    return;
                }

                Molecule selectedMolecule = ReactionEditUtils.fixReaction(editor.getMolSelection(), true, molEditor);

                MDocument selectedDocument = selectedMolecule.getDocument();
                boolean selectedMoleculeIsNotPresent = selectedDocument == null;

                // An empty selection document is replaced by a new one around the selected
                // molecule.
                if (selectedMoleculeIsNotPresent || selectedDocument.isEmpty()) {
                    selectedDocument = new MDocument(selectedMolecule);
                }

                MolPainter painter = molEditor.getPainter();
                MolPainterTransformations transformations = painter.getTransformations();

                selectedDocument.transform(transformations.getViewTransform());

                // Format names: default for a plain copy and for cut, smiles for COPY_AS_SMILES,
                // dialog for COPY_OLE and the OLE object name for COPY_OLE_DIRECT.
                String format = "default";
                if (operation == COPY_AS_SMILES) {
                    format = "smiles";
                } else if (operation == COPY_OLE) {
                    format = "dialog";
                } else if (operation == COPY_OLE_DIRECT) {
                    format = "Marvin Object (OLE)";
                }
                setMClipboardMol(selectedDocument, painter, format);

                // Deletion runs after the copy, through execute.
                if (operation == CUT) {
                    final CallableSketchCommand cmd = new DeleteSelectionCommand(getMolPanelLock(), isAutomaticReactionEnabled());
                    execute(cmd);
                }
                refreshEditor();
                mbuttonfit();
            } catch (SecurityException sex) {
                sex.printStackTrace();
                getErrorDisplay().firewallError(sex, null);
            }
        }
    }

    private void refreshEditor (){
        // Resets the whole editor state and repaints after a clipboard operation.
        getEditor().fullReset();
        getCanvas().repaint();
    }

    private void handlePaste() {
        // Importers are tried in order: a rich text document into a new text box, a whole text
        // box, the clipboard molecule, and finally plain text; the first that succeeds ends the
        // paste.
        if (ClipboardHandler.convert(new TextFlavorImporter(new MTextBox()))) {
            return;
        }

        TextBoxTransferDataImporter textBoxImporter = new TextBoxTransferDataImporter();
        if (ClipboardHandler.convert(textBoxImporter)) {
            return;
        }

        Molecule clipboardMol = getMClipboardMol();
        // A clipboard molecule without a document gets one, which the merge below needs.
        if (clipboardMol != null && clipboardMol.getDocument() == null) {
            new MDocument(clipboardMol);
        }

        Molecule canvasMol = getEditor().getMol();

        if (clipboardMol == null) {
            handleTextPaste();
        } else if (getEditor().isEmpty() && canvasMol.isEmpty()) {
            setMol(clipboardMol);
            Molecule fixedReaction = ReactionEditUtils.fixReaction(getMol(), true, getEditor());
            if (fixedReaction != getMol()) {
                setMol(fixedReaction);
            }
            firePropertyChange("mol", canvasMol, clipboardMol);
            getEditor().fireMoleculeChanged("SketchEvent-MoleculeTextPasted", clipboardMol);
        } else {
            MDocument clipboardDoc = clipboardMol.getDocument();
            if (clipboardDoc != null && canvasMol.getDocument() !=null) {
                ColorSetUtil.mergeSets(clipboardDoc, canvasMol.getDocument());
                clipboardDoc.cloneSets(canvasMol.getDocument());

                CTransform3D transform = getCanvas().getPainter().getTransformations().getTransformMatrix();
                MolPainterCommon common = getCanvas().getPainter().getCommon();

                clipboardDoc.getAllObjects().stream()
                        .filter(mObj -> mObj instanceof MTextBox)
                        .forEach(mObj -> BoundCalculator.wrapTextAndCalculateTextBoxCorners(((MTextBox) mObj), transform,common));

            }
            EditorTool sm = SketchModeFactory.create(clipboardMol, getEditor(), this);
            setSketchMode(sm, true, false, false, true);
            firePropertyChange("mol", canvasMol, clipboardMol);
        }
    }

    private void handleTextPaste() {
        // Plain text goes into a new auto-sized text box; the placement tool is set even when the
        // paste failed, then with an empty document.
        MDocument doc = new MDocument(new Molecule());
        MTextBox mtb = new MTextBox();
        mtb.setAutoSize(true);
        boolean success = pasteIntoTextBox(mtb);
        if (success) {
            doc.addObject(mtb);
        }
        EditorTool sm = SketchModeFactory.create(doc.getPrimaryMolecule(), getEditor(), this);
        setSketchMode(sm, true, false, false, true);
    }

    boolean pasteIntoTextBox(MTextBox mb) {
        // False for a null box; otherwise true when a supported text flavour was converted into
        // it.
        if (mb == null) return false;
        return ClipboardHandler.convert(new TextFlavorsImporter(mb));
    }

    private DnD getDnD() {
        // Created once under the panel lock and reused; readObject clears the field and calls this
        // again.
        synchronized(getMolPanelLock()) {
            if (sketchDnD == null) {
                sketchDnD = new DnD(new SketchDnD(), sketchCanvas, this, this, DnDConstants.ACTION_COPY_OR_MOVE, "ACTION_COPY | ACTION_MOVE", getDebug());
            }
            return sketchDnD;
        }
    }

    public SketchCanvas getCanvas() {
        return sketchCanvas;
    }

    public MolEditor getEditor() {
        return editor;
    }

    private void fireMenuBarChanged(JMenuBar menubar) {
        for (int i = 0; i < menuBarChangeListeners.size(); i++) {
            MenuBarChangeListener l = menuBarChangeListeners.elementAt(i);
            l.menuBarChanged(menubar);
        }
    }

    @Override
    public void makeHelpMenu(Container menu, boolean popup, Object target) {
        guiModule.populateHelpMenu(menu);
    }

    private void createMButtonPainter(Molecule m, Dimension d) {
        // The button painter gets its own common settings copied from the panel's display options
        // and data format, and is fitted to d when given.
        MolPainterCommon common = new MolPainterCommon();
        int opts = painterCommon.getDispopts();

        common.setDispopts(opts);
        common.setSgroupDataFormatted(painterCommon.isSgroupDataFormatted());

        MolPainter p = new MolPainter(common);
        p.setAtomSize(getUserSettings().getAtomSize());

        if (m != null) {
            p.setBoundsFor(m, false);
        }
        if (d != null) {
            p.setScreen(d);
            p.setScale(p.maxScale(d));
        }
        mpainter = p;
    }

    public void scaleAndScrollToSelection() {
        MolEditor editor = getEditor();
        if (!editor.hasSelection()) {
            return;
        }

        // The zoom is kept out of normal history and recorded afterwards by historizeAfterZoom,
        // even when fitting throws.
        boolean histEnabled = getEditor().setHistorizeEnabled(false);
        try {
            fitFragment(true, null, 0);
        } finally {
            editor.setHistorizeEnabled(histEnabled);
            editor.historizeAfterZoom(true, null);
        }
    }

    public void scaleAndScrollToMolecule() {
        // Does nothing for a null or empty molecule.
        if (getMol() == null || getMol().isEmpty()){
            return;
        }
        Rectangle2D bounds = getCurrentMoleculeBounds();
        scaleAndScrollToBounds(bounds);
    }

    private void scaleAndScrollToBounds(Rectangle2D bounds) {
        // Scales so the bounds fill the view in the tighter direction, then centres on the scaled
        // bounds. Example: a view of 800 x 600 and bounds of 400 x 200 give factors 2 and 3, so
        // the scale doubles and the view centres on (2x, 2y, 800, 400).
        initPainterIfNeeded();

        Rectangle viewRect = scrollPane.getViewRect();
        double scaleFactorX = viewRect.width / bounds.getWidth();
        double scaleFactorY = viewRect.height / bounds.getHeight();
        double scaleFactor = Math.min(scaleFactorX, scaleFactorY);
        double scale = scaleFactor * sketchCanvas.getPainter().getScale();
        setScale(scale, false);

        double x = scaleFactor * bounds.getX();
        double y = scaleFactor * bounds.getY();
        double width = scaleFactor * bounds.getWidth();
        double height = scaleFactor * bounds.getHeight();

        Rectangle2D r = new Rectangle2D.Double(x, y, width, height);
        scrollPane.setCenter(r);
        //repaint the canvas after moving the view to the scaled bounds
        sketchCanvas.repaint();
    }

    private void initPainterIfNeeded() {
        // Creates the button painter on demand and sets its options for atom symbols in 3D,
        // implicit hydrogens and R-logic.
        if (mpainter != null) {
            return;
        }

        createMButtonPainter(null, null);
        MolPainterCommon common = mpainter.getCommon();

        if (!common.isAtomSymbolsVisible3D()) {
            int opts = common.getDispopts();
            opts |= 0x400;
            common.setDispopts(opts);
        }

        common.setImplicitH("all");
        common.setRLogicVisible(true);
    }

    private void readObject(ObjectInputStream in)
    throws ClassNotFoundException, IOException {
        // Transient state is rebuilt after deserialisation: drag-and-drop, abbreviation groups and
        // user templates; the R-logic and periodic system dialogs are shown again when they exist.
        in.defaultReadObject();
        this.sketchDnD = null;
        getDnD();

        loadAbbrevGroups();
        initUserTemplates();

        if (rlogicDialog != null) {
            rlogicDialog.setMol(getEditor().getMol());
            rlogicDialog.show();
        }

        if (periodicSystemDialog != null && isPeriodicSystemVisible()) {
            periodicSystemDialog.open();
        }
    }

    private void fitPageWidth() {
        MolEditor med = getEditor();

        // Multiplies the scale by the width fit factor, then scrolls using the selected cell's
        // position before and after scaling.
        DPoint3 oldUpperLeft = med.getSelectedMultipageCell();

        double m = med.getWidthFitScale(sketchCanvas.getSize());

        setScale(getScale() * m);

        DPoint3 upperLeft = med.getSelectedMultipageCell();
        scrollTo((int) Math.ceil(upperLeft.x - 2), (int) Math.ceil(upperLeft.y - oldUpperLeft.y));
    }

    private void fitPageHeight() {
        MolEditor med = getEditor();

        // Same as fitPageWidth for the height.
        DPoint3 oldUpperLeft = med.getSelectedMultipageCell();

        double m = med.getHeightFitScale(sketchCanvas.getSize());

        setScale(getScale() * m);

        DPoint3 upperLeft = med.getSelectedMultipageCell();
        scrollTo((int) Math.ceil(upperLeft.x - oldUpperLeft.x), (int) Math.ceil(upperLeft.y - 2));
    }

    /**
     * Scrolls the canvas so that the selected page is centered in it.
     */
    public void centraliseSelectedPage(PageSettings ps) {
        // Centres the selected page: the target is the cell's upper left corner minus half the
        // space left around the cell. Example: a canvas 800 wide and a cell 600 wide give an x
        // offset of 100.
        MolEditor med = getEditor();

        int selectedPage = ps.getSelectedPage();

        Dimension canvasSize = sketchCanvas.getSize();
        ps.setSelectedPage(selectedPage);

        DPoint3 upperLeft = med.getSelectedMultipageCell();

        Dimension d = med.getMultipageCellBounds();

        scrollTo(
                (int) Math.ceil(upperLeft.x - (canvasSize.width - d.width) / 2.0),
                (int) Math.ceil(upperLeft.y - (canvasSize.height - d.height) / 2.0));
    }

    private void fitPage(PageSettings ps) {
        // Uses the smaller of the height and width fit factors. When height limits (m equals m1)
        // the page is centred horizontally and placed near the top; otherwise centred vertically
        // and placed near the left. Example: m1 = 0.8 and m2 = 1.2 give m = 0.8 and a horizontally
        // centred page.
        MolEditor med = getEditor();

        int selectedPage = ps.getSelectedPage();

        Dimension canvasSize = sketchCanvas.getSize();

        double m1 = med.getHeightFitScale(canvasSize);
        double m2 = med.getWidthFitScale(canvasSize);
        double m = Math.min(m1, m2);

        setScale(getScale() * m);

        ps.setSelectedPage(selectedPage);
        DPoint3 upperLeft = med.getSelectedMultipageCell();
        Dimension d = med.getMultipageCellBounds();

        if (m == m1) {
            scrollTo((int) Math.ceil(upperLeft.x - (canvasSize.width - d.width) / 2.0),
                    (int) Math.ceil(upperLeft.y - 2));
        } else {
            scrollTo((int) Math.ceil(upperLeft.x - 2),
                    (int) Math.ceil(upperLeft.y - (canvasSize.height - d.height) / 2.0));
        }
    }

    private void previousPage(PageSettings ps) {
        // Stops at page 0.
        int previousPage = ps.getSelectedPage()-1;
        ps.setSelectedPage(Math.max(previousPage, 0));
        updatePage(ps);
    }

    private void nextPage(PageSettings ps) {
        int nextPage = ps.getSelectedPage()+1;
        // Pages are numbered 0 to columns x rows - 1, e.g. 2 x 3 pages stop at page 5.
        int lastPage = ps.getColumnCount() * ps.getRowCount() -1;

        ps.setSelectedPage(Math.min(nextPage, lastPage));
        updatePage(ps);
    }

    private void firstPage(PageSettings ps) {
        ps.setSelectedPage(0);
        updatePage(ps);
    }

    private void lastPage(PageSettings ps) {
        ps.setSelectedPage(ps.getColumnCount() * ps.getRowCount() -1);
        updatePage(ps);
    }

    private void updatePage(PageSettings ps) {
        centraliseSelectedPage(ps);
        sketchCanvas.repaint();
        updateStatusBarConditionally();
    }

    public void updatePagesMenu() {
        fireChangeEvent(new SketchChangeEvent(this, 1));
    }

    private void startPrint() {
        // One Print instance is kept and given the current atom size, bond spacing, display
        // options and document before each job; the hourglass begun in doPrint ends here.
        if (this.marvinPrint == null) {
            this.marvinPrint = new Print();
        }

        marvinPrint.setAtomSize(getUserSettings().getAtomSize());
        marvinPrint.setBondSpacing(getBondSpacingInCCLengthUnit());
        marvinPrint.setDispopts(painterCommon.getDispopts());
        marvinPrint.setDocument(getEditor().getDocument());

        try {
            marvinPrint.print(getUserSettings());
        } catch (Exception ex) {
            errorDisplay.error("Print job failed!", ex);
        } finally {
            endHourglass();
        }
    }

    public void fitFragment(boolean selection, MoleculeGraph molg[], int id) {
        // With selection the bounds come from the selected molecule graph, and an empty selection
        // does nothing; otherwise from molg. scaleAndScrollToBounds does the zoom.
        MolEditor med = getEditor();
        MolPainter painter = med.getPainter();
        Rectangle bounds;
        if (selection) {
            MoleculeGraph[] mg = new MoleculeGraph[1];
            mg[0] = med.getSelectionDoc().getMainMoleculeGraph();
            if (mg[0].isEmpty()) {
                return;
            }
            bounds = painter.fitFragment(mg, id);
        } else {
            bounds = painter.fitFragment(molg, id);
        }
        scaleAndScrollToBounds(bounds);
    }

    @Override
    public MPropertyContainer getGlobalGUIProperties() {
        // Arrow head and tail sizes from the user settings are added when the inherited properties
        // exist.
        MPropertyContainer newPC = super.getGlobalGUIProperties();
        if(newPC != null){
            newPC.set("sketchArrowHeadLength", new MDoubleProp(userSettings.getSketchArrowHeadLength()));
            newPC.set("sketchArrowHeadWidth", new MDoubleProp(userSettings.getSketchArrowHeadWidth()));
            newPC.set("sketchArrowTailLength", new MDoubleProp(userSettings.getSketchArrowTailLength()));
            newPC.set("sketchArrowTailWidth", new MDoubleProp(userSettings.getSketchArrowTailWidth()));
        }
        return newPC;
    }

    @Override
    public void setGlobalGUIProperties(MPropertyContainer gp) {
        // After the superclass stores the properties, valence error, carbon and ligand order
        // visibility are applied when present, the background is written as the default for the
        // current dimension, and arrow sizes are copied into the user settings.
        super.setGlobalGUIProperties(gp);
        if (globalGUIProperties != null) {
            MBooleanProp bProp = (MBooleanProp) globalGUIProperties.get("valenceErrorVisible");
            if (bProp != null) {
                boolean ve = bProp.booleanValue();
                setValenceErrorVisible(ve);
            }
            MStringProp sProp = (MStringProp) globalGUIProperties.get("sketchCarbonVisibility");
            if (sProp != null) {
                setCarbonVisibility(sProp.stringValue());
            }
            sProp = (MStringProp) globalGUIProperties.get("sketchLigandOrderVisibility");
            if (sProp != null) {
                setLigandOrderVisibility(sProp.stringValue());
            }
            if(getCleanDim() == 2) {
                userSettings.setSketchMolbg2d(getMolbg());
            }
            else{
                userSettings.setSketchMolbg3d(getMolbg());
            }
            MDoubleProp dProp = (MDoubleProp) globalGUIProperties.get("sketchArrowHeadLength");
            if(dProp != null){
                userSettings.setSketchArrowHeadLength(dProp.doubleValue());
            }

            dProp = (MDoubleProp) globalGUIProperties.get("sketchArrowHeadWidth");
            if(dProp != null){
                userSettings.setSketchArrowHeadWidth(dProp.doubleValue());
            }

            dProp = (MDoubleProp) globalGUIProperties.get("sketchArrowTailLength");
            if(dProp != null){
                userSettings.setSketchArrowTailLength(dProp.doubleValue());
            }

            dProp = (MDoubleProp) globalGUIProperties.get("sketchArrowTailWidth");
            if(dProp != null){
                userSettings.setSketchArrowTailWidth(dProp.doubleValue());
            }

        }
    }

    public JMenuBar getCurrentMenuBar() {
        return currentSketcherMenuBar;
    }

    public void updateStatusBar() {
        getStatusBar().update();
    }

    public void updateStatusBarConditionally() {
        // Status bar updates are skipped while it is hidden.
        if (hasStatusBar) {
            updateStatusBar();
        }
    }

    private void setStatusbarDimConditionally(int dim) {
        if (hasStatusBar) {
            getStatusBar().setDim(dim);
        }
    }

    private void setStatusbarEnabledConditionally(boolean enabled) {
        if (hasStatusBar) {
            getStatusBar().setEnabled(enabled);
        }
    }

    private void setCurrentMenubarEnabled(boolean enabled) {
        // Enables or disables the menu bar and each top-level menu; nothing without a menu bar.
        if (currentSketcherMenuBar == null) {
            return;
        }

        currentSketcherMenuBar.setEnabled(enabled);
        for (int i = 0; i < currentSketcherMenuBar.getMenuCount(); i++) {
            currentSketcherMenuBar.getComponent(i).setEnabled(enabled);
        }
    }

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
        // Toolbar controllers are switched while holding the GUI module's monitor.
        synchronized (guiModule) {
            for (String barID : barIDs) {
                guiModule.getToolBarController(barID).setEnabled(b);
            }
        }
        setStatusbarEnabledConditionally(b);
    }

    private void updateNameBox() {
        // Sets each name box's preferred width to the canvas width in molecule units. Example: a
        // 600 px canvas at scale 30 gives 20.
        Molecule m = getMol();
        MDocument doc = m.getDocument();
        if (doc != null) {
            for (int i = doc.getObjectCount() - 1; i >= 0; i--) {
                if (doc.getObject(i) instanceof MNameTextBox) {
                    MNameTextBox mt = (MNameTextBox) doc.getObject(i);
                    mt.setPreferredWidth(sketchCanvas.getWidth() / getEditor().getPainter().getScale());
                }
            }
        }
    }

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
        // Default selector when no selector has been set yet.
        return new RectangleSelectSM(getEditor(), this);
    }

    public void showCustomizeDialog() {
        showConfigurationDialog(true);
    }

    /**
     * Chooses the popup menu based on the type of the pointed object.
     */
    private JPopupMenu showPopup(MouseEvent e) {
        // The reaction arrow of a reaction gets no popup; otherwise the popup is chosen by the
        // pointed object: object, atom, bond, or edit when nothing is pointed.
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
        // An R-group molecule is checked through its root.
        MoleculeGraph molg = getEditor().getMol();
        if (molg instanceof RgMolecule) {
            molg = ((RgMolecule) molg).getRoot();
        }
        return molg instanceof RxnMolecule
                && o instanceof MPolyline
                && o == ((RxnMolecule) molg).getItsArrow();
    }

    private void setPersonalizationEnbaled(boolean b) {
        // Fires personalizationEnabled with the effective values from isPersonalizationEnabled.
        boolean oldValue = isPersonalizationEnabled();
        personalizationEnabled = b;
        firePropertyChange("personalizationEnabled",
                oldValue, isPersonalizationEnabled());
    }

    public boolean isPersonalizationEnabled() {
        // Personalisation is off whenever a shortcut, menu or serialised configuration URL is
        // given, whatever the flag says.
        return personalizationEnabled
                && shortcutURL == null
                && configurationURL == null
                && serializedConfigurationURL == null;
    }

    private boolean isPersonalizationSaveEnabled() {
        // Personal changes are not saved while the component's action map is used.
        return isPersonalizationEnabled() && !useComponentActions;
    }

    private void loadPersonalization() {
        // Loads once per GUI module: personal settings from the customisation directory when
        // personalisation is on, otherwise the given configuration and shortcut URLs, if any;
        // errors are logged and shown.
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
            LOG.error("Missing or invalid configuration file!", e);
            getErrorDisplay().error("Missing or invalid configuration file!", e);
        }
    }

    /**
     * Guards menuChanged between the timer, dock changes and configuration dialogs.
     */
    private final Object saveLock = new Object();

    private void markMenuDirty() {
        synchronized (saveLock) {
            menuChanged = true;
        }
    }

    private void savePersonalisation() {
        // Writes only when enabled and something changed; the flag is cleared before writing, so a
        // failed write is not retried until the next change.
        if (!isPersonalizationSaveEnabled()) {
            return;
        }
        synchronized (saveLock) {
            if (!menuChanged) {
                return;
            }
            try {
                menuChanged = false;
                guiModule.writePersonalisation();
            } catch (IOException e) {
                LOG.error("Error saving personalisation!", e);
                getErrorDisplay().error("Error saving personalisation!", e);
            }
        }
    }

    public synchronized GUIModule getGUIModule() {
        // Created on first use with the serialised configuration, if any; a configuration error is
        // rethrown unchecked. A guiRegistry change publishes the new menu bar later on the event
        // thread.
        if (guiModule == null) {
            try {
                guiModule = new SketchGUIModule(this, serializedConfigurationURL);
                guiModule.setToolbarFloatable(toolbarFloatable);
                // Every bond action runs once on the new module; the last one leaves the
                // single-bond tool active.
                preloadBondActions();
            } catch (ConfigurationException e) {
                throw new RuntimeException("Error loading GUI configuration!", e);
            }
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
        // With useComponentActions the module uses the root pane's action map, otherwise null;
        // nothing happens before both exist.
        if (guiModule != null && rootPane != null) {
            guiModule.setActionMap(useComponentActions ? rootPane.getActionMap() : null);
        }
    }

    private void showConfigurationDialog(boolean customize) {
        // The dock listener is removed while the dialog is open and added back afterwards, so
        // dialog changes do not start the save timer; a confirmed dialog is saved at once instead.
        beginHourglass();
        try {
            GUIConfigurationDialog guiConfDialog = new GUIConfigurationDialog(getGUIModule(), this);
            if (isPersonalizationEnabled()) {
                getDockHandler().removeChangeListener(this);
            }
            boolean okPressed;
            if (customize) {
                okPressed = guiConfDialog.showCustomizeDialog();
            } else {
                guiConfDialog.showGUIConfigurationDialog();
                okPressed = true;
            }
            if (okPressed) {
                markMenuDirty();
                savePersonalisation();
            }
        } catch (SecurityException sex) {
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
        // Created on first use for the dock pane and GUI module.
        if (dockHandler == null) {
            dockHandler = new ToolbarDockHandler(null, dockPane, guiModule, true);
        }
        return dockHandler;
    }

    public void zoomToScaffold() {
        // Only R-group molecules with R-groups are zoomed, to their root graph; the zoom gets one
        // history entry through historizeAfterZoom.
        MoleculeGraph mg = getEditor().getDocument().getMainMoleculeGraph();
        if (mg instanceof RgMoleculeGraphIface && ((RgMoleculeGraphIface) mg).getRgroupCount() > 0) {
            mg = ((RgMoleculeGraphIface) mg).getRootG();
            boolean histEnabled = getEditor().setHistorizeEnabled(false);
            fitFragment(false, new MoleculeGraph[]{mg}, 0);
            getEditor().setHistorizeEnabled(histEnabled);
            getEditor().historizeAfterZoom(false, new MoleculeGraph[]{mg});
        }
    }

    public List<String> getDisabledGroupTypes() {
        // Callers get a read-only view, or a new empty list when none is set.
        if (disabledGroupTypes != null) {
            return Collections.unmodifiableList(disabledGroupTypes);
        }
        return new ArrayList<>();
    }

    public void setDisabledGroupTypes(List<String> disabledGroupTypes) {
        this.disabledGroupTypes = disabledGroupTypes;
    }

    public boolean isPseudoEnabled() {
        return pseudoEnabled;
    }

    @Override
    public void setLonePairsVisible(boolean v) {
        // Every lone pair change fires a type 7 change event and then rebuilds the electron
        // containers for the current visibility and auto-calculation.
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
        // Reads both flags from the editor's painter, so it reflects what the superclass call just
        // set.
        MDocument.fixElectronContainers(getEditor().getDocument(),
                getEditor().getPainter().getCommon().areLonePairsAutoCalc(),
                getEditor().getPainter().getCommon().areLonePairsVisible());
        getCanvas().repaint();
    }

    @Override
    public void setMoleculeFromFile(final File file, final Molecule molecule) {
        // The file becomes current and its directory the load directory; old documents are
        // converted and reactions run through fixReaction before setMol, and the file opened event
        // is passed as the pre-historize step.
        setFile(file);
        setLoadCwdToUserSettings(new File(file.getAbsolutePath()));
        Molecule mol = molecule;
        ReactionEditUtils.initOldDocuments(mol.getDocument(), userSettings.isAutomaticReactionEnabled());
        mol = ReactionEditUtils.fixReaction(mol, userSettings.isAutomaticReactionEnabled(), getEditor());
        setMol(mol, () -> {
            fireMoleculeFileOpened();
        });
        setMoleculeMap(null);
        // The loaded molecule counts as unedited.
        getEditor().resetDocumentEdited();
    }

    @Override
    public void setMoleculesFromFile(final File file, final Map<Integer, Molecule> moleculeMap,
            final boolean notSelected) {
        setFile(file);
        setLoadCwdToUserSettings(new File(file.getAbsolutePath()));
        // A single molecule loaded without selection is handled as an ordinary file without a map;
        // otherwise the map is kept, which makes doSave start from the save directory.
        if (notSelected && moleculeMap.size() == 1) {
            setMoleculeMap(null);
        } else {
            setMoleculeMap(moleculeMap);
        }
        // Several molecules are arranged in 2D and fused into the first; the result gets a
        // document when it has none.
        Molecule mol = fuseMolecules(cleanMoleculesToSet(moleculeMap.values()).iterator());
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

    private void setMoleculeMap(final Map<Integer, Molecule> map) {
        moleculeMap = map;
    }

    private Map<Integer, Molecule> getMoleculeMap() {
        return moleculeMap;
    }

    @Override
    public void appendMolecule(Molecule molecule) {
        // A LinkedList, so appendMolecules can insert at the front.
        List<Molecule> mols = new LinkedList<>();
        mols.add(molecule);
        appendMolecules(mols);
    }

    @Override
    public void appendMolecules(List<Molecule> molecules) {
        // The current molecule goes to the front of the given list, which is changed, and absorbs
        // the appended ones. When the canvas was empty, the result counts as unedited.
        molecules.add(0, getMol());
        boolean isEmptyCanvas = getEditor().isEmpty();

        Molecule mol = fuseMolecules(cleanMoleculesToSet(molecules).iterator());

        setMol(mol);
        if (isEmptyCanvas) {
            getEditor().resetDocumentEdited();
        }
    }

    private List<Molecule> cleanMoleculesToSet(Collection<Molecule> molecules) {
        // Arranges only when there are at least two molecules; the returned list holds the same
        // molecules.
        Molecule[] mols = molecules.toArray(new Molecule[0]);
        if (mols.length > 1) {
            CleanUtil.arrangeMolecules(mols, 2, -1);
        }
        return Arrays.asList(mols);
    }

    private Molecule fuseMolecules(Iterator<Molecule> mi) {
        // The iterator must have at least one element; the first molecule is changed in place and
        // each next one fused into it together with its colour sets.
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
        // Loaded GUI properties are applied only when saving them is enabled.
        if (getSaveGlobalGUIProperties()) {
            setGlobalGUIProperties(guiProperties);
        }
    }

    @Override
    protected void fileOpen(File file,
            final String opts) {
        try {
                // Errors while opening are shown, not thrown.
                FileLoader.openFile(this, file, new OpenInputHandler(), this, opts,
                        getClean2dOpts());
        } catch (Exception e) {
            getErrorDisplay().error(e);
        }
    }

    //------------------------
    // MoleculePanelListeners
    //------------------------
    @Override
    public void savePerformed(File f) {
        super.savePerformed(f);
        isSavedBeforeExit = true;
        getEditor().resetDocumentEdited();
        updateStatusBarConditionally();
    }

    public void showStartupSelector() {
        // Modal skin chooser; the startup selector stays enabled unless never again was chosen.
        JDialog dialog = new JDialog((Frame) SwingUtilities.getWindowAncestor(this), true);
        dialog.setTitle("Choose a preferred skin to MarvinSketch");
        StartupConfigurationView startupView = new StartupConfigurationView(new ConfigurationModel(getGUIModule(), null));
        dialog.getContentPane().add(startupView.getComponent());
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
        userSettings.setStartupSelectorShown(!startupView.isNeverAgain());
    }

    boolean isExperimentalFeaturesAreAllowed() {
        return userSettings.isExperimentalFeaturesAreAllowed();
    }

    public void doAddNoStuctureLabel() {
        setTool(new NoStructureSM(getEditor(), this));
    }

    /**
     * Sets a tool after applying display settings to its molecule and optionally centring it.
     * Selectors are remembered. A single non-query, non-S-group atom in a simple document becomes
     * an AtomSM. Simple atom and bond tools and arrow tools are pressed, everything else is set
     * directly; sketchMode carries the previous and the final tool.
     */
    public void setSketchMode(EditorTool tool, boolean centralize, boolean resize, boolean nomore, boolean release) {
        EditorTool prevTool = currentTool;
        synchronized (getMolPanelLock()) {
            if (tool.isSelector()) {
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
                if (a != null && !a.isQuery() && (sketchDoc == null || sketchDoc.isSimpleMolecule())) {
                    tool = new AtomSM(getEditor(), this, a);
                }
            }
            if (sketchMolecule != null && (MoleculeDrawingUtil.isBond(sketchMolecule)
                    || MoleculeDrawingUtil.isAtom(sketchMolecule) && !sketchMolecule.getAtom(0).isQuery()
                    && !MoleculeDrawingUtil.isSgroup(sketchMolecule))
                    && (sketchDoc == null || sketchDoc.isSimpleMolecule())) {
                pressButton(tool, nomore);
                // After an atom or bond tool, a selection of more than one atom brings back the
                // last selector, except for an atom whose atomic number is 0.
                if (lastSelectSM != null && getEditor().hasSelection()
                        && getEditor().getSelectionDoc().getMainMoleculeGraph().getAtomCount() > 1
                        && (!MoleculeDrawingUtil.isAtom(sketchMolecule) || sketchMolecule.getAtom(0).getAtno() != 0)) {
                    setTool(lastSelectSM);
                }
            } else if (tool instanceof ArrowSM) {
                // Arrow tools return to the last selector when an arrow is selected.
                pressButton(tool, nomore);
                if (shouldSetLastSelectTool((ArrowSM) tool)) {
                    setTool(lastSelectSM);
                }
            } else {
                setTool(tool);
                // release without nomore releases the periodic system dialog.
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
        // Example: "atom:6" sets an AtomSM for atomic number 6 and "bond:2" a BondSM from
        // createBond(2); other modes run their GUI action, and unknown names or a missing or
        // invalid number do nothing.
        Mode mode = Mode.forName(s);
        if (mode == null) {
            return;
        }
        if (mode != Mode.ATOM && mode != Mode.BOND) {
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
            // Atomic numbers outside 1 to the element count are ignored.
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
        // Centring moves the molecule's location to its (document) centre and translates by it;
        // the transform goes to the whole document when there is one.
        if (sketchMolecule != null) {
            CTransform3D transformation = new CTransform3D();
            transformation.setIdentity();
            if (centralize) {
                DPoint3 center = sketchDoc != null ? sketchDoc.calcCenter() : sketchMolecule.calcCenter();
                sketchMolecule.setLocation(center);
                transformation.setTranslation(center.x, center.y, center.z);
            }
            // With resize and a bond length above 5e-05 the scale factor is set to 1.0.
            if (resize) {
                double l = sketchMolecule.bondlength();
                if (l > 5e-05) {
                    transformation.setScale(1.0);
                }
            }
            if (sketchDoc != null) {
                sketchDoc.transform(transformation);
            } else {
                sketchMolecule.transform(transformation);
            }
        }
    }

    /** This method resets the editor.
     */
    public void resetCanvas() {
        // Default scale first; then editor, tool and keyboard input are cleared and the view is
        // reinitialised and centred.
        setScale(MolPainterCommon.DEFAULT_PAINT_SCALE);
        getEditor().fullReset();
        resetCurrentTool();
        keyboardInput.clear();
        updateControls();
        requestFocus();
        sketchCanvas.reinitialize();
        updateCanvas();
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
            // relscale = requested scale / painter scale. Example: asking for 60 at scale 30
            // doubles a 100 x 50 box to a 200 x 100 image. The painter's corner is set to (0, 0)
            // for drawing and restored afterwards.
            double relscale = scale / getEditor().getPainter().getScale();
            Point2D oldcorner = getEditor().getPainter().getCorner();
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
                // A missing clip is set to the whole image.
                if (g.getClip() == null)
                    g.setClip(0, 0, imgsize.width, imgsize.height);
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
            // Fits the molecule into the given size keeping its aspect and centring the short
            // side. Example: a 300 x 300 image and 100 x 50 bounds give mx 3 and my 6, so relscale
            // is 3, the drawn height 150, and rect.y moves up by 25.
            double mx = (double) imgsize.width / rect.width;
            double my = (double) imgsize.height / rect.height;
            double relscale;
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

    /**
     * Central tool switch. A tool with a non-empty molecule, or any MoleculeSM, may overwrite the
     * pointed atom or bond instead of changing tool. Otherwise the tool replaces the current one
     * and the editor gets a copy of its molecule as the piece; a tool without a molecule may
     * delete or finish the selection. History, highlights, painter warning, move mode and events
     * follow.
     */
    @Override
    public void setTool(EditorTool tool, boolean changeSel, boolean modChanged) {
        EditorTool prevTool = currentTool;
        boolean selectionChanged = false;
        Molecule originalMol = tool != null ? tool.getMol() : new Molecule();
        MolEditor molEditor = getEditor();

        // clear during Tool change
        molEditor.clearCurrentFragment();
        getEditor().setAtomBranchPiece(null);
        getEditor().clearShowMolecule();

        // The old tool is released only when a different tool comes in.
        if ((tool != null && currentTool != null) && (currentTool != tool)) {
            currentTool.release();
        }

        if ((originalMol != null && !originalMol.isEmpty()) || tool instanceof MoleculeSM) {
            // When overwriting applies the current tool stays; a successful overwrite fires mol
            // with the tool's molecule.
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
                // The editor receives both the copy and the tool's own molecule.
                Molecule clonedMol = MoleculeRelatedUtilities.cloneMol(originalMol);
                getEditor().setPiece0(clonedMol, originalMol);

                MDocument mdoc = originalMol != null ? originalMol.getDocument() : null;
                if ((mdoc == null || mdoc.isSimpleMolecule()) &&
                    (MoleculeDrawingUtil.isAtom(clonedMol) || MoleculeDrawingUtil.isBond(clonedMol))) {
                    if (MoleculeDrawingUtil.isBond(clonedMol)) {
                        MolAtom atom1 = clonedMol.getAtom(0);
                        MolAtom atom2 = clonedMol.getAtom(1);
                        DPoint3 location = clonedMol.getLocation();

                        // A bond piece is laid out horizontally from its location with the atoms
                        // 1.54 apart; its query string, or else its flags, are stored on the
                        // editor.
                        atom1.setXY(location.x, location.y);
                        atom2.setXY(location.x + 1.54, location.y);
                        int bondFlags = clonedMol.getBond(0).getFlags();

                        if (clonedMol.getBond(0) instanceof QueryBond) {
                            getEditor().lastQueryBondString = clonedMol.getBond(0).getQuerystr();
                        } else {
                            getEditor().lastQueryBondString = null;
                                    getEditor().lastBondFlags = bondFlags;
                        }
                    }
                    // With changeSel and a selection, the selection is changed to match the atom
                    // or bond piece.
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
            // Only while no 0x38 bits are set: a rubber tool deletes the selection or selected
            // NoStructure labels, an arrow tool finishes its action, and any other non-selector
            // clears the selection.
            if ((dispopts & 0x38) == 0 && tool != null) {
                if (tool.isRubber()) {
                    //some NoStructure might be contained inside the selection
                    boolean hasSelectedNoStructure = !NoStructure.getAllFromDocument(
                            getEditor().getSelectionDoc()).isEmpty();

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

            // Without a selection change, highlights and focus are cleared.
            if (!selectionChanged) {
                getEditor().getDocument().unhighlightAll();
                getEditor().setFocus(null);
            }
        }
        // Skipped for the structure scale tool.
        if (!(tool instanceof StructureScaleSM)) {
            getEditor().initAtNewPos();
        }
        if (selectionChanged) {
            // A changed selection is recorded in history before the selection event fires below.
            getEditor().historize(false);
            if (currentTool != null) {
                currentTool.setNotifiy();
            }
        }
        boolean warn = tool instanceof RubberSM;
        // The painter shows its warning while the rubber tool is active.
        getEditor().getPainter().setPaintWaring(warn);
        resetMoveMode();
        if (currentTool != prevTool) {
            // A new tool resets itself and the editor.
            resetCurrentTool();
            getEditor().resetEditor();
        }
        repaint();
        if (selectionChanged) {
            getEditor().invokeSelectionChangedEvent();
        }
        updateControls();
        updateCanvas();
        fireChangeEvent(new SketchChangeEvent(this, 5));
    }

    /**
     * It returns true if the handling of object overwriting is allowed
     * @param m molecule
     * @return  boolean
     */
    private boolean canHandleObjectOverwriteChange(Molecule m, boolean modchanged) {
        MDocument mdoc = m.getDocument();
        // True when there is a pointed object and the document is missing or simple, excluding an
        // S-group atom over a pointed atom while modChanged is set.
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
        // Atom over atom is merged unless the current tool is the structure scale tool; bond over
        // bond changes only the flags, and only when they differ and the target bond is found in
        // the editor context.
        boolean hasChanged = false;
        PointedObject po = this.editor.getPointedObject();
        MolEditor editor = getEditor();
        boolean currentToolIsNotStructureScaleSM = !(currentTool instanceof StructureScaleSM);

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
        // Merges the source atom into the pointed atom's place under the editor's monitor; false
        // when isChange finds no difference. The source takes the pointed atom's location, an
        // attached S-group is ungrouped first, and both atoms are valence-checked after the merge.
        synchronized (molEditor) {
            if (!isChange(source, pointedAtom)) {
                return false;
            }
            source.setLocation(pointedAtom.getLocation());
            AminoAcidUtil.change3rdAttachPointOHinAspOrGlu(source);
            
            MoleculeGraph pointedAtomParent = pointedAtom.getParent();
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

    private boolean isChange(MolAtom source, MolAtom pointedAtom) {
        // False only when atomic number, symbol and R-group are all equal and the atomic number is
        // 134; any other case counts as a change.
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
        // preCalcBounds gives six values read as two corner points; their difference divided by
        // the scale is the size. Example: x values 10 and 70 at scale 30 give a width of 2.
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
        // Converts a screen position to molecule coordinates; the editor's result is used by
        // callers as a repaint flag.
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
        // Internally selectable objects are replaced by the object that contains them in the
        // document.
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
        // The last index in the document's object list is the front; index 0 in moveObjectToBack
        // is the back.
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

    /**
     * Mouse handling for the canvas; most handlers return early while the canvas or the current
     * tool is disabled.
     */
    private class SketchMouseListener extends MouseAdapter {

        private final SketchPanel panel;

        SketchMouseListener(SketchPanel sketchPanel) {
            panel = sketchPanel;
        }

        @Override
        public void mouseWheelMoved(MouseWheelEvent e) {
            CalculationPromoter.mouseWheelMoved();
            if (!currentTool.isEnabled()) {
                return;
            }
            // With the menu shortcut key the wheel zooms around the pointer, rotating up zooms in;
            // otherwise the canvas is updated. The event is re-dispatched to the canvas's parent
            // in both cases.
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
            e.getComponent().getParent().dispatchEvent(e);
            repaint();
        }

        @Override
        public void mouseEntered(MouseEvent ev) {
            // Enter and exit update the pointer position and tell the editor, unless a popup is
            // open.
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
                setTool(currentTool, false, false);
            }
        }

        @Override
        public void mousePressed(MouseEvent ev) {
            // Press sets focus, pointer position and rotation start, remembers a popup trigger for
            // release and hides an open popup; only the left button reaches the tool, and only
            // outside navigation modes.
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
            if (ev.isPopupTrigger()) {
                popupTriggeredOnUnixLikeSystems = true;
            }
            if (sketchCanvas.popupVisible()) {
                sketchCanvas.popupHidden();
            }
            if (ev.getButton() != MouseEvent.BUTTON1) {
                return;
            }
            if (getCanvas().getNavMode() == 0) {
                getEditor().curfragMoved = false;
                currentTool.buttonDown(ev.getClickCount() > 1, ev.getModifiers(), ev);
                repaint();
            }
            // Pressing on a charge switches to a charge tool that wraps the current one.
            setSketchModeIfChargeHit();
            getCanvas().initDrag(ev);
        }

        private void setSketchModeIfChargeHit() {
            PointedObject o = currentTool.getPointedObject(panel.getCanvas().getPainter().getTransformations());
            if (!(o instanceof ChargePO)) {
                return;
            }
            setTool(new ChargeSketchMode(editor, SketchPanel.this, currentTool, ((ChargePO) o).getContainedObject()));
        }

        /**
         * Handles the mouse button release: shows the popup menu if it was triggered, otherwise finishes the
         * current tool's action (or the 3D rotation / scaling navigation) and updates the canvas.
         */
        @Override
        public void mouseReleased(MouseEvent ev) {
            // Release shows the popup when the press or this release was a popup trigger and
            // popups are enabled; otherwise it finishes the tool action or the navigation.
            if (mpainter != null) {
                mpainter.resetLabelRegister();
            }
            CalculationPromoter.mouseReleased();
            if (!getCanvas().isEnabled()) {
                return;
            }

            if (!currentTool.isEnabled()) {
                return;
            }

            setScreenPointerPos(ev.getX(), ev.getY());
            if ((popupTriggeredOnUnixLikeSystems || ev.isPopupTrigger()) && arePopupMenusEnabled()) {
                popupTriggeredOnUnixLikeSystems = false;
                sketchCanvas.popupShown(showPopup(ev));
            } else {
                // Any release outside navigation mode 24 ends the rotation sequence.
                if (getCanvas().getNavMode() != 24) {
                    isViewRotated = false;
                }

                if (ev.getButton() != MouseEvent.BUTTON1) {
                    return;
                }

                if (getCanvas().getNavMode() == 0) {
                    int result = currentTool.buttonUp(ev.getModifiers(), true, ev);
                    // Selection and rubber tools update the insert analysis box action; arrow
                    // tools update the analysis box and clear the selection.
                    if (currentTool instanceof AbstractSelectSM || currentTool instanceof RubberSM) {
                        setEnableInsertAnalysisBoxActionOnSelection();
                    }
                    if (currentTool instanceof ArrowSM) {
                        execute(createUpdateAnalysisBoxCommand());
                        getEditor().unselect();
                    }
                    getEditor().getInputState().setDragged(false);
                    // A positive tool result lets the canvas grow to hold a box twice the piece's
                    // size centred on the pointer, keeping the view centre. Example: a 40 x 30
                    // piece released at (100, 100) checks (60, 70, 80, 60).
                    if (result > 0) {
                        DPoint3 atomicCenter = getAtomicViewPortCenter();

                        Rectangle2D currentFragmentBounds = getCurrentFragmentBounds();

                        currentFragmentBounds = new Rectangle2D.Double(ev.getX() - currentFragmentBounds.getWidth(),
                                ev.getY() - currentFragmentBounds.getHeight(),
                                currentFragmentBounds.getWidth() * 2.0,
                                currentFragmentBounds.getHeight() * 2.0);

                        if (increaseCanvasIfNeeded(currentFragmentBounds)) {
                            restoreViewPortCenterFromAtomic(atomicCenter);
                        }

                    }
                    updateCanvas();
                    updateControls();
                    repaint();
                } else {
                    // In mode 24 the first release records the rotation in history; later ones
                    // step back and record again, so consecutive rotations keep one history entry.
                    if (getCanvas().getNavMode() == 24) {
                        getEditor().setActualRotate3dPhiX_Y(false);
                        if (!isViewRotated) {
                            getEditor().historize(false);
                            isViewRotated = true;
                        } else {
                            getEditor().backInHistory();
                            getEditor().historize(false);
                        }
                    }
                    // Any navigation ends by taking the painter's scale as the panel scale.
                    setScale(getCanvas().getPainter().getScale());
                }
                sketchCanvas.revalidate();
                sketchCanvas.repaint();
            }
        }

        /**
         * Enables or disables the Insert analysis box action based on the editor's selection: with no selection
         * and an analysis box present, the editor decides; otherwise the action is enabled only if the selection
         * is whole, contains structure and has no pseudo or alias atoms.
         */
        private void setEnableInsertAnalysisBoxActionOnSelection() {
            MDocument document = getEditor().getDocument();
            boolean thereIsNoSelection = !MoleculeRelatedUtilities.hasSelection(document);
            boolean hasAnalysisBox = MoleculeRelatedUtilities.hasAnalysisBox(document);
            boolean enable;
            if (thereIsNoSelection && hasAnalysisBox) {
                enable = canEnableInsertAnalysisBoxAction();
                getInsertAnalysisBoxAction().setEnabled(enable);
            } else {
                boolean partialSelection = MoleculeRelatedUtilities.hasPartialSelection(document);
                boolean noStructureSelection = MoleculeRelatedUtilities.hasNoStructureSelection(document);
                boolean pseudo = MoleculeRelatedUtilities.hasPseudoAtomSelection(document);
                boolean alias = MoleculeRelatedUtilities.hasAliasAtomSelection(document);
                enable = !(partialSelection || noStructureSelection || pseudo || alias);
                getInsertAnalysisBoxAction().setEnabled(enable);
            }
        }

        /**
         * Handles mouse dragging: in a navigation mode it scales or rotates the view, otherwise it passes the
         * drag to the current tool and repaints the canvas if needed.
         */
        @Override
        public void mouseDragged(MouseEvent e) {
            if (!getCanvas().isEnabled()) {
                return;
            }

            if (sketchCanvas.popupVisible()) {
                return;
            }

            if (!currentTool.isEnabled()) {
                return;
            }

            int x, y;
            boolean dirty1 = false, dirty2 = false;

            x = e.getX();
            y = e.getY();

            int nav;

            // Navigation drags change the view: mode 8 zooms by the vertical drag relative to the
            // canvas height, clamped to 10 % per event, and mode 24 rotates around the transform
            // centre.
            nav = getCanvas().getNavMode();
            if (nav != 0) {
                MolPainter p = getCanvas().getPainter();
                DPoint3 roto = getCanvas()
                        .calcTransformCenter(nav, getEditor().getDocument().calcCenter(getEditor().getPainter()
                                .getTransformations().getViewTransform()));
                CTransform3D u = new CTransform3D();

                u.setIdentity();
                if (nav == 8) {
                    Dimension d = getCanvas().getSize();
                    double dy = e.getY() - getCanvas().getDraggedPointerY();
                    // Example: a 20 px drag on a 400 px canvas gives c = 0.05 and scale x 1.05;
                    // 100 px gives 0.25, clamped to 0.1.
                    double c = dy / d.height;

                    if (c > 0.1) {
                        c = 0.1;
                    }
                    if (c < -0.1) {
                        c = -0.1;
                    }
                    p.setScale(p.getScale() * (1 + c));
                } else if (nav == 24) {
                    getCanvas().rot3D(e, u);

                    u.setRotationCenter(roto);
                    p.transform(u, false);
                }

                getEditor().setPointedObject(null);
                sketchCanvas.setDraggedPointer(x, y);
                sketchCanvas.repaint();
            } else {                        // no mode
                // Ordinary drag: the pointer moves, Ctrl (Alt on macOS) starts a copy-drag, the
                // tool gets the drag and the clean dimension follows the molecule; update and
                // repaint only when something changed.
                doDragging(x, y);
                dirty1 = setScreenPointerPos(x, y);
                int mod = e.getModifiers();

                if ((!BasicEnvironment.isMacOs() && (mod & InputEvent.CTRL_MASK) != 0) ||
                        (BasicEnvironment.isMacOs() && (mod & InputEvent.ALT_MASK) != 0)) {
                    ctrlOptDrag(x, y);
                }
                dirty2 = currentTool.pointerDrag(e.getModifiers(), e);
                getEditor().getInputState().setDragged(true);
                setCleanDim(getEditor().getMolDim());
                if (dirty2) {
                    updateCanvas();
                }
                if (dirty1 || dirty2) {
                    getCanvas().repaint();
                }
            }
        }

        /**
         * Handles mouse movement: updates the pointer position, lets the current tool react, switches to the
         * structure scale tool when hovering over a selection handle and fires a property change when the
         * object under the pointer changes.
         */
        @Override
        public void mouseMoved(MouseEvent e) {
            CalculationPromoter.mouseMoved(editor.getPointedObject());
            if (!getCanvas().isEnabled()) {
                return;
            }

            if (!currentTool.isEnabled()) {
                return;
            }

            if (sketchCanvas.popupVisible()) {
                return;
            }

            // The pointed object before the move; a different one afterwards fires objectAtPointer
            // and clears pending keyboard input.
            Object pntObjOld = getEditor().getObjectAtPointer();
            boolean dirty = setScreenPointerPos(e.getX(), e.getY());

            // The tool reacts to the move while holding the main molecule graph's lock.
            synchronized (getEditor().getDocument().getMainMoleculeGraph().getLock()) {
                dirty |= currentTool.pointerMove(e.getModifiers(), e);
            }
            // Hovering a selection handle with a non-empty selection, no drag and no rotated view
            // switches to the structure scale tool, which wraps the current one.
            if (!getEditor().getSelectionDoc().isEmpty() && !getEditor().getInputState().isDragged() && !getCanvas().getPainter()
                    .isViewRotated() &&
                    getEditor().findSelectionHPointsAt(getEditor().getScreenPointerPos()) != -1 &&
                    !(currentTool instanceof StructureScaleSM)) {
                StructureScaleSM scaleSM = new StructureScaleSM(currentTool, getEditor(), getEditor().getSelectionDoc());


                setTool(scaleSM, false, false);
                dirty = true;
            }
            if (dirty) {
                sketchCanvas.revalidate();
                sketchCanvas.repaint();
            }
            Object pntObjNew = getEditor().getObjectAtPointer();
            if (pntObjOld != pntObjNew) {
                changeListeners.firePropertyChange("objectAtPointer", pntObjOld, pntObjNew);
                keyboardInput.clear();
            }
        }
    }

    private Action getInsertAnalysisBoxAction() {
        return getGUIModule().getActions().getAction("addAnalysisBox");
    }

    /**
     * Sets the initial molecule, if any, once the component has been added to an ancestor.
     *
     * @param event the triggered AncestorEvent
     */
    @Override
    public void ancestorAdded(AncestorEvent event) {
        // Runs later on the event thread and only for the first ancestor: the panel is marked as
        // added and a molecule set before then is applied.
        SwingUtilities.invokeLater(() -> {
            if (!componentAdded) {
                componentAdded = true;
                if (initMolecule != null) {
                    setMol(initMolecule);
                    initMolecule = null;
                }

            }
        });
    }

    @Override
    public void ancestorRemoved(AncestorEvent event) {
    }

    @Override
    public void ancestorMoved(AncestorEvent event) {
    }

    @Override
    public void componentResized(ComponentEvent e) {
        // Only canvas resizes matter; name boxes follow the new width.
        if (e.getSource() != sketchCanvas) {
            return;
        }

        if (getEditor().getMol() != null) {
            updateNameBox();
        }
    }

    @Override
    public void componentMoved(ComponentEvent e) {
    }

    @Override
    public void componentShown(ComponentEvent e) {
    }

    @Override
    public void componentHidden(ComponentEvent e) {
    }

    protected void fireMoleculeFileOpened() {
        changeListeners.firePropertyChange("SketchEvent-MoleculeFileOpened", null, getFile());
    }

    private void insertAndResizeDocument(MTextBox textBox, MTextDocument document) {
        // Inserts the document and rewraps the box for the current view transform.
        textBox.insertDocument(document);
        resizeTextBox(textBox);
    }

    private void resizeTextBox(MTextBox textBox) {
        MolPainterCommon common = sketchCanvas.getPainter().getCommon();
        CTransform3D transform = sketchCanvas.getPainter().getTransformations().getTransformMatrix();
        BoundCalculator.wrapTextAndCalculateTextBoxCorners(textBox, transform, common);
    }

    /**
     * Imports the text document flavour into the given text box and sets a placement tool; the
     * tool is set even when conversion fails, then for an empty document.
     */
    private class TextFlavorImporter implements TransferDataImporter {

        private final MTextBox textBox;
        private final Logger LOG = LoggerFactory.getLogger(SketchPanel.class.getName() + "." + TextFlavorImporter.class.getSimpleName());

        TextFlavorImporter(MTextBox textBox) {
            if (textBox == null) {
                throw new IllegalArgumentException("Text box cannot be null");
            }
            this.textBox = textBox;

        }

        @Override
        public boolean importTransferData(Object transferData, DataFlavor flavor) {
            if (transferData == null) {
                LOG.debug("Empty clipboard data");
                return false;
            }
            // An unsupported flavour is only logged; conversion then returns false.
            if (!MTextDocumentTransferable.isMTextDocumentFlavor(flavor)) {
                LOG.debug("Unsupported flavor of clipboard data");
            }
            MDocument doc = new MDocument(new Molecule());
            textBox.setAutoSize(true);
            boolean success = convertTransferDataForMarvin(transferData, flavor);
            if (success) {
                doc.addObject(textBox);
            }
            EditorTool sm = SketchModeFactory
                    .create(doc.getPrimaryMolecule(), getEditor(), SketchPanel.this);
            setSketchMode(sm, true, false, false, true);
            return success;
        }

        @Override
        public Iterator<DataFlavor> getSupportedFlavors() {
            // Only the first text document flavour of the transferable is offered.
            DataFlavor[] transferDataFlavors = MTextDocumentTransferable.getSupportedDataFlavors();
            List<DataFlavor> flavors = new ArrayList<>(1);
            for (DataFlavor flavor : transferDataFlavors) {
                if (MTextDocumentTransferable.isMTextDocumentFlavor(flavor)) {
                    flavors.add(flavor);
                    break;
                }
            }
            return flavors.iterator();
        }

        private boolean convertTransferDataForMarvin(Object transferData, DataFlavor flavor) {

            LOG.debug("Clipboard data {} of flavor {}", transferData, flavor);
            if (MTextDocumentTransferable.isMTextDocumentFlavor(flavor)) {
                return pasteAsDocument(transferData);
            }
            return false;
        }

        private boolean pasteAsDocument(Object transferData) {
            try {
                insertAndResizeDocument(textBox, (MTextDocument) transferData);
                return true;
            } catch (Exception t) {
                LOG.warn("Failed to convert document object clipboard data", t);
                return false;
            }
        }

    }

    /**
     * Imports the remaining text flavours (RTF, HTML, formatted text, plain text streams and
     * strings) into the given text box; the caller places it.
     */
    private class TextFlavorsImporter implements TransferDataImporter {

        private final MTextBox textBox;
        private final Logger LOG = LoggerFactory.getLogger(SketchPanel.class.getName() + "." + TextFlavorsImporter.class.getSimpleName());

        TextFlavorsImporter(MTextBox textBox) {
            if (textBox == null) {
                throw new IllegalArgumentException("Text box cannot be null");
            }
            this.textBox = textBox;

        }

        @Override
        public boolean importTransferData(Object transferData, DataFlavor flavor) {

            if (transferData == null) {
                LOG.debug("Empty clipboard data");
                return false;
            }
            // As in TextFlavorImporter, an unsupported flavour is only logged.
            if (!isSupportedFlavor(flavor)) {
                LOG.debug("Unsupported flavor of clipboard data: {}", flavor);
            }

            textBox.setAutoSize(true);
            return convertTransferDataForMarvin(transferData, flavor);
        }

        @Override
        public Iterator<DataFlavor> getSupportedFlavors() {
            // All flavours except the first text document flavour, which TextFlavorImporter
            // handles.
            DataFlavor[] transferDataFlavors = MTextDocumentTransferable.getSupportedDataFlavors();
            List<DataFlavor> flavors = new ArrayList<>(Arrays.asList(transferDataFlavors));
            for (DataFlavor flavor : flavors) {
                if (MTextDocumentTransferable.isMTextDocumentFlavor(flavor)) {
                    flavors.remove(flavor);
                    break;
                }
            }
            return flavors.iterator();
        }

        private boolean isSupportedFlavor(DataFlavor flavor) {
            // Compares against the flavours from getSupportedFlavors.
            Iterator<DataFlavor> it = getSupportedFlavors();
            while (it.hasNext()) {
                if (it.next().equals(flavor)) {
                    return true;
                }
            }
            return false;
        }

        private boolean convertTransferDataForMarvin(Object transferData, DataFlavor flavor) {

            LOG.debug("Clipboard data {} of flavor {}", transferData, flavor);

            // The first matching check decides: RTF, HTML, formatted text, plain text stream, then
            // string.
            if (MTextDocumentTransferable.isRTFFlavor(flavor)) {
                return pasteAsRTF(transferData);
            } else if (HTMLTransferable.isHtmlFlavor(flavor)) {
                return pasteAsHtml(transferData);
            } else if (HTMLTransferable.isCXNFormattedFlavor(flavor)) {
                return pasteAsCxnFormatted(transferData);
            } else if (MTextDocumentTransferable.isPlainTextFlavor(flavor)) {
                return pasteAsPlainText(transferData);
            } else if (MTextDocumentTransferable.isStringFlavor(flavor)) {
                return pasteAsString(transferData);
            }
            return false;
        }

        private boolean pasteAsRTF(Object transferData) {
            try {
                Document d = DocumentConverter.convertToDocument((InputStream) transferData);
                // Up to three trailing newlines are removed, one per call.
                removeEOL(d);
                removeEOL(d);
                removeEOL(d);
                MTextDocument document = DocumentConverter.convert(d);
                textBox.insertDocument(document);
                resizeTextBox(textBox);
                return true;
            } catch (DocumentConversionException e) {
                LOG.warn("Failed to convert RTF clipboard data", e);
                return false;
            }
        }

        private void removeEOL(Document document) {
            // Removes one trailing newline; an empty document is left alone.
            if (document.getLength() == 0) {
                return;
            }
            try {
                int offset = document.getLength() - 1;
                if (document.getText(offset, 1).equals("\n")) {
                    document.remove(offset, 1);
                }
            } catch (BadLocationException e) {
                LOG.warn("Failed to remove EOL when converting RTF clipboard data", e);
            }
        }

        private boolean pasteAsHtml(Object transferData) {
            try {
                MTextDocument document = DocumentConverter.convertFromHTML((String) transferData);
                insertAndResizeDocument(textBox, document);
                return true;
            } catch (DocumentConversionException e) {
                LOG.warn("Failed to convert HTML clipboard data", e);
                return false;
            }
        }

        private boolean pasteAsCxnFormatted(Object transferData) {
            try {
                // Formatted text is appended to the box's text attribute and the cursor moved to
                // the end.
                String orig = textBox.getAttribute("text");
                textBox.setAttribute("text", orig + transferData);
                int i = textBox.getText().length();
                textBox.setCursorPos(i, false);
                return true;
            } catch (Exception t) {
                LOG.warn("Failed to convert CXN-formatted clipboard data", t);
                return false;
            }
        }

        private boolean pasteAsPlainText(Object transferData) {
            try {
                // "\\A" matches only the beginning of input, so the whole stream is read as one token
                final String EOF = "\\A";
                InputStream transferDataInputStream = (InputStream) transferData;
                Scanner scanner = new Scanner(transferDataInputStream);
                scanner.useDelimiter(EOF);
                String converted = scanner.next();
                scanner.close();

                textBox.addString(converted);
                resizeTextBox(textBox);
                return true;

            } catch (Exception t) {
                LOG.warn("Failed to convert plain text clipboard data", t);
                return false;
            }
        }

        private boolean pasteAsString(Object transferData) {
            // A string is appended and the box rewrapped.
            textBox.addString((String) transferData);
            resizeTextBox(textBox);
            return true;
        }
    }

    /**
     * Pastes a whole text box from the clipboard as a placement tool; only the text box flavour is
     * accepted.
     */
    private class TextBoxTransferDataImporter implements TransferDataImporter {


        private MTextBox textBox;
        private final Logger LOG = LoggerFactory.getLogger(SketchPanel.class.getName() + "." + TextBoxTransferDataImporter.class.getSimpleName());

        @Override
        public boolean importTransferData(Object transferData, DataFlavor flavor) {

            if (transferData == null) {
                LOG.debug("Empty clipboard data");
                return false;
            }
            if (!MTextBoxTransferable.isMTextBoxFlavor(flavor)) {
                LOG.debug("Unsupported flavor of clipboard data: {}", flavor);
                return false;
            }
            textBox = (MTextBox) transferData;
            MDocument doc = new MDocument(new Molecule());
            doc.addObject(textBox);
            EditorTool sm = SketchModeFactory
                    .create(doc.getPrimaryMolecule(), getEditor(), SketchPanel.this);
            setSketchMode(sm, true, false, false, true);
            return true;
        }

        @Override
        public Iterator<DataFlavor> getSupportedFlavors() {
            return Arrays.stream(MTextBoxTransferable.getSupportedDataFlavors()).iterator();
        }
    }

    @Override
    public boolean isSgroupDataFormatted() {
        return painterCommon.isSgroupDataFormatted();
    }
}
