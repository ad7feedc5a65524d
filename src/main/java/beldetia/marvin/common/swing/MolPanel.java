package beldetia.marvin.common.swing;

import beldetia.calculations.clean.Cleaner;
import beldetia.common.swing.io.FileContentAdaptor;
import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.marvin.common.UserSettings;
import beldetia.marvin.common.swing.modules.preferences.Preferences;
import beldetia.marvin.modules.datatransfer.ClipboardHandler;
import beldetia.marvin.modules.datatransfer.Transferables;
import beldetia.marvin.paint.DispOptConsts;
import beldetia.marvin.paint.constants.RenderingStyle;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.sketch.events.CanvasEventListener;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.marvin.spi.addon.AddonRegistry;
import beldetia.marvin.spi.addon.DefaultAddonRegistry;
import beldetia.marvin.spi.addon.MarvinAddon;
import beldetia.marvin.util.ErrorDisplay;
import beldetia.marvin.util.MolLoader;
import beldetia.struc.MDocument;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.Molecule;
import beldetia.util.ImageExportUtil;

import com.beldetia.version.VersionInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Base panel of the sketcher and the viewer. It holds what both share: the user settings, the
 * display options of the painter (color scheme, implicit hydrogens, rendering, visibility of
 * atom and bond decorations), the loading of molecules on a background thread, the error
 * display, the hourglass cursor, the windows opened by the panel and its lifecycle (init,
 * start, stop, exit).
 */
public abstract class MolPanel extends JPanel implements ActionListener, PropertyChangeListener, MolLoader.Handler,
        DispOptConsts, FileContentAdaptor {

    private static final long serialVersionUID = 1L;

    /** The display option bit of the E/Z labels. */
    private static final int EZ_LABELS_VISIBLE = 0x10000;

    /** The common GUI texts. */
    public static final ResourceBundle GRESOURCES = getResourceBundle("beldetia.marvin.common.swing.MolPanel");

    /** True if experimental features are shown. */
    public boolean experimentalEnabled;

    protected UserSettings userSettings;
    protected final MolPainterCommon painterCommon = new MolPainterCommon();
    protected final PropertyChangeSupport changeListeners = new PropertyChangeSupport(this);
    protected final Vector<MenuBarChangeListener> menuBarChangeListeners = new Vector<>();
    protected ErrorDisplay errorDisplay;
    protected MPropertyContainer globalGUIProperties;
    protected boolean isSavedBeforeExit;
    protected boolean colorSchemeChangedFromGUI;
    protected boolean autoScale = true;
    protected URL defaultHelpURL;
    protected String mver = VersionInfo.getVersion();

    private final Object lock = new Object();
    private final Component parentComponent;
    private final EventListenerList actionListeners = new EventListenerList();
    private final List<Window> windows = new ArrayList<>();
    private final Properties parameters = new Properties();
    private final Map<String, Font> fieldFonts = new HashMap<>();
    private MolLoader loader;
    private int hourglassCount;
    private Cursor savedCursor;
    private int debug;
    private int cleanDim = 2;
    private String clean2dOpts = "";
    private String clean3dOpts = "";
    private String navmode = "rotZ";
    private String format;
    private File file;
    private File directory;
    private Color molbg;
    private long invisibleSets;
    private boolean abbrevGroupLoadingEnabled = true;
    private boolean popupMenusEnabled = true;
    private boolean printEnabled = true;
    private boolean saveIniEnabled = true;
    private boolean saveGlobalGUIProperties;
    private boolean initialized;
    private boolean stopped = true;
    private Molecule clipboardMol;
    private MolPanel parentMolPanel;
    private AddonRegistry addonRegistry;
    private File imageFile;
    private EditorTool tool;

    /**
     * @param parent the component the panel's dialogs belong to, or null
     * @param settings the user settings; null reads them from the user's settings file
     */
    protected MolPanel(Component parent, UserSettings settings) {
        this.parentComponent = parent;
        this.userSettings = settings != null ? settings : new UserSettings();
        this.errorDisplay = new SwingErrorDisplay(this);
    }

    // ------------------------------------------------------------------ resources and parameters

    /**
     * @param name the base name of the bundle
     * @return the bundle, or a bundle that gives every key as its own text when there is none
     */
    public static ResourceBundle getResourceBundle(String name) {
        try {
            return ResourceBundle.getBundle(name, Locale.getDefault());
        } catch (MissingResourceException e) {
            return new ResourceBundle() {
                @Override
                protected Object handleGetObject(String key) {
                    return key;
                }

                @Override
                public Enumeration<String> getKeys() {
                    return Collections.emptyEnumeration();
                }
            };
        }
    }

    /**
     * @param s a parameter value
     * @return true for "true", "yes", "on" and "1", in any case
     */
    public static boolean isTrue(String s) {
        if (s == null) {
            return false;
        }
        String t = s.trim().toLowerCase(Locale.ROOT);
        return t.equals("true") || t.equals("yes") || t.equals("on") || t.equals("1");
    }

    /**
     * @param name a parameter name (case insensitive)
     * @return the value set by {@link #setProperties(Properties)}, or null
     */
    public String getParameter(String name) {
        return parameters.getProperty(name.toLowerCase(Locale.ROOT));
    }

    /**
     * Sets the parameters of the panel; they are read by {@link #init()}.
     *
     * @param properties the parameters
     */
    public void setProperties(Properties properties) {
        for (String name : properties.stringPropertyNames()) {
            parameters.setProperty(name.toLowerCase(Locale.ROOT), properties.getProperty(name));
        }
    }

    /**
     * @return a copy of the parameters of the panel
     */
    public Properties getProperties() {
        Properties p = new Properties();
        p.putAll(parameters);
        return p;
    }

    /**
     * Records a changed setting as a parameter of the panel.
     */
    protected void changeProperty(String name, String value) {
        if (value == null) {
            parameters.remove(name.toLowerCase(Locale.ROOT));
        } else {
            parameters.setProperty(name.toLowerCase(Locale.ROOT), value);
        }
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public void setUserSettings(UserSettings s) {
        userSettings = s;
    }

    public String getVersion() {
        return mver;
    }

    /**
     * @return the name of the program shown in the titles
     */
    public abstract String getProgName();

    /**
     * @return a description of the program and its version
     */
    public String getAppletInfo() {
        return getProgName() + " " + mver;
    }

    public String getHelpZipName() {
        return null;
    }

    protected String getHelpPropertyName() {
        return null;
    }

    // ------------------------------------------------------------------ lifecycle

    /**
     * Initializes the panel from its parameters; runs once.
     */
    public void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        try {
            molInit();
        } catch (Throwable t) {
            errorDisplay.error("Initialization failed", t);
        }
    }

    /**
     * Reads the parameters shared by the sketcher and the viewer.
     *
     * @throws Throwable if the panel cannot be initialized
     */
    protected void molInit() throws Throwable {
        String s;
        if ((s = getParameter("debug")) != null) {
            setDebug(Integer.parseInt(s.trim()));
        }
        if ((s = getParameter("experimental")) != null) {
            experimentalEnabled = isTrue(s);
        }
        if ((s = getParameter("colorScheme")) != null || (s = getDefaultColorScheme()) != null) {
            setColorScheme(s);
        }
        if ((s = getParameter("implicitH")) != null || (s = getDefaultImplicitH()) != null) {
            setImplicitH(s);
        }
        if ((s = getParameter("rendering")) != null || (s = getDefaultRendering()) != null) {
            setRendering(s);
        }
        if ((s = getParameter("anyBond")) != null || (s = getDefaultAnyBond()) != null) {
            setAnyBond(s);
        }
        if ((s = getParameter("molbg")) != null) {
            setMolbg(Color.decode(s.trim()));
        } else if (getDefaultMolbg() != null) {
            setMolbg(getDefaultMolbg());
        }
        if ((s = getParameter("cleanDim")) != null) {
            setCleanDim(Integer.parseInt(s.trim()));
        }
        if ((s = getParameter("clean2dOpts")) != null) {
            setClean2dOpts(s);
        }
        if ((s = getParameter("clean3dOpts")) != null) {
            setClean3dOpts(s);
        }
        if ((s = getParameter("navmode")) != null) {
            setNavmode(s);
        }
        if ((s = getParameter("autoScale")) != null) {
            autoScale = isTrue(s);
        }
        if ((s = getParameter("menubar")) != null || (s = getParameter("popupMenusEnabled")) != null) {
            popupMenusEnabled = isTrue(s);
        }
    }

    /**
     * Called when the panel starts (becomes visible).
     */
    public void molStart() {
    }

    /**
     * Starts (false) or stops (true) the panel.
     *
     * @param stop true to stop
     */
    public void startstop(boolean stop) {
        if (!stop && stopped) {
            stopped = false;
            init();
            molStart();
        } else if (stop) {
            stopped = true;
            MolLoader l = loader;
            if (l != null && l.isAlive()) {
                l.die();
            }
        }
    }

    /**
     * @return true if the panel is stopped
     */
    public boolean isStopped() {
        return stopped;
    }

    /**
     * Releases the panel: stops it and closes its windows.
     */
    public void destroy() {
        startstop(true);
        closeWindows();
    }

    /**
     * @return true if the user cancelled the exit (for example at a save prompt)
     */
    public boolean isExitCanceled() {
        return false;
    }

    public void exit() {
        exit(true);
    }

    /**
     * Closes the panel's windows, and releases the panel if asked to.
     *
     * @param destroy true to release the panel
     */
    public void exit(boolean destroy) {
        closeWindows();
        if (destroy) {
            destroy();
        }
    }

    /**
     * Closes every window opened by the panel.
     */
    public void closeWindows() {
        List<Window> l;
        synchronized (windows) {
            l = new ArrayList<>(windows);
            windows.clear();
        }
        for (Window w : l) {
            w.dispose();
        }
    }

    /**
     * Shows a window and keeps it among the panel's windows.
     */
    public void showWindow(Window w) {
        synchronized (windows) {
            if (!windows.contains(w)) {
                windows.add(w);
            }
        }
        w.setVisible(true);
    }

    /**
     * Hides a window of the panel and forgets it.
     */
    public void hideWindow(Window w) {
        w.setVisible(false);
        unregWindow(w);
    }

    /**
     * Forgets a window of the panel.
     */
    public void unregWindow(Window w) {
        synchronized (windows) {
            windows.remove(w);
        }
    }

    /**
     * @return the lock that guards the molecules of the panel
     */
    protected Object getMolPanelLock() {
        return lock;
    }

    // ------------------------------------------------------------------ windows and dialogs

    public Component getParentComponent() {
        return parentComponent;
    }

    /**
     * @return the frame the panel is in, or null
     */
    public Frame getParentFrame() {
        Window w = parentComponent instanceof Window ? (Window) parentComponent : SwingUtilities.getWindowAncestor(this);
        while (w != null && !(w instanceof Frame)) {
            w = w.getOwner();
        }
        return (Frame) w;
    }

    /**
     * @return the dialog the panel is in, or null
     */
    public Dialog getParentDialog() {
        Window w = parentComponent instanceof Window ? (Window) parentComponent : SwingUtilities.getWindowAncestor(this);
        return w instanceof Dialog ? (Dialog) w : null;
    }

    /**
     * @return true if the panel is in a dialog
     */
    public boolean isParentWindowDialog() {
        return getParentDialog() != null;
    }

    /**
     * @return the panel that opened this one (a viewer that opened a sketcher), or null
     */
    public MolPanel getParentMolPanel() {
        return parentMolPanel;
    }

    public void setParentMolPanel(MolPanel p) {
        parentMolPanel = p;
    }

    public ErrorDisplay getErrorDisplay() {
        return errorDisplay;
    }

    /**
     * Runs the plugin action of a {@code plugin_} command. No plugin registers such a command in
     * this build, so the command is reported as unknown.
     *
     * @param cmd the action command
     * @param cellIndex the index of the cell the action applies to, 0 for a single structure
     */
    protected void pluginActionPerformed(String cmd, int cellIndex) {
        getErrorDisplay().error("No plugin for the command " + cmd, null);
    }

    /**
     * Asks whether the changed document should be saved before closing.
     *
     * @param rc the texts of the dialog
     * @return {@link JOptionPane#YES_OPTION}, {@link JOptionPane#NO_OPTION} or
     *         {@link JOptionPane#CANCEL_OPTION}
     */
    protected int showSaveOnCloseDialog(ResourceBundle rc) {
        String msg = text(rc, "saveOnCloseMessage", "Save changes?");
        String title = text(rc, "saveOnCloseTitle", getProgName());
        return JOptionPane.showConfirmDialog(this, msg, title, JOptionPane.YES_NO_CANCEL_OPTION);
    }

    private static String text(ResourceBundle rc, String key, String def) {
        try {
            String s = rc.getString(key);
            return s.equals(key) ? def : s;
        } catch (MissingResourceException e) {
            return def;
        }
    }

    // ------------------------------------------------------------------ hourglass

    /**
     * Shows the wait cursor; calls nest and each must be matched by {@link #endHourglass()}.
     */
    public void beginHourglass() {
        if (hourglassCount++ == 0) {
            savedCursor = getCursor();
            setMarvinCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
    }

    public void endHourglass() {
        if (hourglassCount > 0 && --hourglassCount == 0) {
            setMarvinCursor(savedCursor != null ? savedCursor : Cursor.getDefaultCursor());
        }
    }

    protected void setMarvinCursor(Cursor cursor) {
        setCursor(cursor);
    }

    /**
     * Sets the default cursor.
     */
    public void initCursor() {
        initCursor(this);
    }

    /**
     * Sets the default cursor on a component of the panel.
     *
     * @param c the component
     */
    protected void initCursor(Component c) {
        if (c == this) {
            setMarvinCursor(Cursor.getDefaultCursor());
        } else {
            c.setCursor(Cursor.getDefaultCursor());
        }
    }

    // ------------------------------------------------------------------ listeners and events

    public void addActionListener(ActionListener l) {
        actionListeners.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l) {
        actionListeners.remove(ActionListener.class, l);
    }

    /**
     * Hands the event to the action listeners of the panel.
     */
    protected void fireActionEvent(ActionEvent ev) {
        for (ActionListener l : actionListeners.getListeners(ActionListener.class)) {
            l.actionPerformed(ev);
        }
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        fireActionEvent(ev);
    }

    /**
     * Adds a listener of the mouse events on the editing canvas. The base panel has no editing
     * canvas, so its listeners get no events; the sketcher hands them the events of its canvas.
     *
     * @param l the listener
     */
    public void addCanvasEventListener(CanvasEventListener l) {
    }

    /**
     * Removes a listener added by {@link #addCanvasEventListener(CanvasEventListener)}.
     *
     * @param l the listener
     */
    public void removeCanvasEventListener(CanvasEventListener l) {
    }

    /**
     * @param t the editing tool of the panel
     */
    public void setTool(EditorTool t) {
        tool = t;
    }

    /**
     * @return the editing tool of the panel, or null
     */
    public EditorTool getTool() {
        return tool;
    }

    /**
     * Switches to the next transformation mode of the mouse. The base panel has a single mode.
     */
    protected void nextTransformMode() {
    }

    public void addMenuBarChangeListener(MenuBarChangeListener l) {
        menuBarChangeListeners.addElement(l);
    }

    public void removeMenuBarChangeListener(MenuBarChangeListener l) {
        menuBarChangeListeners.removeElement(l);
    }

    /**
     * Re-fires the changes of the user settings from this panel.
     */
    @Override
    public void propertyChange(PropertyChangeEvent ev) {
        if (ev.getSource() == userSettings) {
            changeListeners.firePropertyChange(ev.getPropertyName(), ev.getOldValue(), ev.getNewValue());
        }
    }

    // ------------------------------------------------------------------ loading

    /**
     * Loads molecules on a background thread; {@link #molLoaderFinished(MolLoader)} gets them.
     *
     * @param s a file name, URL or the molecule source itself
     * @param fmtopts the import format and options, or null to recognize them
     * @param id the identifier handed back with the loader ({@link MolLoader#ADD_ID} if append)
     * @param append true if the molecules are added to the current ones
     */
    public void startLoader(String s, String fmtopts, long id, boolean append) {
        try {
            URL base = new File(".").toURI().toURL();
            MolLoader l = new MolLoader(base, s, append ? MolLoader.ADD_ID : id, this, errorDisplay, fmtopts);
            loader = l;
            beginHourglass();
            l.startThread();
        } catch (IOException ex) {
            errorDisplay.error("Cannot load " + s, ex);
        }
    }

    /**
     * Handles the loaders of the base panel: the ones of {@link MolLoader#MOL_ID} and
     * {@link MolLoader#ADD_ID} hand their molecules to {@link #molLoaded(int, Molecule...)}.
     *
     * @return true if the loader was handled here
     */
    @Override
    public boolean molLoaderFinished(MolLoader l) {
        if (l.getId() != MolLoader.MOL_ID && l.getId() != MolLoader.ADD_ID) {
            return false;
        }
        Molecule[] mols = l.getMols();
        if (l.getFile() != null) {
            file = l.getFile();
            addRecentFileToUserSettings(file);
        }
        molLoaded(l.getId() == MolLoader.ADD_ID ? getMolCount() : 0, mols != null ? mols : new Molecule[0]);
        l.clear();
        return true;
    }

    @Override
    public Molecule[] getFromMolCache(String pathOrUrl) {
        return null;
    }

    /**
     * Receives loaded molecules.
     *
     * @param idx the index of the first cell they go to
     * @param mols the molecules
     */
    public abstract void molLoaded(int idx, Molecule... mols);

    /**
     * Opens a molecule file.
     *
     * @param f the file; null asks the user for it
     * @param opts the import format and options, or null
     */
    public void openMolfile(File f, String opts) {
        if (f == null) {
            JFileChooser fc = new JFileChooser(getDirectory());
            if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            f = fc.getSelectedFile();
        }
        directory = f.getAbsoluteFile().getParentFile();
        file = f;
        startLoader(f.getPath(), opts, MolLoader.MOL_ID, false);
    }

    /**
     * Saves a molecule to a file in the panel's format.
     *
     * @param f the file; null asks the user for it
     * @param mol the molecule
     * @param opts the export format and options, or null for the panel's format
     */
    public abstract void saveMolfile(File f, Molecule mol, String opts);

    /**
     * Opens a file given by the program (for example on its command line).
     *
     * @param file the file
     * @param opts the import format and options, or null
     */
    protected void fileOpen(File file, String opts) {
        openMolfile(file, opts);
    }

    /**
     * Called after the structure was saved to a file: the file becomes the panel's file.
     *
     * @param f the file
     */
    public void savePerformed(File f) {
        file = f;
        addRecentFileToUserSettings(f);
        setSaveCwdToUserSettings(f.getAbsoluteFile().getParentFile());
    }

    public File getFile() {
        return file;
    }

    /**
     * Puts a file at the top of the recent files of the program.
     *
     * @param f the file
     */
    public void addRecentFileToUserSettings(File f) {
        if (f != null) {
            userSettings.addToViewRecentFileList(f);
        }
    }

    /**
     * Removes a file from the recent files of the program.
     *
     * @param f the file
     */
    public void removeRecentFile(File f) {
        userSettings.removeViewRecentFile(f);
    }

    public void setFile(File f) {
        file = f;
    }

    public File getDirectory() {
        return directory;
    }

    public void setDirectory(File d) {
        directory = d;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String f) {
        format = f;
    }

    public File getLoadCwdFromUserSettings() {
        String s = userSettings.getProperty("loadCwd");
        return s != null ? new File(s) : directory;
    }

    public void setLoadCwdToUserSettings(File f) {
        if (f != null) {
            userSettings.setProperty("loadCwd", f.getAbsolutePath());
        }
    }

    public File getSaveCwdFromUserSettings() {
        String s = userSettings.getProperty("saveCwd");
        return s != null ? new File(s) : directory;
    }

    public void setSaveCwdToUserSettings(File f) {
        if (f != null) {
            userSettings.setProperty("saveCwd", f.getAbsolutePath());
        }
    }

    /**
     * @return the molecule of the panel's own clipboard, or null
     */
    protected Molecule getMClipboardMol() {
        return clipboardMol;
    }

    /**
     * Puts a copy of the document's main molecule on the panel's own clipboard.
     */
    protected void setMClipboardMol(MDocument doc, MolPainter painter, String fmt) {
        clipboardMol = doc == null ? null : doc.cloneMainMolecule();
    }

    /**
     * Puts the main molecule of a document on the system clipboard.
     *
     * @param doc the document
     * @param painter the painter that shows it, or null
     * @param fmt the name of the clipboard format, or null for the default one
     */
    protected void putMoleculeToClipboard(MDocument doc, MolPainter painter, String fmt) {
        ClipboardHandler.putMoleculeToClipboard(doc, painter, fmt);
    }

    /**
     * Copies the structure of the first cell to the system clipboard in the default format.
     */
    public void doCopy() {
        putMoleculeToClipboard(getDocument(0), null, null);
    }

    /**
     * Copies the structure of the first cell to the system clipboard in MRV format.
     */
    public void putMoleculeAsMRVToClipboard() {
        putMoleculeToClipboard(getDocument(0), null, Transferables.getInstance().getMRVTransferableName());
    }

    // ------------------------------------------------------------------ source and image

    /**
     * Shows the source of a document in an editable dialog; OK reads the edited source back
     * into the cell.
     *
     * @param doc the document
     * @param icell the cell of the document
     * @param painter the painter of the cell
     * @param naming true to show the name of the structure instead of its MRV source
     */
    protected void editSource(MDocument doc, int icell, MolPainter painter, boolean naming) {
        String fmt = naming ? "name" : "mrv";
        String src;
        try {
            src = MolExporter.exportToFormat(doc, fmt);
        } catch (IOException ex) {
            errorDisplay.error("Cannot show the source", ex);
            return;
        }
        JTextArea area = new JTextArea(src, 25, 80);
        int r = JOptionPane.showConfirmDialog(this, new JScrollPane(area), getProgName() + " - " + fmt,
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (r != JOptionPane.OK_OPTION || area.getText().equals(src)) {
            return;
        }
        try {
            molLoaded(icell, MolImporter.importMol(area.getText()));
        } catch (IOException ex) {
            errorDisplay.error("Cannot read the edited source", ex);
        }
    }

    /**
     * Asks the file an image of the structure is saved to.
     *
     * @return true if a file was chosen
     */
    protected boolean showSaveImageFileChooser() {
        JFileChooser fc = new JFileChooser(getSaveCwdFromUserSettings());
        fc.setFileFilter(new FileNameExtensionFilter("PNG, JPEG", "png", "jpg", "jpeg"));
        if (fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return false;
        }
        imageFile = fc.getSelectedFile();
        if (imageFile.getName().indexOf('.') < 0) {
            imageFile = new File(imageFile.getPath() + ".png");
        }
        setSaveCwdToUserSettings(imageFile.getAbsoluteFile().getParentFile());
        return true;
    }

    /**
     * Asks for a file and saves an image of the structure of the first cell into it.
     */
    public void doSaveImage() {
        if (showSaveImageFileChooser()) {
            saveImage(0);
        }
    }

    /**
     * @param cellindex the cell
     * @return the molecule an image is made of
     */
    protected Molecule getMolForImage(int cellindex) {
        return getMolecule(cellindex);
    }

    /**
     * @param cellindex the cell
     * @return the image properties: the user settings merged with the global GUI properties
     */
    protected Properties getMergedProperties(int cellindex) {
        return ImageExportUtil.mergeProperties(userSettings, globalGUIProperties, null);
    }

    /**
     * @param index the cell
     * @return a copy of the molecule of the cell with its document, the input of a plugin, or
     *         null
     */
    protected Molecule getPluginInputMol(int index) {
        Molecule m = getMolecule(index);
        return m != null ? m.cloneMoleculeWithDocument() : null;
    }

    /**
     * Saves an image of the structure of a cell to the file chosen last.
     *
     * @param icell the cell
     */
    protected void saveImage(int icell) {
        MDocument doc = getDocument(icell);
        if (doc == null || imageFile == null) {
            return;
        }
        MolPainter p = new MolPainter(new MolPainterCommon(painterCommon));
        p.setBackground(getMolbg());
        p.setBoundsFor(doc);
        Rectangle r = p.getBoundsFor(doc);
        int w = Math.max(1, r.width);
        int h = Math.max(1, r.height);
        String name = imageFile.getName().toLowerCase(Locale.ROOT);
        boolean jpeg = name.endsWith(".jpg") || name.endsWith(".jpeg");
        BufferedImage img = new BufferedImage(w, h, jpeg ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setClip(0, 0, w, h);
        g.translate(-r.x, -r.y);
        p.paintDocument(g, doc);
        g.dispose();
        try {
            ImageIO.write(img, jpeg ? "jpeg" : "png", imageFile);
        } catch (IOException ex) {
            errorDisplay.error("Cannot save " + imageFile, ex);
        }
    }

    // ------------------------------------------------------------------ molecule helpers

    /**
     * Applies the panel's settings to a molecule about to be shown.
     */
    protected void applySettings(Molecule m) {
        if (m != null && m.getDim() == 0 && m.getAtomCount() > 0) {
            Cleaner.clean(m, cleanDim);
        }
    }

    /**
     * Prepares the charges of the molecule for display. The renderer draws every stored charge as
     * it is, so the molecule is left unchanged.
     *
     * @param m the molecule
     */
    public static void fixAtomChargeForDisplay(Molecule m) {
    }

    /**
     * Cleans the wedges of the molecule in 2D.
     *
     * @param icell the cell of the molecule
     * @param m the molecule
     */
    protected void clean2dWedgeBonds(int icell, Molecule m) {
        Cleaner.clean(m, 2, "w");
    }

    /**
     * Recomputes the bonds of the molecule of a cell from its 3D coordinates.
     */
    protected void regenBonds(int icell) {
        Molecule m = getMolecule(icell);
        if (m != null) {
            m.regenBonds();
        }
    }

    /**
     * @return the document of a cell
     */
    public abstract MDocument getDocument(int icell);

    /**
     * @return the main molecule of a cell, or null
     */
    protected Molecule getMolecule(int icell) {
        MDocument d = getDocument(icell);
        return d != null && d.getMainMoleculeGraph() instanceof Molecule ? (Molecule) d.getMainMoleculeGraph() : null;
    }

    public abstract int getMolCount();

    public abstract void repaintMolComponent(int icell);

    protected void repaintMols() {
        for (int i = 0; i < getMolCount(); i++) {
            repaintMolComponent(i);
        }
    }

    // ------------------------------------------------------------------ display options

    protected void fireDispoptsChange(int old, int opts) {
        changeListeners.firePropertyChange("dispopts", old, opts);
    }

    /**
     * Tells the listeners the display options changed.
     *
     * @param old the old options
     * @return true if the options differ from the old ones
     */
    protected boolean fireDispoptsChange(int old) {
        int opts = getDispopts();
        if (old == opts) {
            return false;
        }
        fireDispoptsChange(old, opts);
        return true;
    }

    public int getDispopts() {
        return painterCommon.getDispopts();
    }

    /**
     * @param opts the display options
     * @param save true to store them in the user settings
     * @param setmenus true to update the menus (done by the subclasses)
     */
    public void setDispopts(int opts, boolean save, boolean setmenus) {
        int old = painterCommon.getDispopts();
        painterCommon.setDispopts(opts);
        if (save) {
            userSettings.setProperty("dispopts", Integer.toString(opts));
        }
        fireDispoptsChange(old);
        repaintMols();
    }

    private void setFlag(int mask, boolean on) {
        int opts = getDispopts();
        setDispopts(on ? opts | mask : opts & ~mask, false, true);
    }

    public String getColorScheme() {
        return painterCommon.getColorScheme();
    }

    public void setColorScheme(String s) {
        String old = painterCommon.getColorScheme();
        painterCommon.setColorScheme(s);
        changeListeners.firePropertyChange("colorScheme", old, s);
        repaintMols();
    }

    /**
     * @param i the index of the scheme in {@link DispOptConsts#COLOR_SCHEMES}
     */
    public void doSetColorScheme(int i) {
        colorSchemeChangedFromGUI = true;
        setColorScheme(COLOR_SCHEMES[i]);
    }

    public String getImplicitH() {
        return painterCommon.getImplicitH();
    }

    public void setImplicitH(String s) {
        String old = painterCommon.getImplicitH();
        painterCommon.setImplicitH(s);
        changeListeners.firePropertyChange("implicitH", old, s);
        repaintMols();
    }

    /**
     * @param level the index of the level in {@link DispOptConsts#IMPLICITH_LEVELS}
     */
    public void doSetImplicitH(int level) {
        setImplicitH(IMPLICITH_LEVELS[level]);
    }

    /**
     * @return true if implicit hydrogens can be shown (not in the ball and stick or space fill
     *         rendering)
     */
    public boolean isImplicitHEnabled() {
        RenderingStyle r = painterCommon.getRenderingStyle();
        return r != RenderingStyle.BALLSTICK && r != RenderingStyle.SPACEFILL;
    }

    public String getRendering() {
        return painterCommon.getRenderingStyle().toString();
    }

    public void setRendering(String s) {
        String old = getRendering();
        painterCommon.setRenderingStyle(RenderingStyle.toRenderingStyle(s));
        changeListeners.firePropertyChange("rendering", old, s);
        repaintMols();
    }

    public void doSetRendering(RenderingStyle style) {
        setRendering(style.toString());
    }

    public String getAnyBond() {
        return painterCommon.getAnyBond();
    }

    public void setAnyBond(String s) {
        painterCommon.setAnyBond(s);
        repaintMols();
    }

    public void setDownWedge(String s) {
        painterCommon.setDownWedge(s);
        repaintMols();
    }

    public int getAtomNumberingType() {
        return painterCommon.getAtomNumberingType();
    }

    public void setAtomNumberingType(int t) {
        painterCommon.setAtomNumberingType(t);
        repaintMols();
    }

    public void doSetAtomNumberingType(int t) {
        setAtomNumberingType(t);
    }

    public int getChiralitySupport() {
        return painterCommon.getChiralitySupport();
    }

    public void setChiralitySupport(int c) {
        painterCommon.setChiralitySupport(c);
        repaintMols();
    }

    public void doSetChiralitySupport(int c) {
        setChiralitySupport(c);
    }

    public String getCarbonVisibility() {
        return painterCommon.getCarbonVisibility();
    }

    public void setCarbonVisibility(String s) {
        painterCommon.setCarbonVisibility(s);
        repaintMols();
    }

    protected String getDefaultCarbonVisibility() {
        String s = userSettings.getProperty(getDefaultCarbonVisibilityPropertyName());
        return s != null ? s : "on";
    }

    /**
     * @return the name of the user setting of the default carbon visibility
     */
    public String getDefaultCarbonVisibilityPropertyName() {
        return "viewCarbonVisibility";
    }

    public String getLigandOrderVisibility() {
        return painterCommon.getLigandOrderVisibility();
    }

    public void setLigandOrderVisibility(String s) {
        painterCommon.setLigandOrderVisibility(s);
        repaintMols();
    }

    protected String getDefaultLigandOrderVisibility() {
        String s = userSettings.getProperty(getDefaultLigandOrderVisibilityPropertyName());
        return s != null ? s : "off";
    }

    /**
     * @return the name of the user setting of the default ligand order visibility
     */
    public String getDefaultLigandOrderVisibilityPropertyName() {
        return "viewLigandOrderVisibility";
    }

    public boolean isAtomSymbolsVisible() {
        return painterCommon.isAtomSymbolsVisible();
    }

    public void setAtomSymbolsVisible(boolean b) {
        setFlag(ATOM_SYMBOLS_VISIBLE, b);
    }

    public void doSetAtomSymbolsVisible(boolean b) {
        setAtomSymbolsVisible(b);
    }

    public boolean isAtomMappingVisible() {
        return painterCommon.isAtomMappingVisible();
    }

    public void setAtomMappingVisible(boolean b) {
        painterCommon.setAtomMappingVisible(b);
        repaintMols();
    }

    public void doSetAtomMappingVisible(boolean b) {
        setAtomMappingVisible(b);
    }

    public void doSetAtomPropertiesVisible(boolean b) {
        painterCommon.setAtomPropertiesVisible(b);
        repaintMols();
    }

    public void doSetAbsLabelVisible(boolean b) {
        painterCommon.setAbsLabelVisible(b);
        repaintMols();
    }

    public boolean isBondLengthVisible() {
        return painterCommon.isBondLengthVisible();
    }

    public void setBondLengthVisible(boolean b) {
        painterCommon.setBondLengthVisible(b);
        repaintMols();
    }

    public void doSetBondLengthVisible(boolean b) {
        setBondLengthVisible(b);
    }

    public boolean isEzVisible() {
        return (getDispopts() & EZ_LABELS_VISIBLE) != 0;
    }

    public void setEzVisible(boolean b) {
        setFlag(EZ_LABELS_VISIBLE, b);
    }

    public void doSetEzVisible(boolean b) {
        setEzVisible(b);
    }

    public boolean isMPVisible() {
        return painterCommon.isMPVisible();
    }

    public void setMPVisible(boolean b) {
        painterCommon.setMPVisible(b);
        repaintMols();
    }

    public void doSetMPVisible(boolean b) {
        setMPVisible(b);
    }

    public boolean isGrinvVisible() {
        return painterCommon.isGrinvVisible();
    }

    public void setGrinvVisible(boolean b) {
        painterCommon.setGrinvVisible(b);
        repaintMols();
    }

    public boolean isRgroupsVisible() {
        return painterCommon.isRgDefinitionVisible();
    }

    public void setRgroupsVisible(boolean b) {
        painterCommon.setRgDefinitionVisible(b);
        repaintMols();
    }

    public void doSetRgroupsVisible(boolean b) {
        setRgroupsVisible(b);
    }

    protected boolean getDefaultRgroupVisibility() {
        return true;
    }

    public void setRLogicVisible(boolean b) {
        painterCommon.setRLogicVisible(b);
        repaintMols();
    }

    public boolean isSGroupAttachmentVisible() {
        return painterCommon.areAttachmentPointsVisible();
    }

    public void setSGroupAttachmentVisible(boolean b) {
        painterCommon.setAttachmentPointsVisible(b);
        repaintMols();
    }

    public boolean isSetColoringEnabled() {
        return painterCommon.isSetColoringEnabled();
    }

    public void setSetColoringEnabled(boolean b) {
        painterCommon.setSetColoringEnabled(b);
        repaintMols();
    }

    public void doSetSetColoringEnabled(boolean b) {
        setSetColoringEnabled(b);
    }

    public boolean isSgroupDataFormatted() {
        return painterCommon.isSgroupDataFormatted();
    }

    public void setSgroupDataFormatted(boolean b) {
        painterCommon.setSgroupDataFormatted(b);
        repaintMols();
    }

    public boolean getLonePairsVisible() {
        return painterCommon.areLonePairsVisible();
    }

    public void setLonePairsVisible(boolean v) {
        painterCommon.setLonePairsVisible(v);
        repaintMols();
    }

    public void setLonePairsAutoCalc(boolean v) {
        painterCommon.setLonePairsAutoCalc(v);
        repaintMols();
    }

    public void doSetLonePairsAutoCalc(boolean b) {
        setLonePairsAutoCalc(b);
        userSettings.setLonePairAutoCalc(b);
    }

    public void setAminoAcidBondColoring(boolean b) {
        painterCommon.setAminoAcidBondColoringEnabled(b);
        repaintMols();
    }

    public void setValenceErrorVisible(boolean v) {
        painterCommon.setValenceErrorVisible(v);
        repaintMols();
    }

    public void setValenceErrorVisibleInView(boolean v) {
        userSettings.setValenceErrorVisibleInView(v);
    }

    public void setValencePropertyVisible(boolean v) {
        painterCommon.setValencePropertyVisible(v);
        userSettings.setValencePropertyVisible(v);
        repaintMols();
    }

    public void setLigandErrorVisible(boolean v) {
        painterCommon.setLigandErrorVisible(v);
        userSettings.setLigandErrorVisible(v);
        repaintMols();
    }

    /**
     * @param type "off", "1-letter" or "3-letter"
     */
    public void setPeptideDisplayType(String type) {
        painterCommon.setPeptideDisplaySettings(type);
        userSettings.setPeptideDisplayType(type);
        repaintMols();
    }

    public boolean isAutomaticReactionEnabled() {
        return userSettings.isAutomaticReactionEnabled();
    }

    public void setAutomaticReactionEnabled(boolean b) {
        userSettings.setAutomaticReactionEnabled(b);
    }

    public void setBondDraggedAlong(boolean v) {
        userSettings.setBondDraggedAlong(v);
    }

    public double getBallRadius() {
        return painterCommon.getBallRadius();
    }

    public void setBallRadius(double r) {
        painterCommon.setBallRadius(r);
        repaintMols();
    }

    public double getBoldBondWidth() {
        return painterCommon.getBoldBondWidth();
    }

    public void setBoldBondWidth(double w) {
        painterCommon.setBoldBondWidth(w);
        repaintMols();
    }

    public double getBondLength() {
        return painterCommon.getBondLength();
    }

    public void setBondLength(double l) {
        painterCommon.setBondLength(l);
        repaintMols();
    }

    public void setBondSpacing(double w) {
        painterCommon.setBondSpacing(w);
        repaintMols();
    }

    /**
     * @return the bond spacing of the user settings in the unit of the bond length
     */
    public double getBondSpacingInCCLengthUnit() {
        return userSettings.getBondSpacing();
    }

    public void setAtomsize(double l) {
        userSettings.setAtomSize(l);
        repaintMols();
    }

    public void setAtomFont(Font f) {
        userSettings.setAtomFont(f);
        repaintMols();
    }

    public double getMarginSize() {
        return painterCommon.getMarginSize();
    }

    public void setMarginSize(double m) {
        painterCommon.setMarginSize(m);
        repaintMols();
    }

    public void setWireThickness(double w) {
        painterCommon.setWireThickness(w);
        repaintMols();
    }

    public void setStickThickness(double w) {
        painterCommon.setStickThickness(w);
        repaintMols();
    }

    public void setFogFactor(int f) {
        userSettings.setFogFactor(f);
        repaintMols();
    }

    public long getInvisibleSets() {
        return invisibleSets;
    }

    public void setInvisibleSets(long v) {
        invisibleSets = v;
        repaintMols();
    }

    public Color getAtomSetColor(int i) {
        MDocument d = getDocument(0);
        return d != null ? d.getAtomSetColor(i) : null;
    }

    public void setAtomSetColor(int i, Color color) {
        for (int c = 0; c < getMolCount(); c++) {
            MDocument d = getDocument(c);
            if (d != null) {
                d.setAtomSetRGB(i, color.getRGB());
            }
        }
        repaintMols();
    }

    public void setBondSetColor(int i, Color color) {
        for (int c = 0; c < getMolCount(); c++) {
            MDocument d = getDocument(c);
            if (d != null) {
                d.setBondSetRGB(i, color.getRGB());
            }
        }
        repaintMols();
    }

    public Color getMolbg() {
        return molbg != null ? molbg : getBackground();
    }

    public void setMolbg(Color c) {
        Color old = molbg;
        molbg = c;
        changeListeners.firePropertyChange("molbg", old, c);
        repaintMols();
    }

    public void doBg(Color c) {
        setMolbg(c);
    }

    /**
     * Asks the user for the molecule background color.
     */
    public void doChoosebg() {
        Color c = javax.swing.JColorChooser.showDialog(this, getProgName(), getMolbg());
        if (c != null) {
            doBg(c);
        }
    }

    public String getNavmode() {
        return navmode;
    }

    public void setNavmode(String s) {
        navmode = s;
    }

    public void doSetNavmode(String s) {
        setNavmode(s);
    }

    public int getCleanDim() {
        return cleanDim;
    }

    public void setCleanDim(int dim) {
        cleanDim = dim;
    }

    public String getClean2dOpts() {
        return clean2dOpts;
    }

    public void setClean2dOpts(String s) {
        clean2dOpts = s;
    }

    public void doSetClean2dOpts(String s) {
        setClean2dOpts(s);
        userSettings.setClean2dOpts(s);
    }

    public String getClean3dOpts() {
        return clean3dOpts;
    }

    public void setClean3dOpts(String s) {
        clean3dOpts = s;
    }

    public boolean getAutoScale() {
        return autoScale;
    }

    public void setAutoScale(boolean b) {
        autoScale = b;
    }

    public int getDebug() {
        return debug;
    }

    public void setDebug(int d) {
        debug = d;
    }

    public boolean isAbbrevGroupLoadingEnabled() {
        return abbrevGroupLoadingEnabled;
    }

    public void setAbbrevGroupLoadingEnabled(boolean b) {
        abbrevGroupLoadingEnabled = b;
    }

    public boolean arePopupMenusEnabled() {
        return popupMenusEnabled;
    }

    public void setPopupMenusEnabled(boolean b) {
        popupMenusEnabled = b;
    }

    public boolean isPrintEnabled() {
        return printEnabled;
    }

    public void setPrintEnabled(boolean b) {
        printEnabled = b;
    }

    public boolean isSaveIniEnabled() {
        return saveIniEnabled;
    }

    public void setSaveIniEnabled(boolean b) {
        saveIniEnabled = b;
    }

    public boolean getSaveGlobalGUIProperties() {
        return saveGlobalGUIProperties;
    }

    public void setSaveGlobalGUIProperties(boolean b) {
        saveGlobalGUIProperties = b;
    }

    public MPropertyContainer getGlobalGUIProperties() {
        return globalGUIProperties;
    }

    public void setGlobalGUIProperties(MPropertyContainer gp) {
        globalGUIProperties = gp;
    }

    public Font getFieldFont(String field) {
        return fieldFonts.get(field);
    }

    public void setFieldFont(String field, Font f) {
        fieldFonts.put(field, f);
    }

    // ------------------------------------------------------------------ user setting defaults of
    // the sketcher and the viewer

    /**
     * The defaults below are the viewer's settings; the sketcher reads its own. A null default
     * leaves the display option as it is.
     *
     * @return the default molecule background for the current dimension, or null
     */
    public Color getDefaultMolbg() {
        return getCleanDim() == 3 ? userSettings.getViewMolbg3d() : userSettings.getViewMolbg2d();
    }

    public void setDefaultMolbg(Color c) {
        if (getCleanDim() == 3) {
            setViewMolbg3d(c);
        } else {
            setViewMolbg2d(c);
        }
    }

    protected String getDefaultColorSchemePropertyName() {
        return "viewColorScheme";
    }

    public String getDefaultColorScheme() {
        return userSettings.getProperty(getDefaultColorSchemePropertyName());
    }

    public void setDefaultColorScheme(String c) {
        setViewColorScheme(c);
    }

    protected String getDefaultImplicitHPropertyName() {
        return "viewImplicitH";
    }

    public String getDefaultImplicitH() {
        return userSettings.getProperty(getDefaultImplicitHPropertyName());
    }

    public void setDefaultImplicitH(String s) {
        setViewImplicitH(s);
    }

    public String getDefaultRenderingPropertyName() {
        return getCleanDim() == 3 ? "viewRendering3d" : "viewRendering2d";
    }

    public String getDefaultRendering() {
        return userSettings.getProperty(getDefaultRenderingPropertyName());
    }

    public void setDefaultRendering(String s) {
        if (getCleanDim() == 3) {
            setViewRendering3d(s);
        } else {
            setViewRendering2d(s);
        }
    }

    public void setDefaultNavmode(String s) {
        if (getCleanDim() == 3) {
            setViewNavmode3d(s);
        } else {
            setViewNavmode2d(s);
        }
    }

    public String getDefaultAnyBondPropertyName() {
        return "viewAnyBond";
    }

    public String getDefaultAnyBond() {
        return userSettings.getProperty(getDefaultAnyBondPropertyName());
    }

    /**
     * @return true if the valences of the atoms are checked
     */
    public boolean isValenceCheckEnabled() {
        return true;
    }

    /**
     * Recomputes the bounds of the shown structures. The painters of the base panel's cells
     * compute their bounds when they paint, so nothing is kept here.
     */
    public void updateBounds() {
    }

    public void setSketchColorScheme(String s) {
        userSettings.setSketchColorScheme(s);
    }

    public void setSketchImplicitH(String s) {
        userSettings.setSketchImplicitH(s);
    }

    public void setSketchAnyBond(String s) {
        userSettings.setSketchAnyBond(s);
    }

    public void setSketchMolbg2d(Color c) {
        userSettings.setSketchMolbg2d(c);
    }

    public void setSketchMolbg3d(Color c) {
        userSettings.setSketchMolbg3d(c);
    }

    public void setSketchRendering2d(String s) {
        userSettings.setSketchRendering2d(s);
    }

    public void setSketchRendering3d(String s) {
        userSettings.setSketchRendering3d(s);
    }

    public void setViewColorScheme(String s) {
        userSettings.setViewColorScheme(s);
    }

    public void setViewImplicitH(String s) {
        userSettings.setViewImplicitH(s);
    }

    public void setViewAnyBond(String s) {
        userSettings.setViewAnyBond(s);
    }

    public void setViewMolbg2d(Color c) {
        userSettings.setViewMolbg2d(c);
    }

    public void setViewMolbg3d(Color c) {
        userSettings.setViewMolbg3d(c);
    }

    public void setViewRendering2d(String s) {
        userSettings.setViewRendering2d(s);
    }

    public void setViewRendering3d(String s) {
        userSettings.setViewRendering3d(s);
    }

    public void setViewNavmode2d(String s) {
        userSettings.setViewNavmode2d(s);
    }

    public void setViewNavmode3d(String s) {
        userSettings.setViewNavmode3d(s);
    }

    // ------------------------------------------------------------------ structure operations of
    // the menus, done by the subclasses

    public abstract void doSource();

    public abstract void doCopySMILES();

    public abstract void doCopyAs();

    public abstract void doCopyAsOLEDirect();

    public abstract void doPaste();

    public abstract void doRegenBonds();

    public abstract void doClean(int dim);

    public abstract void doClean2dWedgeBonds();

    public abstract void doResetView();

    /**
     * Adds (true) or removes (false) the explicit hydrogens of every molecule.
     */
    public void doHydrogenize(boolean add) {
        for (int i = 0; i < getMolCount(); i++) {
            Molecule m = getMolecule(i);
            if (m != null) {
                if (add) {
                    Hydrogenize.convertImplicitHToExplicit(m);
                } else {
                    Hydrogenize.convertExplicitHToImplicit(m);
                }
            }
        }
        repaintMols();
    }

    /**
     * @return the add-ons found in the add-on directories, read on first use
     */
    public Collection<MarvinAddon> getRegisteredAddons() {
        if (addonRegistry == null) {
            addonRegistry = new DefaultAddonRegistry(experimentalEnabled);
        }
        return addonRegistry.getAddons();
    }

    /**
     * Adds a help menu to a menu bar or other container.
     *
     * @param m the container
     * @param popup true if the menu is part of a popup menu
     * @param target the object the menu works on, or null
     * @return the help menu
     */
    public JMenu addHelpMenu(Container m, boolean popup, Object target) {
        JMenu menu = new JMenu(text(GRESOURCES, "help", "Help"));
        makeHelpMenu(menu, popup, target);
        m.add(menu);
        return menu;
    }

    /**
     * Fills the help menu.
     *
     * @param menu the menu
     * @param popup true if the menu is part of a popup menu
     * @param target the object the menu works on, or null
     */
    public abstract void makeHelpMenu(Container menu, boolean popup, Object target);

    /**
     * Opens the preferences of the program.
     */
    public void doPreferences() {
        new Preferences(this).show();
    }
}
