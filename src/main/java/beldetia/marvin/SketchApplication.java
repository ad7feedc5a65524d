/*
 * Starts the desktop sketch editor. main reads the command line into static fields and makes sure
 * the per-user dot directory exists. It then builds and loads one window per named file, URL or
 * standard-input marker, each on the Swing event thread. Every window lives in the shared static
 * sketchWindows vector, which opening, macOS file-open events and closing all read and update.
 * Closing the last window ends the JVM, after writing the serialized pane state when that was
 * requested. In OLE mode, closing prints the molecule and an image path between marker strings on
 * standard output.
 */
package beldetia.marvin;

import beldetia.calculations.clean.Cleaner;
import beldetia.common.util.BasicEnvironment;
import beldetia.common.util.DotfileUtil;
import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.license.LicenseHandler;
import beldetia.marvin.beans.MSketch;
import beldetia.marvin.beans.MSketchPane;
import beldetia.marvin.beans.MarvinPane;
import beldetia.marvin.beans.splash.SplashScreen;
import beldetia.marvin.beans.splash.SplashUtils;
import beldetia.marvin.common.UserSettings;
import beldetia.marvin.common.swing.MenuBarChangeListener;
import beldetia.marvin.common.swing.action.help.CommonAboutAction;
import beldetia.marvin.common.swing.modules.ExceptionFrame;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.PreferencesAction;
import beldetia.marvin.util.Environment;
import beldetia.marvin.util.SwingUtil;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import com.beldetia.version.VersionInfo;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Taskbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance is one top-level frame that hosts an MSketchPane; it reacts to the pane's "close"
 * action command and its "file" property change.
 */
public class SketchApplication extends AbstractApplication
implements ActionListener, PropertyChangeListener {

    /**
     * Lays out, sizes, centers and shows a frame, then removes the splash screen.
     * bootSketchApplication runs it directly because it is already on the event thread; new
     * windows queue it with invokeLater.
     */
    private static class ShowWindow implements Runnable {
        private final JFrame win;
        private final Dimension userDim;

        ShowWindow(JFrame w, Dimension size) {
            this.win = w;
            this.userDim = size;
        }

        @Override
        public void run() {
            // pack comes first so the frame has a layout before FrameSizer applies the stored
            // size, and centering comes after sizing so it uses the final size.
            win.pack();
            FrameSizer.setSize(win, userDim);
            win.getSize();
            SplashUtils.center(win);
            // The splash is removed just before the window appears; main0 calls disposeSplash
            // again later, so repeated calls are expected here.
            SplashScreen.disposeSplash();
            win.setVisible(true);
        }
    }

    private static final Logger LOG = LoggerFactory.getLogger(SketchApplication.class);

    private static final long serialVersionUID = 1;

    private static final ResourceBundle RESOURCES;
    /**
     * Every constructed window appends itself and close removes it, so the order is creation order
     * and the last element is the newest window. It stays null until main assigns it, and the
     * constructor needs it.
     */
    private static Vector<SketchApplication> sketchWindows;


    /**
     * These markers frame the molecule text that close prints to standard output in OLE mode; the
     * image-path markers below frame the temp file path the same way.
     */
    private static final String BEGIN_DATA = "<BEGIN_MARVIN_OLE_DATA>";
    private static final String END_DATA = "<END_MARVIN_OLE_DATA>";

    private static final String BEGIN_IMAGE_PATH = "<BEGIN_MARVIN_OLE_IMAGE_PATH>";
    private static final String END_IMAGE_PATH = "<END_MARVIN_OLE_IMAGE_PATH>";

    private static boolean isOleMode = false;
    /**
     * Counts how many times --debug was given; the pane gets this level only when it is above
     * zero.
     */
    private static int debug = 0;

    private static boolean devel;
    private static String inputSerName = null;
    private static String outputSerName = null;
    private static String stdinOpts = null;
    private static String imageImportServiceURL = null;
    /**
     * Holds a file from a macOS open-file event that arrived while no window existed; main0 adds
     * it to the list of things to open and clears it.
     */
    private static String fileWaittingForDisplay = null;

    private static Thread.UncaughtExceptionHandler handler;

    public static void main(final String[] args) {
        // The software information is set only when nothing set it before.
        if (!LicenseHandler.getInstance().isSoftwareInformationSet()) {
            LicenseHandler.getInstance().setSoftwareInformation("Beldetia", "MarvinSketch");
        }
        MarvinLookAndFeel.setupFlatLaf();
        sketchWindows = new Vector<>();

        for (String arg : args) {
            // Help is checked before the handler and splash are set up, so -h prints usage and
            // returns at once.
            if (arg.equals("-h") || arg.equals("--help")) {
                printHelp();
                return;
            }
        }

        // The same handler becomes the default for all threads and goes to main0, which also
        // reports event-thread failures from invokeAndWait to it.
        handler = createHandler(SketchApplication.class, args);
        Thread.setDefaultUncaughtExceptionHandler(handler);

        main0(args, handler);
    }

    /**
     * Closes windows starting from the oldest and stops at the first one whose user cancels,
     * leaving the rest open. Closing the last window exits the JVM from inside close, so a full
     * pass never returns here.
     */
    private static void closeAll() {
        while (sketchWindows.size() > 0) {
            SketchApplication w = sketchWindows.get(0);
            if (!w.close()) {
                return;
            }
            sketchWindows.remove(w);
        }
    }


    private static String getProductTitle() {
        return "MarvinSketch " + VersionInfo.getDisplayVersion();
    }

    /**
     * parseCommandLine returns null only for --help, in which case nothing opens. Otherwise each
     * entry gets its own window, built and booted inside invokeAndWait so windows open one at a
     * time. For example, "a.mol b.mol" opens two windows that share one UserSettings object.
     */
    private static void main0(final String [] args, final Thread.UncaughtExceptionHandler handler) {
        SplashScreen.splash(SplashUtils.Product.MarvinSketch);

        ensureDotDir();

        Vector<String> molstrs = parseCommandLine(args);
        if (molstrs != null) {
            //This fileWaittingForDisplay is a field of the Application not the given Sketch window
            if (fileWaittingForDisplay != null) {
                molstrs.addElement(fileWaittingForDisplay);
                fileWaittingForDisplay = null;
            }

            // With no file arguments, a single empty string still opens one blank window.
            if (molstrs.isEmpty()) {
                molstrs.addElement("");
            }
            UserSettings settings = new UserSettings();
            for (String molstr : molstrs) {
                // The URL goes into the shared settings object, so every window built in this loop
                // sees the same value.
                if (imageImportServiceURL != null) {
                    settings.setImageImportServiceURL(imageImportServiceURL);
                }
                try {
                    SwingUtilities.invokeAndWait(() -> {
                        SketchApplication app = new SketchApplication(inputSerName, settings, devel);
                        app.bootSketchApplication(debug, outputSerName, stdinOpts, molstr);
                    });
                } catch (InvocationTargetException | InterruptedException e) {
                    // An exception thrown in the constructor or in boot reaches here wrapped in
                    // InvocationTargetException, and its cause is passed to the handler.
                    handler.uncaughtException(Thread.currentThread(), e.getCause());
                }
            }
            SplashScreen.disposeSplash();
        }
    }

    /**
     * Method to create Beldetia's home directory.
     */
    private static void ensureDotDir(){
        File dotDir = DotfileUtil.getDotDir();
        // A null directory is fatal; showFatalErrorMessageAndClose exits the JVM, so the
        // dereference below is never reached with null.
        if (dotDir == null) {
            showFatalErrorMessageAndClose(
                    "Fatal error: the reference to Beldetia home directory is null.",
                    null);
        }
        String errorMsg = "Error while initializing Beldetia home directory: "
                + dotDir.getAbsolutePath() + "\n";

        try {
            createDotDir(dotDir.getAbsolutePath());
        } catch (IOException e) {
            errorMsg += "Creation of Beldetia home directory failed with the following message:\n"
                    + e.getMessage();

            showFatalErrorMessageAndClose(errorMsg, e);
        }
    }

    /**
     * For a missing path, ancestors are created first, from the topmost missing one down, and then
     * the directory itself. The first existing ancestor must be a readable and writable directory,
     * which createDirectory then needs. Example: with /home/u present and /home/u/.d missing, the
     * recursion checks /home/u and then creates .d.
     */
    private static void createDotDir(String path) throws IOException {
        Path absolutePath = Paths.get(path).toAbsolutePath();
        if (java.nio.file.Files.exists(absolutePath)) {
            if (!java.nio.file.Files.isDirectory(absolutePath)) {
                throw new IOException(absolutePath + " already exists but it is not a directory.");
            }
            if (!java.nio.file.Files.isReadable(absolutePath)) {
                throw new IOException(absolutePath +
                        " is not readable.\n" +
                        "Probably the current user does not have reading permission to the directory.");
            }
            if (!java.nio.file.Files.isWritable(absolutePath)) {
                throw new IOException(absolutePath +
                        " is not writable.\n" +
                        "Probably the current user does not have writing permission to the directory.");
            }
        } else { //Create needed directories
            Path parent = absolutePath.getParent();
            if (parent != null) {
                try {
                    createDotDir(parent.toString());
                } catch (IOException e) {
                    throw e;
                }
            }
            try {
                java.nio.file.Files.createDirectory(absolutePath);
            } catch (IOException e) {
                throw new IOException(absolutePath + "Could not be created");
            }
        }
    }

    /**
     * Shows the message in an exception frame, prints any stack trace, removes the splash and
     * exits with status 1, so it never returns normally.
     */
    private static void showFatalErrorMessageAndClose(String message, Throwable e) {
        ExceptionFrame d = new ExceptionFrame(message, "", e, false, null);
        d.plainShow();
        if (e != null) {
            e.printStackTrace();
        }
        SplashScreen.disposeSplash();
        System.exit(1);
    }

    private static void openFile(String filename) {
        // With exactly one window whose molecule is empty, the file loads into that window. With
        // no window yet, it is parked for main0. In any other case, a new window opens.
        if (sketchWindows.size() == 1) {
            SketchApplication w = sketchWindows.get(0);
            if (w.sketchPane.getMol().isEmpty()) {
                w.sketchPane.setMol(filename);
            } else {
                openFileInNewWindow(filename);
            }
        } else if (sketchWindows.isEmpty()) {
            fileWaittingForDisplay = filename;
        } else {
            openFileInNewWindow(filename);
        }

    }

    private static void openFileInNewWindow(String filename) {
        // Copies the settings and experimental flag from the newest window, so sketchWindows must
        // not be empty. The frame is shown later through invokeLater, while the molecule is set
        // right away.
        int x = sketchWindows.size() - 1;
        SketchApplication pw = sketchWindows.get(x);
        SketchApplication w = new SketchApplication(null, pw.sketchPane.getUserSettings(),
                pw.sketchPane.isExperimentalEnabled());
        SwingUtilities.invokeLater(new ShowWindow(w,
                pw.sketchPane.getUserSettings().getLastSketchFrameSize()));
        w.sketchPane.setMol(new File(filename), null);
    }


    /**
     * Parses command line parameters. Vector of molecules strings is returned
     * so file opening could be done inside java.awt.EventQueue.
     */
    private static Vector<String> parseCommandLine(final String [] args) {
        // Options starting with "--" set static fields, and "-" means standard input. "-(opts)" or
        // "-{opts}" also means standard input, with the text inside the brackets as import
        // options. Any other "-x" prints one warning per character, and everything else is passed
        // on as a file, URL or molecule string.
        Vector<String> molstrs = new Vector<>();
        for (String arg : args) {
            if (arg.startsWith("--")) {
                if (arg.equals("--help")) {
                    printHelp();
                    return null;
                } else if (arg.equals("--debug")) {
                    debug++;
                } else if (arg.equals("--serialize")) {
                    outputSerName = "MarvinSketch.ser";
                } else if (arg.equals("--deserialize")) {
                    inputSerName = "MarvinSketch.ser";
                } else if (arg.equals("--devel")) {
                    devel = true;
                } else if (arg.equals("--olemode")) {
                    isOleMode = true;
                } else if (arg.startsWith("--imageImportServiceURL=")) {
                    String url = arg.trim().substring(24);
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://" + url;
                    }
                    if (!(url.trim().equals("http://"))) {
                        imageImportServiceURL = url;
                    }
                } else {
                    System.err
                    .println("WARNING: Unknown option " + arg);
                }
            } else if (arg.equals("-")) {
                molstrs.addElement("-");
            } else if ((arg.startsWith("-(") && arg.endsWith(")")) ||
                    (arg.startsWith("-{") && arg.endsWith("}"))) {
                molstrs.addElement("-");
                // Example: "-(mrv)" adds a standard-input entry and sets stdinOpts to "mrv"; if
                // several such arguments are given, only the last one's options are kept.
                stdinOpts = arg.substring(2, arg.length()-1);
            } else if (arg.startsWith("-")) {
                for (int j = 1; j < arg.length(); j++) {
                    System.err.println("WARNING: Unknown option -" + arg.charAt(j));
                }
            } else {
                molstrs.addElement(arg);
            }
        }
        return molstrs;
    }


    private static void printHelp() {
        String strhelp =
                "MarvinSketch " +  MarvinPane.VERSION +
                ", (C) 2000-" + VersionInfo.getBuildYear() + " Beldetia Ltd.\n" +
                "Licenses of additionally used third-party programs can be found in the EULA.\n" +
                "Online version: https://beldetia.com/eula\n" +
                "Usage: msketch [options] [files or URLs...]\n" +
                "Options:\n" +
                "-h  --help     this help message\n" +
                "-              import a structure from standard input\n" +
                "--debug        debug mode\n" +
                "--serialize    write state into the file MarvinSketch.ser at exit\n" +
                "--deserialize  read state from the file MarvinSketch.ser at start\n" +
                "--imageImportServiceURL=[URL]        specifies the URL of an image import service for the Sketcher to use.";
        System.out.println(strhelp);

    }


    /**
     * Opens another window that shares this window's user settings and experimental flag, sized to
     * the last stored frame size.
     */
    private final Action newWindowAction = new AbstractAction() {
        private static final long serialVersionUID = 1;
        @Override
        public void actionPerformed(ActionEvent ev) {
            SketchApplication w = new SketchApplication(null,
                    sketchPane.getUserSettings(), sketchPane.isExperimentalEnabled());
            SwingUtilities.invokeLater(new ShowWindow(w, sketchPane.getUserSettings().getLastSketchFrameSize()));
        }
    };

    /**
     * The first loop asks every window, newest first, whether exit is canceled, and any single
     * refusal aborts the whole exit before anything closes. Closing the last window calls
     * System.exit inside close.
     */
    private final Action exitAction = new AbstractAction() {
        private static final long serialVersionUID = 1;
        @Override
        public void actionPerformed(ActionEvent ev) {
            for (int i = sketchWindows.size() - 1; i >= 0; i--) {
                SketchApplication w = sketchWindows
                        .elementAt(i);
                if (w.sketchPane.isExitCanceled()) {
                    return;
                }
            }
            // Windows are closed from the last to the first because close() removes each one from
            // sketchWindows. They were all asked above, so they are not asked again.
            for (int i = sketchWindows.size() - 1; i >= 0; i--) {
                SketchApplication w = sketchWindows
                        .elementAt(i);
                w.close(false);
            }
        }
    };

    /**
     * Either deserialized from a file or newly built in the constructor; the frame uses it as its
     * content pane.
     */
    private final MSketchPane sketchPane;
    /**
     * Set in bootSketchApplication; only the window that closes last writes state to this file.
     */
    private String outSerName;

    private static final String USE_SCREEN_MENU_BAR_KEY =
            "apple.laf.useScreenMenuBar";
    static {
        // The macOS screen menu bar property is set when the class loads, before any frame exists;
        // a missing resource bundle ends the process with status 1.
        System.setProperty(USE_SCREEN_MENU_BAR_KEY, "true");

        ResourceBundle rc = null;
        try {
            rc = MarvinPane.getResourceBundle(
                    SketchApplication.class.getName());
        } catch (MissingResourceException ex) {
            System.err.println("Sketch.properties not found");
            System.exit(1);
        }
        RESOURCES = rc;
        fileWaittingForDisplay = null;
    }


    /**
     * If <code>inSerName</code> is not <code>null</code> then sketch pane
     * will be loaded from file (previously serialized state)
     */
    private SketchApplication(String inSerName, UserSettings settings, boolean devel) {
        // The frame is created on the default configuration of the active screen device.
        super(SplashUtils.getActiveScreenDevice().getDefaultConfiguration());

        initActions();
        // The window registers itself before its pane exists, so sketchWindows already counts it
        // while construction continues.
        sketchWindows.addElement(this);
        setTitle(getProductTitle());
        // The frame does not close by itself; windowClosing routes to close, which can cancel.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(this);

        if (inSerName != null) {
            // loadBeanState already moved the stored menu bar onto this frame; a null result ends
            // the process with status 1.
            sketchPane = loadBeanState(inSerName);
            if (sketchPane == null) {
                System.exit(1);
            }
        } else {
            Environment.setSkinEnabled(true);
            sketchPane = new MSketchPane(settings);
            sketchPane.setExperimentalEnabled(devel);
            // OLE mode turns off the exit confirmation and disables saving the ini settings.
            if (isOleMode) {
                sketchPane.setConfirmExit(false);
            }
            sketchPane.setSaveIniEnabled(!isOleMode);
        }
        setContentPane(sketchPane);
        sketchPane.addActionListener(this);
        sketchPane.addPropertyChangeListener(this);

        //if there is no previous state then we will create our own menu bar
        //instead of MSketchPane's menu bar
        if (inSerName == null) {
            // The pane's menu bar is customized and then moved onto the frame, and the pane's own
            // reference is cleared so the bar is held by the frame instead.
            JMenuBar menubar = sketchPane.getJMenuBar();
            customizeMenuBar(menubar);
            sketchPane.setJMenuBar(null);
            setJMenuBar(menubar);
        }

        // Whenever the pane builds a new menu bar, it is customized again, so the new-window and
        // exit entries stay in it.
        sketchPane.addMenuBarChangeListener(new MenuBarChangeListener() {
            @Override
            public void menuBarChanged(JMenuBar menubar) {
                customizeMenuBar(menubar);
                setJMenuBar(menubar);
                validate();
            }
        });

        // Set the icon of the JFrame acquiring the IconImage
        URL u = getClass().getResource("/com/beldetia/icons/products/marvinsketch64.png");
        Image img = new ImageIcon(u).getImage();
        setIconImage(img);
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        String cmd = ev.getActionCommand();
        // Only the "close" command is handled; a null command and all other commands are ignored.
        if (cmd != null && cmd.equals("close")) {
            close();
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent ev) {
        String name = ev.getPropertyName();
        // On a "file" change, the title shows the file name before the product title, except in
        // OLE mode or when the file is null.
        if (name.equals("file")) {
            File f = (File) ev.getNewValue();
            if (f != null) {
                if (!isOleMode) {
                    setTitle(f.getName() + " - " + getProductTitle());
                } else {
                    setTitle(getProductTitle());
                }
            } else {
                setTitle(getProductTitle());
            }
        }
    }

    private void bootSketchApplication(int debug, String outSerName, String stdinOpts, String molstr) {
        if (BasicEnvironment.isMacOs()) {
            setupOSXSpecifics();
        }

        // The window is shown before anything loads, so the hourglass and error dialogs appear
        // over a visible frame.
        if (debug > 0) {
            sketchPane.setDebug(debug);
        }
        this.outSerName = outSerName;
        new ShowWindow(this, sketchPane.getUserSettings().getLastSketchFrameSize()).run();

        boolean isdir = false;
        // "-" reads the first document from standard input using stdinOpts, and a primary molecule
        // with fewer than 2 dimensions is cleaned into 2D coordinates.
        if (molstr.equals("-")) {
            MolImporter mi = null;
            try {
                sketchPane.beginHourglass();
                mi = new MolImporter(System.in, stdinOpts);
                Molecule m = new RgMolecule();
                MDocument doc = mi.nextDoc();
                m = doc.getPrimaryMolecule();
                if (m.getDim() < 2) {
                    Cleaner.clean(m, 2, null);
                }
                sketchPane.setDocument(doc);
            } catch (IOException ioe) {
                sketchPane.showErrorDialog("Read error on the standard input:\n"
                        + ioe.getMessage(), ioe);
            } finally {
                if (mi != null) {
                    try {
                        mi.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                sketchPane.endHourglass();
            }
        } else if (molstr.length() != 0) {
            // A directory becomes the pane's directory, and the file-open dialog is shown
            // afterwards. An existing file is loaded from disk, and any other non-empty string
            // goes to setMol as it is. An empty string leaves the window blank.
            File f = new File(molstr);
            if (f.isDirectory()) {
                isdir = true;
                sketchPane.setDirectory(f);
            } else if (f.isFile()) {
                sketchPane.setMol(f, null);
            } else {
                sketchPane.setMol(molstr);
            }
        }
        if (isdir) {
            sketchPane.showFileOpenDialog();
        }
        if (sketchPane.getUserSettings().isStartupSelectorShown()) {
            sketchPane.showStartupSelector();
        }
    }

    private boolean close() {
        return close(true);
    }

    /**
     * ask is false only when the caller has already asked the pane, as exitAction does. Returns
     * false when the user cancels and true after closing. When this is the last window, the JVM
     * exits and the method never returns.
     */
    private boolean close(boolean ask) {
        if (ask && sketchPane.isExitCanceled()) {
            return false;
        }

        if (isOleMode) {
            if (sketchPane.isLoadedMolModified()) {
                // When the user confirms, the molecule is printed in mrv format between the data
                // markers, followed by the path of an EMF image between the path markers. An image
                // failure prints a message but closing continues.
                int r = JOptionPane.showConfirmDialog(this,
                        "Would you like to update the Marvin OLE object?",
                        "Update Marvin OLE", JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
                if (r == JOptionPane.YES_OPTION) {

                    System.out.print(BEGIN_DATA
                            + sketchPane.getMol("mrv") + END_DATA);
                    try {
                        File tempfile = createImageTempFile();

                        System.out.print(BEGIN_IMAGE_PATH
                                + tempfile.getCanonicalPath()
                                + END_IMAGE_PATH);
                    } catch (Exception e) {
                        System.err.println("Cannot create temporary file");
                    }
                }
            }
        }

        sketchPane.exit();

        setVisible(false);
        dispose();
        sketchWindows.remove(this);

        if (sketchWindows.isEmpty()) {
            boolean success = true;
            if (outSerName != null) {
                // The listeners are removed before saving, so the pane is written without this
                // frame registered on it; a failed save makes the exit status 1.
                sketchPane.removeActionListener(this);
                sketchPane.removePropertyChangeListener(this);
                success = saveBeanState(outSerName);
            }
            System.exit(success ? 0 : 1);
        }

        return true;
    }

    private File createImageTempFile() throws IOException {
        // Writes the current molecule, exported as mrv text and imported again, in EMF format to a
        // new temp file whose path the caller prints.
        File tempfile = File.createTempFile("ole", "emf");
        FileOutputStream outputStream = new FileOutputStream(tempfile);
        MolExporter exporter = new MolExporter(outputStream, "emf");
        exporter.write(MolImporter.importMol(sketchPane.getMol("mrv")));
        exporter.close();
        outputStream.close();
        return tempfile;
    }

    private void customizeMenuBar(JMenuBar menubar) {
        // A missing or empty menu bar is left as it is; otherwise the first menu is treated as the
        // file menu.
        if (menubar == null || menubar.getMenuCount() == 0) {
            return;
        }
        JMenu filemenu = menubar.getMenu(0);
        filemenu.setSelected(true);
        filemenu.setSelected(false);
        boolean hasExit = false;
        JMenuItem mi;
        for (int j = 0; j < filemenu.getItemCount(); j++) {
            // JMenu.getItem returns null for entries that are not menu items, such as separators,
            // so those are skipped.
            if ((mi = filemenu.getItem(j)) != null) {
                String cmd = mi.getActionCommand();
                if (cmd.equals("new")) {
                    // The "new" item is replaced at the same index by a submenu. That submenu
                    // holds the original item, relabeled from the "clearDesk" resource, plus the
                    // new-window item.
                    filemenu.remove(j);

                    JMenu newMenu = SwingUtil.createMenu(RESOURCES, "new");
                    filemenu.insert(newMenu, j);

                    newMenu.add(mi);
                    SwingUtil.initButton(mi, RESOURCES, "clearDesk");

                    newMenu.add(new JMenuItem(newWindowAction));
                } else if (cmd.equals("exit")) {
                    hasExit = true;
                }
            }
        }

        // An exit item is added only when the menu has none and hasNoMacMenu is true.
        if (!hasExit && hasNoMacMenu()) {
            filemenu.addSeparator();
            filemenu.add(mi = new JMenuItem(exitAction));
            mi.setActionCommand("exit");
        }
    }

    private void initActions() {
        // Labels come from RESOURCES, with the Q and N keys combined with the platform command
        // key. The constructor calls this before customizeMenuBar uses these actions.
        SwingUtil.initAction(exitAction, RESOURCES, "exit", SwingUtil.getCommandKeyStroke(KeyEvent.VK_Q));
        SwingUtil.initAction(newWindowAction, RESOURCES, "newWindow", SwingUtil.getCommandKeyStroke(KeyEvent.VK_N));
    }


    /**
     * Accepts either an MSketch wrapper or a bare MSketchPane and moves its menu bar onto this
     * frame. It returns null for a missing file, an object of another type, or any other
     * exception.
     */
    private MSketchPane loadBeanState(String fname) {
        try {
            FileInputStream in = new FileInputStream(fname);
            ObjectInputStream ois = new ObjectInputStream(in);
            Object o = ois.readObject();
            ois.close();
            MSketchPane newPane;
            if (o instanceof MSketch) {
                MSketch ms = (MSketch) o;
                newPane = ms.getMSketchPane();
            } else if (o instanceof MSketchPane) {
                newPane = (MSketchPane) o;
            } else {
                System.err.println("Cannot deserialize " + o);
                return null;
            }
            setJMenuBar(newPane.getJMenuBar());
            newPane.setJMenuBar(null);
            return newPane;
        } catch (FileNotFoundException ex) {
            System.err.println(fname + " not found");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    private boolean saveBeanState(String fname) {
        try {
            FileOutputStream out = new FileOutputStream(fname);
            ObjectOutputStream oos = new ObjectOutputStream(out);
            // The frame's menu bar is put back into the pane only while the object is written, so
            // the stored state includes it. Afterwards it returns to the frame, mirroring
            // loadBeanState.
            JMenuBar menubar = getJMenuBar();
            sketchPane.setJMenuBar(menubar);
            setJMenuBar(null);
            oos.writeObject(new MSketch(sketchPane));
            setJMenuBar(menubar);
            sketchPane.setJMenuBar(null);
            oos.flush();
            out.close();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public void windowClosing(WindowEvent ev) {
        // Because of DO_NOTHING_ON_CLOSE, this is how the title-bar close button reaches close.
        close();
    }

    /**
     * Runs each time a window boots, and each call registers the Desktop handlers again, so the
     * about and preferences handlers act on the panel of the most recently booted window. Quit
     * goes to closeAll. An open-file event opens only its first file.
     */
    private void setupOSXSpecifics() {
        final SketchPanel p = sketchPane.getMolPanel();
        Desktop desktop = Desktop.getDesktop();
        desktop.setAboutHandler(event -> {
            CommonAboutAction a = new CommonAboutAction(p);
            a.actionPerformed(new ActionEvent(p,
                99998, "about"));
        });
        desktop.setPreferencesHandler(event -> {
            PreferencesAction a = new PreferencesAction(p);
            a.actionPerformed(new ActionEvent(p,
                99999, "preferences"));
        });
        desktop.setQuitHandler((event, response) -> closeAll());
        desktop.setOpenFileHandler(event -> {
            File file = event.getFiles().get(0);
            openFile(file.getAbsolutePath());
        });

        Taskbar taskbar = Taskbar.getTaskbar();
        // Set the icon of the Java icon (the little image in the taskbar) acquiring the IconImage
        URL u = getClass().getResource("/com/beldetia/icons/products/marvinsketch64.png");
        ImageIcon imageIcon = new ImageIcon(u);
        taskbar.setIconImage(imageIcon.getImage());
    }

}
