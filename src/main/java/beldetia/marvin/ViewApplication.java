/*
 * Runs a Swing molecule viewer from the command line. `main` parses options into static fields,
 * checks the palette and tag pair, builds the first window on the event dispatch thread and then
 * loads structures into the pane's table. Structures come from a file, from standard input or from
 * the argument text itself. With `--real-time` they are instead streamed one record at a time by a
 * background thread. All windows share the static `viewWindows` list, which `main` must create
 * before any window is constructed; closing the last one exits the JVM unless `--disposeonexit`
 * was given. On macOS, open-file events either reuse the sole window, park the file for `main` to
 * load, or open new windows.
 */
package beldetia.marvin;

import beldetia.common.swing.io.output.FileSaveResult;
import beldetia.common.util.BasicEnvironment;
import beldetia.common.util.ColorParser;
import beldetia.formats.MFileFormatUtil;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.formats.MolInputStream;
import beldetia.license.LicenseException;
import beldetia.license.LicenseHandler;
import beldetia.marvin.beans.MViewPane;
import beldetia.marvin.beans.MarvinPane;
import beldetia.marvin.beans.splash.SplashUtils;
import beldetia.marvin.common.swing.SwingErrorDisplay;
import beldetia.marvin.io.MDocSource;
import beldetia.marvin.swing.ActionMenuItem;
import beldetia.marvin.swing.BasicActions;
import beldetia.marvin.util.Environment;
import beldetia.marvin.util.SwingUtil;
import beldetia.marvin.view.MDocStorage;
import beldetia.marvin.view.swing.TableOptions;
import beldetia.marvin.view.swing.TableSupport;
import beldetia.marvin.view.swing.ViewPanel;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import com.beldetia.version.VersionInfo;

import java.awt.Color;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Taskbar;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.desktop.AboutEvent;
import java.awt.desktop.OpenFilesEvent;
import java.awt.desktop.PreferencesEvent;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitResponse;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitorInputStream;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ViewApplication extends AbstractApplication {

    /**
     * Used only by `isArgumentParseable`, to log option text that does not parse as a number.
     */
    private static final Logger LOG = LoggerFactory.getLogger(ViewApplication.class);
    private static final long serialVersionUID = 1L;

    static {
        // Use the macOS screen menu bar.
        System.setProperty("apple.laf.useScreenMenuBar", "true");
    }

    private static final ResourceBundle RESOURCES;

    static {
        // Without this bundle the program cannot build its table menu, so it stops with exit
        // status 1 while the class is still loading, before `main` runs.
        ResourceBundle rc = null;
        try {
            rc = MarvinPane.getResourceBundle(ViewApplication.class.getName());
        } catch (MissingResourceException ex) {
            System.err.println("properties file not found");
            System.exit(1);
        }
        RESOURCES = rc;
    }

    /**
     * Filled by `setColoring`: the entry at index k is a sorted tag key whose atoms get atom set
     * color k+1. The keys "other" and "empty" never enter this list.
     */
    private List<String> colorKeys = null;

    /**
     * Defaults for the four numeric options. `openFileInNewWindow` reuses them, so windows opened
     * later ignore the command line. A `maxSize` of 0 is passed through unchanged to
     * `TableOptions`.
     */
    private static final int VCOLS_DEFAULT = 4;
    private static final int VROWS_DEFAULT = 4;
    private static final int MAXSIZE_DEFAULT = 0;
    private static final int STARTAT_DEFAULT = 1;

    /**
     * Printed by both `--help` and `-h`; neither stops argument parsing nor exits.
     */
    private static final String help =
            "MarvinView " + MarvinPane.VERSION + ", (C) 2000-" + VersionInfo.getBuildYear() + " Example Software Ltd.\n"
            + "Licenses of additionally used third-party programs can be found in the EULA.\n"
            + "Online version: https://vendor.example/eula\n"
            + "Displays chemical structures from a file.\n"
            + "Usage: mview [options] [structure file or URL]\n"
            + "Options:\n"
            + "-h  --help          this help message\n"
            + "-                   import structures from standard input\n"
            + "--geometry WxH+X+Y  set preferred window size (W x H) and location (X, Y)\n"
            + "--real-time     display input stream in real time as a movie\n"
            + "--spreadsheet   use spreadsheet-like viewer with one row per input record\n"
            + "--gridbag       use compact matrix-like viewer with more molecules in a row\n"
            + "-c <number>     maximum number of visible columns for GridBagView (default: 4)\n"
            + "-r <number>     maximum number of visible rows for GridBagView (default: 4)\n"
            + "-n <number>     maximum number of molecules to import\n"
            + "-s <number>     start at the molecule specified by the number (default: 1)\n"
            + "-S              display unique SMILES code\n"
            + "-f <f1>:<f2>... show specified fields (<f1>, <f2>, ...) in the given order\n"
            + "                from an SDfile. Field names are separated by colons.\n\n"
            + "Options for displaying additional atomic properties stored in SDfile:\n"
            + "-p < file>       palette definition property file\n"
            + "-t <tagName>    name of the tag in the SDfile that contains property symbols\n\n"
            + "The structure file may be SDfile, SMILES, or other format supported by Marvin\n"
            + "Examples:\n"
            + "1) Displaying the first 1000 structures from str.smi:\n"
            + "     mview str.smi\n"
            + "2) Viewing 500 structures starting at the 9500-th one from str.smi:\n"
            + "     mview -n 500 -s 9500 str.smi\n"
            + "3) Showing structures and 3 fields (ID, name, and stock) from stock.sdf:\n"
            + "     mview -f \"ID:name:stock\" stock.sdf\n"
            + "4) Display in 2 columns, show SMILES code:\n"
            + "     mview -Sc 2 stock.sdf\n"
            + "5) Search using JChem's command line search module and display the\n"
            + "   structure and the ID field from the results:\n"
            + "     jcsearch -q 'Clc1ccccc1' -f sdf input.sdf | mview -f ID -\n"
            + "6) Displaying the progress of a molecular dynamics simulation in real time:\n"
            + "     program_producing_molfiles_on_stdout | mview --real-time -\n"
            + "7) Atom coloring according to property symbols in SDFile:\n"
            + "     mview -p colors.ini -t PPL stock.sdf\n";

    /**
     * Every window adds itself in its constructor and removes itself in `windowClosing`. When the
     * list becomes empty and `shouldExit` holds, the JVM exits. `main` creates it, so constructing
     * a window before `main` runs throws a NullPointerException.
     */
    private static Vector<ViewApplication> viewWindows = null;

    private static String[] incFields;
    private static boolean shSmiles;
    private static boolean shFields;
    private static int startAt = STARTAT_DEFAULT;
    private static int maxSize = MAXSIZE_DEFAULT;
    private static int vRows = VROWS_DEFAULT;
    private static int vCols = VCOLS_DEFAULT;
    /**
     * Text between the brackets of a "-(...)" or "-{...}" argument, handed to the standard-input
     * importer.
     */
    private static String stdinOpts;
    /**
     * 0 means "use the layout saved in the user settings" (the constructor substitutes it);
     * `--gridbag` sets 1 and `--spreadsheet` sets 2.
     */
    private static int vhtype = 0;

    /**
     * Null when `--geometry` is absent; `showWindow` then treats every field as not given.
     */
    private static Rectangle geometry;
    private static int debug;
    private static boolean devel;
    /**
     * Either a parsed number or the fixed value chosen for "uniform"; left at 0.0 when the option
     * is absent.
     */
    private static double tabScale;
    private static String paletteFileName;
    private static boolean realTime;
    private static boolean fromSTDIn;
    private static String fileName;
    private final MViewPane viewPane;
    /**
     * The thread currently feeding the real-time view. Replacing it or setting it to null makes
     * the running thread stop at its next loop check, because the loop only continues while this
     * field still points to itself.
     */
    private transient Thread realTimeMovieThread;
    /**
     * A file from an open-file event that arrived before the first window existed or before it
     * loaded anything. `main` uses it only when no file was named on the command line, and clears
     * it either way.
     */
    private static String fileWaittingForDisplay;

    private static String sdfColoringPropertyTag;
    private static Properties sdfColoringProps;

    /**
     * Cleared by `--disposeonexit`: windows are still disposed but `System.exit` is not called
     * when the last one closes.
     */
    private static boolean shouldExit = true;

    /**
     * Installed as the default uncaught-exception handler in `main`; `createInEDT` also reports
     * window creation failures to it.
     */
    private static Thread.UncaughtExceptionHandler handler;

    /**
     * Plays the rest of a stream after `readStreamRT` has shown its first record. Each later
     * record replaces row 0 of the table, so only the latest record is visible at any time.
     */
    private class RealTimeMovieThread extends Thread {
        private final MDocSource docSource;

        RealTimeMovieThread(MDocSource dsrc) {
            super();
            docSource = dsrc;
        }

        @Override
        public void run() {
            MDocument doc;
            // Counts records shown so far, starting at 1 for the record `readStreamRT` displayed.
            // For example, if two further records load and the third read fails, i is 3 and the
            // message says "after molecule 3".
            int i = 1;

            try {
                TableSupport tblsup = viewPane.getTableSupport();
                // Stops when the input ends or another thread has replaced this one.
                while ((doc = docSource.nextDoc()) != null
                        && realTimeMovieThread == this) {
                    i++;
                    // A false return from `setDocument` ends the movie, as does a null document at
                    // end of input.
                    if (tblsup.setDocument(0, doc)) {
                        viewPane.repaint();
                    } else {
                        break;
                    }
                }
            } catch (IOException ex) {
                viewPane.showErrorDialog("Read error after molecule " + i + ":\n"
                        + ex.getMessage(), ex);
            } finally {
                // Clears the field only if no newer thread has taken its place, so a replacement
                // thread is not cancelled by mistake.
                if (realTimeMovieThread == this) {
                    realTimeMovieThread = null;
                }
                // The source is closed whatever ended the loop; a failure while closing is
                // ignored.
                try {
                    docSource.close();
                } catch (IOException ex) {
                }
            }
        }

    }

    /**
     * Opening discards the current contents, so the file dialog appears only when the
     * save-before-close step reports it completed. A cancel or an error leaves the window as it
     * was.
     */
    private final Action openAction = new AbstractAction() {
        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent ev) {
            FileSaveResult saveResult = viewPane.getMolPanel().doSaveAllBeforeClose();
            if (saveResult.isCompleted()) {
                viewPane.showFileDialog("open", null);
            }
        }
    };

    private final Action printAction = new AbstractAction() {
        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent ev) {
            viewPane.print();
        }
    };

    /**
     * Closes every window through `closeAll`, unless the save-before-close step was cancelled or
     * failed.
     */
    private final Action exitAction = new AbstractAction() {
        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent ev) {
            if (!viewPane.getMolPanel().doSaveAllBeforeClose().isCancelledOrError()) {
                closeAll();
            }
        }
    };

    /**
     * Builds one viewer window: the pane, its table options from the given values, and the menu
     * bar. The window registers itself in `viewWindows` first. `createInEDT` and
     * `openFileInNewWindow` call it on the event dispatch thread.
     */
    public ViewApplication(int startAt, int maxSize, boolean shSmiles, boolean shFields,
            String[] incFields, int maxCols, int maxRows, int viewHandlerType) {
        super(SplashUtils.getActiveScreenDevice().getDefaultConfiguration());
        viewWindows.addElement(this);

        initActions();

        URL u = this.getClass().getResource("/com/beldetia/icons/products/marvinview64.png");
        Image img = new ImageIcon(u).getImage();
        this.setIconImage(img);
        setTitle(getProductTitle());
        Container contentPane = getContentPane();
        contentPane.setLayout(new GridLayout(1, 1));
        Environment.setSkinEnabled(true);
        contentPane.add(viewPane = new MViewPane());
        // Closing goes through `windowClosing`, which may keep the window open after a save
        // prompt, so Swing must not close the window on its own.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(this);
        viewPane.setBorderWidth(1);
        viewPane.setBackground(new Color(0xcccccc));
        viewPane.setEditable(1);
        viewPane.setSaveIniEnabled(true);
        // Reacts to the pane's "file" command, raised after the user picks a file, and to
        // "fileSaved". Both refresh the title.
        viewPane.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                String cmd = ev.getActionCommand();
                if (cmd.equals("file")) {
                    // Stops any running real-time movie before new content is loaded.
                    realTimeMovieThread = null;
                    File f = viewPane.getFile();
                    if (f != null) {
                        // A missing file is also removed from the recent-files list, so that stale
                        // entry cannot be picked again.
                        if (!f.exists()) {
                            JOptionPane.showMessageDialog(viewPane,
                                    "File " + f.getName() + " not found",
                                    "File not found",
                                    JOptionPane.ERROR_MESSAGE);
                            viewPane.getMolPanel().removeRecentFile(f);
                            return;
                        }
                        String path = f.getPath();
                        // The detected format is added in braces after the path. When detection
                        // returns null, the plain path is used.
                        String format = recognizeFormat(f);
                        if (format != null) {
                            path += "{" + format + "}";
                        }
                        MolImporter mi;
                        try {
                            // Open and license errors are shown as an error dialog and the busy
                            // indicator is ended; the table is not started.
                            mi = new MolImporter(path, ViewApplication.this, "Reading %p");
                        } catch (IOException | LicenseException ex) {
                            handleImportExceptions(path, ex);
                            return;
                        }
                        viewPane.getTableSupport().start(mi, path);
                        setTitle(getPreferredTitle());
                    }
                } else if (cmd.equals("fileSaved")) {
                    setTitle(getPreferredTitle());
                }
            }
        });
        // The command-line options apply to this window's table before any data is loaded.
        TableSupport tblsup = viewPane.getTableSupport();
        tblsup.setSDFColoring(sdfColoringPropertyTag, sdfColoringProps);
        TableOptions tableOptions = tblsup.getTableOptions();
        tableOptions.setStartAt(startAt);
        tableOptions.setMaxSize(maxSize);
        tableOptions.setFieldsShown(shFields);
        tableOptions.setSMILESShown(shSmiles);
        tableOptions.setMaxCols(maxCols);
        tableOptions.setMaxRows(maxRows);
        if (viewHandlerType == 0) {
            viewHandlerType = viewPane.getUserSettings().getViewLayout();
        }
        tableOptions.setViewHandlerType(viewHandlerType);
        if (incFields != null) {
            tableOptions.setSelectedFields(incFields);
        }
        JMenuBar menubar = new JMenuBar();
        setJMenuBar(menubar);
        JMenu menu;
        menubar.add(menu = BasicActions.createFileMenu());
        menu.add(new ActionMenuItem(openAction));
        viewPane.makeRecentFileListMenu(menu);
        menu.addSeparator();
        viewPane.makeSaveAsMenu(menu);
        viewPane.getCommonActions().getSaveImageAction().addTo(menu);
        menu.addSeparator();
        menu.add(new ActionMenuItem(printAction));
        menu.addSeparator();

        // The exit item is added only when `hasNoMacMenu()` returns true. On macOS, quitting goes
        // through the handler installed in `setupOSXSpecifics`.
        if (hasNoMacMenu()) {
            menu.add(new ActionMenuItem(exitAction));
        }
        menubar.add(menu = BasicActions.createEditMenu(true));
        viewPane.makeEditMenu(menu);
        menubar.add(menu = BasicActions.createViewMenu());
        viewPane.makeViewMenu(menu);
        menubar.add(menu = SwingUtil.createMenu(RESOURCES, "table"));
        tblsup.makeTableMenu(menu);

        menubar.add(menu = BasicActions.createStructureMenu(true));
        viewPane.makeStructureMenu(menu);
        viewPane.getMolPanel().addViewToolsMenu(menubar);
        viewPane.addHelpMenu(menubar);
    }

    private static String getProductTitle() {
        return "MarvinView " + VersionInfo.getDisplayVersion();
    }

    /**
     * Shows the failure with the path and message, then ends the busy indicator the importer may
     * have started.
     */
    private void handleImportExceptions(String path, Exception ex) {
        viewPane.showErrorDialog(path + ": file cannot be opened\n"
                + ex.getMessage(), ex);
        viewPane.endHourglass();
    }

    /**
     * Creates the window on the event dispatch thread and waits for it.
     */
    private static ViewApplication createInEDT(int startAt, int maxSize, boolean shSmiles, boolean shFields,
            String[] incFields, int maxCols, int maxRows, int vhtype, Thread.UncaughtExceptionHandler handler) {
        // A one-element array lets the lambda hand back the new window. If construction fails,
        // `handler` receives the exception's cause and null is returned, which `main` treats as
        // "stop".
        ViewApplication[] w = new ViewApplication[1];
        try {
            EventQueue.invokeAndWait(() -> w[0] = new ViewApplication(startAt, maxSize,
                    shSmiles, shFields, incFields, maxCols, maxRows, vhtype));

        } catch (InterruptedException | InvocationTargetException ex) {
            handler.uncaughtException(Thread.currentThread(), ex.getCause());
        }
        return w[0];
    }

    /**
     * Binds the open, print and exit actions to their resource texts and to Command/Ctrl+O, P and
     * Q.
     */
    private void initActions() {
        SwingUtil.initAction(openAction, BasicActions.RESOURCES, "open",
                SwingUtil.getCommandKeyStroke(KeyEvent.VK_O));
        SwingUtil.initAction(printAction, BasicActions.RESOURCES, "print",
                SwingUtil.getCommandKeyStroke(KeyEvent.VK_P));
        SwingUtil.initAction(exitAction, BasicActions.RESOURCES, "exit",
                SwingUtil.getCommandKeyStroke(KeyEvent.VK_Q));
    }

    /**
     * Maps palette entries to atom set colors. "other" goes to set 63, "empty" to set 0, and each
     * remaining key to the next number from 1, in the order the property-name set yields them. An
     * unparseable color becomes black and is reported on stderr. Nothing happens unless both
     * arguments are non-null.
     */
    public void setColoring(String tagName, Properties colorProp) {
        if (tagName == null || colorProp == null) {
            return;
        }
        // A new list on each call, so numbering restarts at 1.
        colorKeys = new ArrayList<>();
        Iterator<String> e = colorProp.stringPropertyNames().iterator();
        while (e.hasNext()) {
            String key = e.next();
            String colorSt = colorProp.getProperty(key);
            Color color;
            try {
                color = ColorParser.parseColor(colorSt);
            } catch (IllegalArgumentException ex) {
                System.err.println("Unknown color string: \"" + colorSt + "\".");
                color = Color.black;
            }
            if (key.equals("other")) {
                viewPane.setAtomSetColor(63, color);
            } else if (key.equals("empty")) {
                viewPane.setAtomSetColor(0, color);
            } else {
                viewPane.setAtomSetColor(colorKeys.size() + 1, color);
                colorKeys.add(orderTokens(key, "/"));
            }
        }
    }

    /**
     * Sorts the parts of a key so that the same symbols in any order give one key. For example
     * "O/C/N" becomes "C/N/O". Repeated parts are kept, and an empty input gives back an empty
     * string.
     */
    private String orderTokens(String input, String delimiter) {
        String[] delimited = input.split(delimiter);
        List<String> toSort = new ArrayList<>();
        Collections.addAll(toSort, delimited);
        Collections.sort(toSort);
        return String.join(delimiter, toSort);
    
    }

    /**
     * Called by Swing and by `closeAll` (with null). It keeps the window open if the pane cancels
     * the exit or the save prompt is cancelled or fails. Otherwise it disposes the window and
     * unregisters it.
     */
    @Override
    public void windowClosing(WindowEvent e) {
        if (viewPane != null) {
            if (viewPane.isExitCanceled()) {
                return;
            }
            if (viewPane.getMolPanel().doSaveAllBeforeClose().isCancelledOrError()) {
                return;
            }
            viewPane.exit();
        }
        setVisible(false);
        dispose();
        // Removing the window here is what lets `closeAll` walk the list from its end.
        viewWindows.remove(this);
        // Only the last closed window can end the program, and only when `--disposeonexit` was not
        // given.
        if (viewWindows.isEmpty() && shouldExit) {
            System.exit(0);
        }
    }

    /**
     * Gives the file name when a file is set, "STDIN" when only a document source exists, and an
     * empty string when neither exists.
     */
    private String getInputName() {
        TableSupport tblsup = viewPane.getTableSupport();
        MDocSource dsrc = tblsup.getDocStorage().getDocSource();
        File f = viewPane.getFile();
        if (dsrc == null && f == null) {
            return "";
        }
        return f != null ? f.getName() : "STDIN";
    }

    /**
     * For example "data.sdf - MarvinView x.y"; with no input name only the product title is used.
     */
    private String getPreferredTitle() {
        StringBuilder sb = new StringBuilder(getInputName());
        if (sb.length() != 0) {
            sb.append(" - ");
        }
        sb.append(getProductTitle());
        return sb.toString();
    }

    /**
     * Reads the first record on the calling thread and shows it in row 0, then hands the same
     * source to a new movie thread for the rest. An empty source shows nothing and starts no
     * thread. A read error on that first record only shows a dialog.
     */
    private void readStreamRT(MDocSource dsrc) {
        try {
            MDocument doc = dsrc.nextDoc();
            if (doc != null) {
                File f = viewPane.getFile();
                if (f != null) {
                    setTitle(f.getName() + " - " + getProductTitle());
                } else {
                    setTitle(getProductTitle());
                }
                MDocStorage ds = new MDocStorage(1);
                ds.storeMainDoc(doc, 0);
                if (viewPane.getTableSupport().setDocument(0, doc)) {
                    viewPane.repaint();
                }
                // Assigning the field before `start` matters: the thread's loop and cleanup
                // compare the field with themselves.
                realTimeMovieThread = new RealTimeMovieThread(dsrc);
                realTimeMovieThread.start();
            }
        } catch (IOException ex) {
            viewPane.showErrorDialog("Read error after the first molecule: \n"
                    + ex.getMessage(), ex);
        }
    }

    /**
     * Reads standard input with the bracket options from the command line; a null value is passed
     * on as given.
     */
    private MolImporter createCmdLineMolImporter(InputStream stream, String stdinOpts) throws Exception {
        return new MolImporter(stream, stdinOpts);
    }

    /**
     * Returns null when no file name was given. In real-time mode the importer is created without
     * the progress dialog. A name that is not a file is retried as the structure text itself,
     * encoded with the platform's default charset. Other failures are rethrown with the name
     * added.
     */
    private MolImporter createCmdLineMolImporter(String fileName, boolean realTime) throws Exception {
        if (fileName != null) {
            MolImporter mi = null;
            try {
                if (realTime) {
                    mi = new MolImporter(fileName);
                } else {
                    mi = new MolImporter(fileName, this, "Reading %p");
                }
                // The pane remembers the file so that titles and `getInputName` can show its name.
                File file = mi.getFile();
                if (file != null) {
                    viewPane.setFile(file);
                }
                return mi;
            } catch (FileNotFoundException ex) {
                // Not a file: try to read the argument itself as a structure (e.g. SMILES).
                try {
                    return new MolImporter(
                            new ByteArrayInputStream(fileName.getBytes())
                    );
                } catch (IOException ioex) {
                    throw new IOException(ex.getMessage() + "\n" + fileName
                            + ": is not a valid SMILES structure", ioex);
                }
            } catch (LicenseException ex) {
                throw new Exception(fileName + ": " + ex.getMessage(), ex);
            } catch (MolFormatException ex) {
                throw new IOException(fileName + ": can not be imported.", ex);
            } catch (Exception ex) {
                throw new Exception("Error: " + fileName + " is not a structure file.", ex);
            }
        }
        return null;
    }

    /**
     * The palette file and the tag must be given together; giving just one prints an error and
     * exits with status 1. When both are given, the palette is loaded as a properties file, and a
     * missing or unreadable file also exits with status 1.
     */
    private static void initSdfColoring(String paletteFileName) {
        if (sdfColoringPropertyTag == null && paletteFileName != null) {
            System.err.println("Error: cannot specify palette file without property tag.\n"
                    + " --- Use -h for help.");
            System.exit(1);
        }
        if (sdfColoringPropertyTag != null && paletteFileName == null) {
            System.err.println("Error: cannot specify property tag without palette file.\n"
                    + " --- Use -h for help.");
            System.exit(1);
        }
        if (sdfColoringPropertyTag != null && paletteFileName != null) {
            sdfColoringProps = new Properties();
            try {
                sdfColoringProps.load(new FileInputStream(paletteFileName));
            } catch (FileNotFoundException e) {
                System.err.println("Error: cannot find palette file:" + paletteFileName);
                System.exit(1);
            } catch (IOException ioe) {
                System.err.println("Error during parse of palette file.");
                System.exit(1);
            }
        }
    }

    /* Parses string description of format WIDTHxHEIGTH+XPOS+YPOS */
    private static Rectangle parseGeometry(String geometry) {
        // Integer.MIN_VALUE in any field means "not given"; showWindow then keeps the saved or
        // packed size or centers that axis. Example: "600x400+10+20" gives width 600, height 400,
        // x 10, y 20; "x300" sets only the height.
        Rectangle r = new Rectangle(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
        // Example "+10+20" (no 'x'): x is -1 and p1 is 0. The first character is '+', so p1
        // becomes 1 and p2 is 3, giving x 10 and y 20. "10+20" starts with a digit, so p1 is set
        // to 0 and the same two values are read.
        int x, p1, p2;
        String s, geom;

        // An empty or all-blank argument throws at the charAt below; `parseCommandLine` reports
        // this as an option error.
        geom = geometry.trim();
        x = geom.indexOf('x');
        // The search for '+' starts at the 'x', so positions are only looked for after the size
        // part.
        p1 = geom.indexOf('+', Math.max(x, 0));
        if (x >= 0) {
            if (x > 0) {
                r.width = Integer.parseInt(geom.substring(0, x));
            }
            s = null;
            if (p1 > x + 1) {
                s = geom.substring(x + 1, p1);
            } else if (p1 < 0 && x < geom.length() - 1) {
                s = geom.substring(x + 1);
            }
            if (s != null) {
                r.height = Integer.parseInt(s);
            }
        }
        // After this step p1 points at the first digit of the x position, or stays -1 when no
        // position was given.
        if (x < 0 && Character.isDigit(geom.charAt(0))) {
            p1 = 0;
        } else if (p1 >= 0) {
            p1++;
        }
        if (p1 >= 0) {
            p2 = geom.indexOf('+', p1);
            if (p2 > p1) {
                r.x = Integer.parseInt(geom.substring(p1, p2));
            } else if (p2 < 0 && p1 < geom.length()) {
                r.x = Integer.parseInt(geom.substring(p1));
            }
            // y is read only when something follows the second '+', so "+10+" sets x alone.
            if (p2 >= 0 && p2 < geom.length() - 1) {
                r.y = Integer.parseInt(geom.substring(p2 + 1));
            }
        }
        return r;
    }

    /**
     * Sizes and shows a window; the window must be a `ViewApplication`, because its saved frame
     * size is read through a cast. A positive geometry width or height overrides the saved or
     * packed size.
     */
    private static void showWindow(Window win, Rectangle geometry) {
        win.pack();
        // The saved size is set after pack, which would otherwise replace it.
        FrameSizer.setSize(win, ((ViewApplication) win).viewPane.getUserSettings().getLastViewFrameSize());
        Rectangle geom = geometry;
        if (geom == null) {
            geom = new Rectangle(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
        }
        Dimension size = win.getSize();
        int w = geom.width > 0 ? geom.width : size.width;
        int h = geom.height > 0 ? geom.height : size.height;
        // A geometry width or height of zero or less keeps the saved or packed dimension for that
        // axis.
        if (w > 0 || h > 0) {
            win.setSize(size = new Dimension(w, h));
        }
        int x = geom.x, y = geom.y;
        if (x == Integer.MIN_VALUE || y == Integer.MIN_VALUE) {
            Toolkit tk = Toolkit.getDefaultToolkit();
            Dimension scr = tk.getScreenSize();
            if (x == Integer.MIN_VALUE) {
                x = (scr.width - size.width) / 2;
            }
            if (y == Integer.MIN_VALUE) {
                y = (scr.height - size.height) / 2;
            }
        }
        SplashUtils.center(win);

        // The window becomes visible only after its size is final.
        win.setVisible(true);
    }

    /**
     * Detects the file's format while a progress monitor reads it, and returns null when reading
     * fails. Explicit options in the name are split off first. If they carry no format, the value
     * from `getUnguessableFormat` is used as the starting format.
     */
    private String recognizeFormat(File file) {
        File f = file;
        String format = null;
        String filename = f.getPath();
        String[] fileopts = MFileFormatUtil.splitFileAndOptions(filename);
        String[] fmtopts;
        if (fileopts[1] != null) {
            fmtopts = MFileFormatUtil.splitFormatAndOptions(fileopts[1]);
            f = new File(fileopts[0]);
        } else {
            fmtopts = new String[2];
        }
        // The file part, without options, is used here.
        if (fmtopts[0] == null) {
            fmtopts[0] = MFileFormatUtil.getUnguessableFormat(fileopts[0]);
        }
        MolInputStream mis = null;
        RandomAccessFile raf = null;
        try {
            mis = new MolInputStream(new FileInputStream(f), null, null, f.getPath());
            // The detection stream reads through the random access file's descriptor, so closing
            // `raf` in the finally block releases it.
            raf = new RandomAccessFile(f.getPath(), "r");
            FileInputStream fis = new FileInputStream(raf.getFD());
            ProgressMonitorInputStream pis =
                    new ProgressMonitorInputStream(this, "Examining " + f.getPath(), fis);
            mis = new MolInputStream(new BufferedInputStream(pis), fmtopts[0], null, f.getPath());
            format = mis.getFormat();
        } catch (IOException ioex) {
            ioex.printStackTrace();
        } finally {
            try {
                if (mis != null) {
                    mis.close();
                }
                if (raf != null) {
                    raf.close();
                }
            } catch (IOException ex) {
            }
        }
        return format;
    }

    /**
     * Order matters here: the window list and the exception handler must exist before any window
     * is built. Options must be parsed, and the palette checked, before the first window copies
     * them. Loading runs on this thread, and the window is shown later on the event dispatch
     * thread together with any load error.
     */
    public static void main(String[] args) {
        if (! LicenseHandler.getInstance().isSoftwareInformationSet()) {
            LicenseHandler.getInstance().setSoftwareInformation("Beldetia", "MarvinView");
        }

        // Use a flat Look and feel
        MarvinLookAndFeel.setupFlatLaf();

        viewWindows = new Vector<ViewApplication>();
        handler = createHandler(ViewApplication.class, args);
        Thread.setDefaultUncaughtExceptionHandler(handler);
        System.setProperty("beldetia.marvin.View.running", "true");
        // Parsing errors and invalid values end the program here, before any window is created.
        parseCommandLine(args);

        initSdfColoring(paletteFileName);

        // A null result means creation failed and was already reported through `handler`.
        ViewApplication w = createInEDT(startAt, maxSize, shSmiles, shFields, incFields, vCols, vRows, vhtype, handler);

        if (w == null) {
            return;
        }

        w.viewPane.setTabScale(tabScale);
        w.viewPane.setDebug(debug);
        w.viewPane.setExperimentalEnabled(devel);
        // A file received from the desktop before this point is loaded only when no file was named
        // on the command line.
        if (fileWaittingForDisplay != null) {
            if (fileName == null) {
                fileName = fileWaittingForDisplay;
            }
            fileWaittingForDisplay = null;
        }
        Throwable ex;
        // An open-file event may already have loaded content into this window through `openFile`.
        // In that case the command-line input is not loaded again.
        if (!w.hasInitalized) {
            ex = w.loadMolFiles(fileName, fromSTDIn, stdinOpts, realTime);
        } else {
            ex = null;
        }

        if (BasicEnvironment.isMacOs()) {
            w.setupOSXSpecifics();
        }
        Rectangle fgeometry = geometry;
        // The title is refreshed at this point because the load may have set a file or a source.
        SwingUtilities.invokeLater(() -> {
            w.setTitle(w.getPreferredTitle());
            showWindow(w, fgeometry);
            if (ex != null) {
                SwingErrorDisplay error = new SwingErrorDisplay(w);
                error.error(ex);
            }
        });
    }

    /**
     * Reads options in order into static fields. A value may be attached ("-c3") or be the next
     * argument ("-c 3"). Only the first plain argument becomes the file name; later ones are
     * ignored. Any exception, including a missing value at the end of the list, prints the option
     * and exits with status 1.
     */
    private static void parseCommandLine(String[] args) {
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            try {
                // "--help", "--debug", "--devel", "--real-time" and "--disposeonexit" must match
                // exactly. The other long options ignore case, and unknown long options only warn.
                if (arg.startsWith("--")) {
                    if (arg.equals("--help")) {
                        System.out.print(help);
                        System.out.flush();
                    } else if (arg.equals("--debug")) {
                        debug++;
                    } else if (arg.equals("--devel")) {
                        devel = true;
                    } else if (arg.equalsIgnoreCase("--geometry")) {
                        // The value is the next argument, which is then skipped by the loop.
                        i++;
                        geometry = parseGeometry(args[i]);
                    } else if (arg.equalsIgnoreCase("--gridbag")) {
                        vhtype = 1;
                    } else if (arg.equalsIgnoreCase("--spreadsheet")) {
                        vhtype = 2;
                    } else if (arg.equalsIgnoreCase("--tabscale")) {
                        i++;
                        String s = args[i];
                        // "uniform" selects a fixed scale; any other value must parse as a double
                        // or the program exits.
                        if (s.equals("uniform")) {
                            tabScale = 26.4;
                        } else {
                            try {
                                tabScale = Double.parseDouble(s);
                            } catch (NumberFormatException ex) {
                                System.err.println("Error in option "
                                        + "--tabScale: value can only be a number or \"uniform\"");
                                System.exit(1);
                            }
                        }
                    } else if (arg.equals("--real-time")) {
                        realTime = true;
                    } else if (arg.equals("--disposeonexit")) {
                        shouldExit = false;
                    } else {
                        System.err.println("WARNING: Unknown option " + arg + " --- Use -h for help.");
                    }
                } else if (arg.equals("-")) {
                    fromSTDIn = true;
                } else if ((arg.startsWith("-(") && arg.endsWith(")"))
                        || (arg.startsWith("-{") && arg.endsWith("}"))) {
                    // For "-(abc)" or "-{abc}", the text "abc" between the brackets becomes the
                    // options for reading standard input.
                    fromSTDIn = true;
                    stdinOpts = arg.substring(2, arg.length() - 1);
                } else if (arg.startsWith("-")) {
                    // Short options can be bundled. For "-Sc 2", 'S' sets SMILES display; then 'c'
                    // has nothing attached, so it consumes the next argument "2". Setting j to the
                    // argument length stops the scan once an attached value has been used.
                    for (int j = 1; j < arg.length(); j++) {
                        char c = arg.charAt(j);
                        switch (c) {
                            case 'c':
                                // The attached text is used only if all of it parses as an
                                // integer. Otherwise the value comes from the next argument and
                                // the scan continues with the following character.
                                if (isArgumentParseable(arg, j)) {
                                    vCols = Integer.parseInt(arg.substring(j + 1));
                                    j = arg.length();
                                } else {
                                    i++;
                                    vCols = Integer.parseInt(args[i]);
                                }
                                break;

                            case 'r':
                                if (isArgumentParseable(arg, j)) {
                                    vRows = Integer.parseInt(arg.substring(j + 1));
                                    j = arg.length();
                                } else {
                                    i++;
                                    vRows = Integer.parseInt(args[i]);
                                }
                                break;

                            case 'n':
                                if (isArgumentParseable(arg, j)) {
                                    maxSize = Integer.parseInt(arg.substring(j + 1));
                                    j = arg.length();
                                } else {
                                    i++;
                                    maxSize = Integer.parseInt(args[i]);
                                }
                                break;

                            case 's':
                                if (isArgumentParseable(arg, j)) {
                                    startAt = Integer.parseInt(arg.substring(j + 1));
                                    j = arg.length();
                                } else {
                                    i++;
                                    startAt = Integer.parseInt(args[i]);
                                }
                                break;

                            case 'S':
                                shSmiles = true;
                                break;

                            case 'f':
                                // Everything after 'f' is the field list, or the next argument
                                // when nothing is attached. For example "-fID:name" selects ID
                                // then name; StringTokenizer skips empty parts, so "ID::name"
                                // gives the same two fields. "all" keeps `incFields` unchanged,
                                // but field display is still turned on.
                                String s = arg.substring(j + 1);
                                j = arg.length();
                                if (s.equals("")) {
                                    i++;
                                    s = args[i];
                                }
                                if (!s.equals("all")) {
                                    StringTokenizer st = new StringTokenizer(s, ":");
                                    int n = st.countTokens();
                                    incFields = new String[n];
                                    for (int t = 0; t < n; t++) {
                                        incFields[t] = st.nextToken();
                                    }
                                }
                                shFields = true;
                                break;

                            case 'p':
                                // An attached palette file name needs at least two characters;
                                // otherwise the next argument is taken.
                                if (arg.length() > j + 2) {
                                    paletteFileName = arg.substring(j + 1);
                                    j = arg.length();
                                } else {
                                    i++;
                                    paletteFileName = args[i];
                                }
                                break;

                            case 't':
                                if (arg.length() > j + 2) {
                                    sdfColoringPropertyTag = arg.substring(j + 1);
                                    j = arg.length();
                                } else {
                                    i++;
                                    sdfColoringPropertyTag = args[i];
                                }
                                break;

                            case 'h':
                                System.out.println(help);
                                break;

                            default:
                                System.err.println("WARNING: Error in option " + arg + " --- Use -h for help.");
                                break;
                        }
                    }
                } else if (fileName == null) {
                    fileName = arg;
                }
            } catch (Throwable e) {
                // With `--debug` given earlier, the stack trace is printed as well.
                System.err.println("Error in option: " + arg + " --- Use -h for help.");
                if (debug != 0) {
                    e.printStackTrace();
                }
                System.exit(1);
            }
        }
    }

    /**
     * Hooks the macOS desktop menu items into the pane's About and Preferences actions and routes
     * Quit to `closeAll`. It also sets the taskbar icon. `main` calls it only on macOS.
     */
    private void setupOSXSpecifics() {
        ViewPanel p = viewPane.getMolPanel();
        final Desktop desktop = Desktop.getDesktop();
        desktop.setAboutHandler((AboutEvent e) -> {
            p.getCommonActions().getAbout().actionPerformed(
                    new ActionEvent(p, 99998, "about")
            );
        });
        desktop.setPreferencesHandler((PreferencesEvent e) -> {
            p.getCommonActions().getPreferences().actionPerformed(
                    new ActionEvent(p, 99999, "preferences")
            );
        });
        desktop.setQuitHandler((QuitEvent e, QuitResponse response) -> {
            closeAll();
        });
        // Only the first file of an event is opened. The work runs on a new thread, so
        // `openFileInNewWindow` takes its off-dispatch-thread path.
        desktop.setOpenFileHandler((OpenFilesEvent e) -> {
            File file = e.getFiles().get(0);
            Runnable r = () -> {
                openFile(file.getAbsolutePath());
            };
            new Thread(r).start();
        });
        final Taskbar taskbar = Taskbar.getTaskbar();
        URL u = this.getClass().getResource("/com/beldetia/icons/products/marvinview64.png");
        taskbar.setIconImage(new ImageIcon(u).getImage());
    }

    /**
     * True only when characters follow position j and all of them parse as an int. For example
     * "-n500" at j 1 gives true, while "-n" and "-nS" give false; the "-nS" case is also logged.
     */
    private static boolean isArgumentParseable(String arg, int j) {
        boolean isIt;
        if (arg.length() > j + 1) {
            try {
                Integer.parseInt(arg.substring(j + 1));
                isIt = true;
            } catch (NumberFormatException nfe) {
                LOG.error("NumberFormatException", nfe);
                isIt = false;
            }
        } else {
            isIt = false;
        }
        return isIt;
    }

    /**
     * Set by the first `loadMolFiles` call and never reset; `main` and `openFile` use it to avoid
     * loading a second input into a window.
     */
    private boolean hasInitalized = false;

    /**
     * Loads standard input, which takes precedence, or the named file or text into this window.
     * Failures are returned rather than thrown, so callers can show them on the event dispatch
     * thread. When no importer results, for example with no file name, it does nothing and returns
     * null.
     */
    private Throwable loadMolFiles(String fileName, boolean fromSTDIn, String stdinOpts, boolean realTime) {
        // Marked before loading, so a concurrent `openFile` sees this window as taken even if the
        // load fails.
        hasInitalized = true;

        MolImporter mi = null;
        Throwable ex = null;
        try {
            if (fromSTDIn) {
                mi = createCmdLineMolImporter(System.in, stdinOpts);
            } else {
                mi = createCmdLineMolImporter(fileName, realTime);
            }
        } catch (Exception e) {
            ex = e;
        }
        if (mi != null) {
            if (realTime) {
                readStreamRT(mi);
            } else {
                TableSupport tblsup = viewPane.getTableSupport();
                try {
                    // An `InvocationTargetException` is unwrapped so that the caller reports the
                    // real cause.
                    tblsup.startNow(mi, getInputName());
                } catch (InterruptedException e) {
                    ex = e;
                } catch (InvocationTargetException e) {
                    ex = e.getTargetException();
                }
            }
        }
        return ex;
    }

    /**
     * With exactly one window, the file goes into that window only if its first molecule is absent
     * or empty. Otherwise a new window is opened. With no windows the file is parked for `main`,
     * and with several windows a new one is always opened.
     */
    private static void openFile(String filename) {
        if (viewWindows.size() == 1) {
            ViewApplication w = viewWindows.get(0);
            Molecule m = w.viewPane.getM(0);
            if (m != null && !m.isEmpty()) {
                openFileInNewWindow(filename);
            } else {
                // A window that has not loaded yet leaves the file for `main`, which replaces the
                // command-line input only when that input is absent.
                if (!w.hasInitalized) {
                    fileWaittingForDisplay = filename;
                } else {
                    Throwable ex = w.loadMolFiles(filename, false, null, false);
                    if (ex != null) {
                        SwingUtilities.invokeLater(() -> {
                            SwingErrorDisplay error = new SwingErrorDisplay(w);
                            error.error(ex);
                        });
                    }
                }
                w.setTitle(w.getPreferredTitle());
            }
        } else if (viewWindows.isEmpty()) {
            // No window exists yet, so `main` picks the file up after it creates the first one.
            fileWaittingForDisplay = filename;
        } else {
            openFileInNewWindow(filename);
        }
    }

    /**
     * Builds a window with default options on the event dispatch thread, loads the file on the
     * calling thread, and then shows the window. Showing goes through the event queue when called
     * from elsewhere.
     */
    private static void openFileInNewWindow(String filename) {
        ViewApplication w;
        if (!EventQueue.isDispatchThread()) {
            w = createInEDT(STARTAT_DEFAULT, MAXSIZE_DEFAULT, false, false, null, VCOLS_DEFAULT, VROWS_DEFAULT, 0, handler);
        } else {
            w = new ViewApplication(STARTAT_DEFAULT, MAXSIZE_DEFAULT, false, false, null, VCOLS_DEFAULT, VROWS_DEFAULT, 0);
        }
        // These are fixed values here; command-line settings do not apply to windows opened later.
        w.viewPane.setTabScale(-1.0);
        w.viewPane.setDebug(0);
        w.viewPane.setExperimentalEnabled(false);
        Throwable ex = w.loadMolFiles(filename, false, null, false);
        // A null geometry makes `showWindow` keep the saved or packed size.
        Rectangle fgeometry = null;
        if (!EventQueue.isDispatchThread()) {
            EventQueue.invokeLater(() -> {
                w.setTitle(w.getPreferredTitle());
                showWindow(w, fgeometry);
                if (ex != null) {
                    SwingErrorDisplay error = new SwingErrorDisplay(w);
                    error.error(ex);
                }
            });
        } else {
            w.setTitle(w.getPreferredTitle());
            showWindow(w, fgeometry);
            if (ex != null) {
                SwingErrorDisplay error = new SwingErrorDisplay(w);
                error.error(ex);
            }
        }
    }

    /**
     * Closes all windows only if none of their panes cancels the exit. One cancel stops the whole
     * action before any window is touched. Each window may still stay open if its own save prompt
     * is cancelled.
     */
    private static void closeAll() {
        for (int i = viewWindows.size() - 1; i >= 0; i--) {
            ViewApplication w = viewWindows.elementAt(i);
            if (w.viewPane.isExitCanceled()) {
                return;
            }
        }
        // Runs from the end because `windowClosing` removes each closed window from `viewWindows`.
        // Going backwards keeps the remaining indices valid.
        for (int i = viewWindows.size() - 1; i >= 0; i--) {
            ViewApplication w = viewWindows.elementAt(i);
            w.windowClosing(null);
        }
    }
}
