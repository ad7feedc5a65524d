package beldetia.marvin.view.swing;

import beldetia.calculations.clean.Cleaner;
import beldetia.common.swing.io.output.FileSaveResult;
import beldetia.formats.MolExporter;
import beldetia.marvin.common.UserSettings;
import beldetia.marvin.io.ArrayMDocSource;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.common.swing.action.CommonActions;
import beldetia.marvin.modules.print.Print2Device;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.swing.ActionCheckBoxMenuItem;
import beldetia.marvin.swing.ActionMenuItem;
import beldetia.marvin.util.CancelPrintException;
import beldetia.marvin.view.MDocStorage;
import beldetia.marvin.view.SequentialScheduler;
import beldetia.marvin.view.modules.sketchbridge.MViewSketch;
import beldetia.marvin.view.swing.action.DragToSpinAction;
import beldetia.marvin.view.swing.action.MsketchAction;
import beldetia.marvin.view.swing.action.PrintAllAction;
import beldetia.marvin.view.swing.action.PrintCellAction;
import beldetia.marvin.view.swing.action.PrintVisibleAction;
import beldetia.marvin.view.swing.action.QuantSpinAction;
import beldetia.marvin.view.swing.action.RewindAction;
import beldetia.marvin.view.swing.action.SaveAllAction;
import beldetia.marvin.view.swing.action.SaveSelectedAction;
import beldetia.marvin.view.swing.action.StartrotAction;
import beldetia.marvin.view.swing.modules.FindText;
import beldetia.marvin.view.swing.modules.GridBagView;
import beldetia.marvin.view.swing.modules.PrintView;
import beldetia.marvin.view.swing.modules.SpreadsheetView;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The viewer's panel: shows the records of a document storage in cells, laid out by its view
 * handler. The handler is chosen with the <code>viewhandler</code> parameter:
 * <code>GridBagView</code> (with <code>cols</code>, <code>visiblecols</code>,
 * <code>visiblerows</code>, <code>layout</code> and <code>param</code>) or
 * <code>SpreadsheetView:</code> followed by the column specification (with
 * <code>rowheight</code> and <code>columnwidth</code>).
 */
public class ViewPanel extends MolPanel {

    private static final long serialVersionUID = 1L;
    private static final int SPIN_DELAY = 50;
    private static final int QUANT_SPIN_DELAY = 500;

    /**
     * Hears documents pasted into the panel.
     */
    public interface PasteListener {

        /**
         * @param docs the pasted documents
         * @param irec the record they were pasted into
         */
        void pasted(MDocument[] docs, int irec);
    }

    /** The painter settings of the panel, shared with the cell renderers. */
    public final MolPainterCommon painterCommon = super.painterCommon;

    /** Labels of the viewer's actions. */
    private static final ResourceBundle RESOURCES = getResourceBundle(ViewPanel.class.getName());

    /** The parameters that lay out the cells; setting any of them makes a new view handler. */
    private static final java.util.Set<String> LAYOUT_PARAMETERS = java.util.Set.of("viewhandler", "rows", "cols",
            "visiblerows", "visiblecols", "layout", "param", "rowheight", "columnwidth");

    private final MDocStorage storage = new MDocStorage(0);
    private final SequentialScheduler scheduler = new SequentialScheduler();
    private final List<PasteListener> pasteListeners = new ArrayList<>();
    private final Map<Integer, Molecule[]> frames = new HashMap<>();
    private final Map<Integer, Timer> animations = new HashMap<>();
    private final Map<String, Font> fieldFonts = new HashMap<>();
    private ViewHandler viewHandler;
    private TableSupport tableSupport;
    private CommonActions commonActions;
    private String handlerSpec;
    private int selectedCell = -1;
    private int markedAtom = -1;
    private boolean detachable;
    private int borderWidth;
    private JMenu recentFileMenu;
    private FindText findText;
    private MViewSketch sketchBridge;
    private int editable;
    private boolean dragToSpin;
    private Timer spinTimer;
    private double tabScale = -1;

    /**
     * @param parent the component the dialogs belong to, or null
     * @param dim the clean dimension (2 or 3)
     * @param settings the user settings, or null to read the user's settings file
     */
    public ViewPanel(Component parent, int dim, UserSettings settings) {
        super(parent, settings);
        setLayout(new BorderLayout());
        setCleanDim(dim);
        setViewHandler(new GridBagView(this, storage, scheduler, 1, 1, 1, null, null));
    }

    // ------------------------------------------------------------------ view handler

    public ViewHandler getViewHandler() {
        return viewHandler;
    }

    private void setViewHandler(ViewHandler vh) {
        if (viewHandler != null) {
            remove(viewHandler.getComponent());
        }
        viewHandler = vh;
        add(vh.getComponent(), BorderLayout.CENTER);
        revalidate();
        repaint();
    }

    /**
     * Sets parameters; a changed view handler specification replaces the view handler.
     */
    @Override
    public void setProperties(Properties properties) {
        super.setProperties(properties);
        String spec = getParameter("viewhandler");
        boolean layoutChanged = false;
        for (String key : properties.stringPropertyNames()) {
            layoutChanged |= LAYOUT_PARAMETERS.contains(key.toLowerCase(java.util.Locale.ROOT));
        }
        if (layoutChanged || spec != null && !spec.equals(handlerSpec)) {
            handlerSpec = spec;
            setViewHandler(createViewHandler(spec != null ? spec : "GridBagView"));
        }
        String e = properties.getProperty("editable");
        if (e != null) {
            setEditable(Integer.parseInt(e.trim()));
        }
    }

    private ViewHandler createViewHandler(String spec) {
        if (spec.startsWith("SpreadsheetView")) {
            int colon = spec.indexOf(':');
            return new SpreadsheetView(this, storage, scheduler, colon >= 0 ? spec.substring(colon + 1) : "#,M",
                    intParameter("rowheight", 100), intParameter("columnwidth", 100),
                    intParameter("visiblerows", 4));
        }
        int cols = intParameter("cols", 1);
        // rows 0: as many rows as the records need
        int rows = intParameter("rows", 0);
        return new GridBagView(this, storage, scheduler, cols, intParameter("visiblecols", cols),
                intParameter("visiblerows", Math.max(rows, 1)), getParameter("layout"), getParameter("param"));
    }

    private int intParameter(String name, int def) {
        String s = getParameter(name);
        try {
            return s != null ? Integer.parseInt(s.trim()) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * @return the table support of the panel, made on first use
     */
    public TableSupport getTableSupport() {
        if (tableSupport == null) {
            tableSupport = new TableSupport(this);
        }
        return tableSupport;
    }

    // ------------------------------------------------------------------ cells

    /**
     * Sets the molecule of a cell.
     */
    public void setM(int i, Molecule m) {
        setM(i, m == null ? null : new Molecule[] {m});
    }

    /**
     * Sets the molecules of a cell; more than one are the frames of an animation. A running
     * animation of the cell stops.
     */
    public void setM(int i, Molecule[] ms) {
        animate(-i - 1);
        if (ms == null || ms.length == 0 || ms[0] == null) {
            frames.remove(i);
            viewHandler.setDocument(i, null);
        } else {
            frames.put(i, ms.clone());
            viewHandler.setDocument(i, documentOf(ms[0]));
        }
        firePropertyChange("doc" + i, null, null);
    }

    private static MDocument documentOf(Molecule m) {
        return m.getDocument() != null ? m.getDocument() : new MDocument(m);
    }

    /**
     * @return the molecule of a cell, or null
     */
    public Molecule getM(int i) {
        MDocument d = viewHandler.getDocument(i);
        return d != null ? d.getPrimaryMolecule() : null;
    }

    /**
     * Sets the document of a cell. A running animation of the cell stops.
     */
    public void setDocument(MDocument doc, int i) {
        animate(-i - 1);
        frames.remove(i);
        viewHandler.setDocument(i, doc);
        firePropertyChange("doc" + i, null, null);
    }

    /**
     * Replaces the document of a record, in the storage and in its cell.
     *
     * @param irec the record
     * @param doc the new document
     * @param label the label of the cell, or null for the storage's label
     */
    public void updateRecord(int irec, MDocument doc, String label) {
        storage.storeMainDoc(doc, irec);
        if (tableSupport != null) {
            tableSupport.setDocument(irec, doc);
        } else {
            setDocument(doc, irec);
            viewHandler.setL(irec, label != null ? label : storage.getDocLabel(irec, doc));
        }
    }

    @Override
    public MDocument getDocument(int icell) {
        return viewHandler.getDocument(icell);
    }

    @Override
    public int getMolCount() {
        return viewHandler.getCellCount();
    }

    /**
     * @return the number of cells
     */
    public int getCellCount() {
        return viewHandler.getCellCount();
    }

    @Override
    public void repaintMolComponent(int icell) {
        viewHandler.updateVisibleCells(viewHandler.rowFromRecordIndex(icell));
    }

    /**
     * @return the canvas that shows the cell, or null if the grid does not show it or the table
     *         has not loaded it
     */
    public ViewCanvas getCanvas(int icell) {
        return viewHandler instanceof GridBagView gbv ? gbv.getCanvasOfRecord(icell)
                : viewHandler instanceof SpreadsheetView sv ? sv.getCanvas(icell) : null;
    }

    /**
     * @return the index of the cell among the visible cells, or -1 if it is not visible
     */
    public int getVisibleCellIndex(int icell) {
        int k = icell - viewHandler.getTopLeft();
        return k >= 0 && k < getVisibleRows() * getVisibleCols() ? k : -1;
    }

    /**
     * Writes the center of the view of a cell into {@code c}.
     *
     * @return the center
     */
    public DPoint3 getCenter(int icell, DPoint3 c) {
        DPoint3 center = viewHandler.getMolCenter(icell);
        if (center == null) {
            MDocument doc = getDocument(icell);
            Molecule m = doc != null ? doc.getPrimaryMolecule() : null;
            center = m != null ? m.calcCenter() : new DPoint3();
        }
        c.x = center.x;
        c.y = center.y;
        c.z = center.z;
        return c;
    }

    public int getSelectedCellIndex() {
        return selectedCell;
    }

    public void setSelectedCellIndex(int i) {
        selectedCell = i;
        viewHandler.refreshCells();
    }

    /**
     * @return the selected cell among the visible cells, or -1
     */
    public int getVisibleSelectedCellIndex() {
        return selectedCell < 0 ? -1 : getVisibleCellIndex(selectedCell);
    }

    public void unSelectSelectedCell() {
        setSelectedCellIndex(-1);
    }

    public int getMarkedAtom() {
        return markedAtom;
    }

    /**
     * @param i the index of the marked atom, or -1
     * @param repaint whether to repaint now
     */
    public void setMarkedAtom(int i, boolean repaint) {
        markedAtom = i;
        if (repaint) {
            repaint();
        }
    }

    public int getColumnCount() {
        return viewHandler.getColumnCount();
    }

    /**
     * @return the number of rows of all records
     */
    public int getRowCount0() {
        return viewHandler.rowCount();
    }

    public int getVisibleRows() {
        return viewHandler.getVisibleRows();
    }

    public int getVisibleCols() {
        return viewHandler instanceof GridBagView gbv ? gbv.getVisibleCols() : viewHandler.getColumnCount();
    }

    /**
     * @return the maxima of the horizontal and the vertical scroll bar, -1 for a missing bar
     */
    public int[] getScrollBarsMax() {
        if (viewHandler instanceof GridBagView gbv) {
            return new int[] {-1, gbv.getScrollBar().getMaximum()};
        }
        return new int[] {0, viewHandler.rowCount() * viewHandler.getScrollBarRowIncrement()};
    }

    /**
     * @return the minima of the scroll bars, -1 for a missing bar
     */
    public int[] getScrollBarsMin() {
        return new int[] {viewHandler instanceof GridBagView ? -1 : 0, 0};
    }

    /**
     * @return the positions of the scroll bars, -1 for a missing bar
     */
    public int[] getScrollBarsValue() {
        int row = viewHandler.rowFromRecordIndex(viewHandler.recordIndexFromCellIndex(viewHandler.getTopLeft()));
        if (viewHandler instanceof GridBagView) {
            return new int[] {-1, row};
        }
        return new int[] {0, row * viewHandler.getScrollBarRowIncrement()};
    }

    /**
     * Sets the number of rows the vertical scroll bar covers.
     */
    public void setVerticalScrollBarMaximum(int max) {
        if (viewHandler instanceof GridBagView gbv) {
            gbv.getScrollBar().setMaximum(max);
        }
    }

    public boolean isDetachable() {
        return detachable;
    }

    public void setDetachable(boolean b) {
        detachable = b;
    }

    /**
     * Sets the width of the border around the cells.
     */
    public void setBorderWidth(int w) {
        borderWidth = w;
        setBorder(w > 0 ? javax.swing.BorderFactory.createLineBorder(Color.gray, w) : null);
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    /**
     * @param e 0: the cells cannot be edited, 1: a double click opens the cell in a sketcher
     */
    public void setEditable(int e) {
        editable = e;
    }

    public int getEditable() {
        return editable;
    }

    /**
     * @param s the scale of every cell, or a negative number to fit each molecule into its cell
     */
    public void setTabScale(double s) {
        tabScale = s;
        repaint();
    }

    public double getTabScale() {
        return tabScale;
    }

    /**
     * @param dim the dimension of the molecule
     * @return the molecule background for the dimension
     */
    public Color getMolbg(int dim) {
        return getMolbg();
    }

    public Font getFieldFont(String field) {
        return fieldFonts.get(field);
    }

    public void setFieldFont(String field, Font f) {
        fieldFonts.put(field, f);
    }

    // ------------------------------------------------------------------ animation

    /**
     * @return true if the cell holds more than one frame
     */
    public boolean isAnimated(int icell) {
        Molecule[] f = frames.get(icell);
        return f != null && f.length > 1;
    }

    /**
     * Starts the animation of a cell, or stops it with a negative argument {@code -icell-1}.
     */
    public void animate(int i) {
        int icell = i >= 0 ? i : -i - 1;
        Timer old = animations.remove(icell);
        if (old != null) {
            old.stop();
        }
        if (i < 0 || !isAnimated(icell)) {
            return;
        }
        Molecule[] f = frames.get(icell);
        int[] next = {0};
        Timer t = new Timer(100, e -> {
            next[0] = (next[0] + 1) % f.length;
            viewHandler.setDocument(icell, documentOf(f[next[0]]));
        });
        animations.put(icell, t);
        t.start();
    }

    // ------------------------------------------------------------------ events

    public void addPasteListener(PasteListener l) {
        pasteListeners.add(l);
    }

    /**
     * Fires a property change to the listeners of the panel.
     */
    public void firePropertyChangeEvent(String name, Object oldValue, Object newValue) {
        firePropertyChange(name, oldValue, newValue);
    }

    @Override
    public void molLoaded(int idx, Molecule... mols) {
        EventQueue.invokeLater(() -> {
            setM(idx, mols);
            if (idx == 0 && mols != null) {
                MDocument[] docs = new MDocument[mols.length];
                for (int k = 0; k < mols.length; k++) {
                    docs[k] = documentOf(mols[k]);
                }
                for (PasteListener l : new ArrayList<>(pasteListeners)) {
                    l.pasted(docs, idx);
                }
            }
        });
    }

    // ------------------------------------------------------------------ actions

    @Override
    public String getProgName() {
        return "MarvinView";
    }

    public CommonActions getCommonActions() {
        if (commonActions == null) {
            commonActions = new CommonActions(this, new int[0], null);
        }
        return commonActions;
    }

    private Molecule selectedMolecule() {
        int i = selectedCell >= 0 ? selectedCell : 0;
        return getM(i);
    }

    @Override
    public void saveMolfile(File f, Molecule mol, String opts) {
        try (MolExporter ex = new MolExporter(f.getPath(), opts)) {
            ex.write(mol);
            savePerformed(f);
        } catch (IOException e) {
            getErrorDisplay().error("Cannot save " + f, e);
        }
    }

    private FileSaveResult saveAll(File f, String fmt) {
        try (MolExporter ex = new MolExporter(f.getPath(), fmt)) {
            for (int i = 0; i < storage.getSize(); i++) {
                MDocument d = storage.getMainDoc(i);
                if (d != null) {
                    ex.write(d.getPrimaryMolecule());
                }
            }
            savePerformed(f);
            return FileSaveResult.SAVED;
        } catch (IOException e) {
            getErrorDisplay().error("Cannot save " + f, e);
            return FileSaveResult.IO_ERROR;
        } catch (MDocStorage.RecordUnavailableException e) {
            return FileSaveResult.SAVED;
        }
    }

    private File chooseSaveFile() {
        JFileChooser fc = new JFileChooser(getSaveCwdFromUserSettings());
        if (fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        setSaveCwdToUserSettings(fc.getSelectedFile());
        return fc.getSelectedFile();
    }

    private static String formatOf(File f) {
        String n = f.getName();
        int dot = n.lastIndexOf('.');
        return dot >= 0 ? n.substring(dot + 1) : "mrv";
    }

    /**
     * Saves every record into a file the user chooses.
     */
    public void doSaveAll() {
        File f = chooseSaveFile();
        if (f != null) {
            saveAll(f, formatOf(f));
        }
    }

    /**
     * The viewer does not change the records, so nothing is left to save before closing.
     *
     * @return {@link FileSaveResult#NOT_SAVED}
     */
    public FileSaveResult doSaveAllBeforeClose() {
        return FileSaveResult.NOT_SAVED;
    }

    /**
     * Saves the molecule of the selected cell into a file the user chooses.
     */
    public void doSaveSelected() {
        Molecule m = selectedMolecule();
        File f = m != null ? chooseSaveFile() : null;
        if (f != null) {
            saveMolfile(f, m, formatOf(f));
        }
    }

    /**
     * Saves the image of the selected cell into a file the user chooses.
     */
    public void doSaveImage() {
        if (showSaveImageFileChooser()) {
            saveImage(Math.max(selectedCell, 0));
        }
    }

    private void print(PrintMode mode) {
        try {
            Print2Device p = new Print2Device(this, getUserSettings());
            p.initSettings(mode);
            p.doPrint();
        } catch (CancelPrintException e) {
            // cancelled by the user
        }
    }

    public void doPrintAll() {
        print(PrintMode.MULTI_PAGE);
    }

    public void doPrintVisible() {
        print(PrintMode.SINGLE_PAGE);
    }

    public void doPrintCell() {
        print(PrintMode.SINGLE_CELL);
    }

    /**
     * Prints the view, a page for each screen of records.
     */
    public void print() {
        PrintView pv = new PrintView();
        pv.setViewPanel(this);
        pv.print();
    }

    /**
     * Opens the find dialog, which looks for a text in the fields of the records or goes to a
     * record number, starting after the top row.
     */
    public void doFind() {
        if (findText == null) {
            findText = new FindText();
        }
        findText.setViewHandler(viewHandler);
        findText.setParent(SwingUtilities.getWindowAncestor(this));
        findText.show();
    }

    /**
     * Opens the molecule of the selected cell in a sketcher.
     */
    public void doMsketch() {
        int i = Math.max(selectedCell, 0);
        if (getDocument(i) != null) {
            if (sketchBridge == null) {
                sketchBridge = new MViewSketch(this);
            }
            sketchBridge.show(i);
        }
    }

    /**
     * Shows the first records again.
     */
    public void doRewind() {
        viewHandler.setTopLeft(0);
    }

    /**
     * Starts turning the selected cell in steps of 30 degrees, or stops it.
     */
    public void doQuantSpin() {
        spin(spinTimer == null || spinTimer.getDelay() != QUANT_SPIN_DELAY, QUANT_SPIN_DELAY, 30);
    }

    /**
     * Starts (true) or stops (false) turning the selected cell around the vertical axis.
     */
    public void doStartrot(boolean b) {
        spin(b, SPIN_DELAY, 5);
    }

    private void spin(boolean start, int delay, double degrees) {
        if (spinTimer != null) {
            spinTimer.stop();
            spinTimer = null;
        }
        if (start) {
            int icell = Math.max(selectedCell, 0);
            spinTimer = new Timer(delay, e -> rotateCell(icell, degrees, 0));
            spinTimer.start();
        }
    }

    /**
     * Turns the view of a cell around the vertical and the horizontal axis.
     */
    public void rotateCell(int icell, double degreesY, double degreesX) {
        CTransform3D t = new CTransform3D();
        if (degreesY != 0) {
            t.setRotation(0, 1, 0, Math.toRadians(degreesY));
        }
        if (degreesX != 0) {
            CTransform3D tx = new CTransform3D();
            tx.setRotation(1, 0, 0, Math.toRadians(degreesX));
            t.mul(tx);
        }
        viewHandler.getMolPainter(icell).transform(t, true);
        repaintMolComponent(icell);
    }

    /**
     * @param b true to turn a cell by dragging the mouse over it
     */
    public void doSetDragToSpin(boolean b) {
        dragToSpin = b;
    }

    public boolean isDragToSpin() {
        return dragToSpin;
    }

    @Override
    public void doSource() {
        int i = Math.max(selectedCell, 0);
        MDocument d = getDocument(i);
        if (d != null) {
            editSource(d, i, viewHandler.getMolPainter(i), false);
        }
    }

    @Override
    public void doCopySMILES() {
        MDocument d = getDocument(Math.max(selectedCell, 0));
        if (d != null) {
            setMClipboardMol(d, viewHandler.getMolPainter(Math.max(selectedCell, 0)), "smiles");
        }
    }

    @Override
    public void doCopyAs() {
        putMoleculeAsMRVToClipboard();
    }

    @Override
    public void doCopyAsOLEDirect() {
        putMoleculeAsMRVToClipboard();
    }

    /**
     * Puts the molecule of the selected cell on the clipboard in MRV format.
     */
    public void putMoleculeAsMRVToClipboard() {
        int i = Math.max(selectedCell, 0);
        MDocument d = getDocument(i);
        if (d != null) {
            setMClipboardMol(d, viewHandler.getMolPainter(i), "mrv");
        }
    }

    @Override
    public void doPaste() {
        Molecule m = getMClipboardMol();
        if (m != null) {
            molLoaded(Math.max(selectedCell, 0), m);
        }
    }

    @Override
    public void doRegenBonds() {
        regenBonds(Math.max(selectedCell, 0));
    }

    @Override
    public void doClean(int dim) {
        int i = Math.max(selectedCell, 0);
        Molecule m = getM(i);
        if (m != null) {
            Cleaner.clean(m, dim, dim == 2 ? getClean2dOpts() : getClean3dOpts());
            repaintMolComponent(i);
        }
    }

    @Override
    public void doClean2dWedgeBonds() {
        int i = Math.max(selectedCell, 0);
        Molecule m = getM(i);
        if (m != null) {
            clean2dWedgeBonds(i, m);
        }
    }

    @Override
    public void doResetView() {
        viewHandler.setTopLeft(viewHandler.getTopLeft());
        repaint();
    }

    /**
     * Aromatizes (true) or dearomatizes (false) the molecules of the cells.
     */
    public void doAromatize(boolean b) {
        for (int i = 0; i < getMolCount(); i++) {
            Molecule m = getM(i);
            if (m != null) {
                if (b) {
                    m.aromatize();
                } else {
                    m.dearomatize();
                }
            }
        }
        repaintMols();
    }

    /**
     * Aromatizes the molecules of the cells with a method.
     */
    public void doAromatizeMethod(int method) {
        for (int i = 0; i < getMolCount(); i++) {
            Molecule m = getM(i);
            if (m != null) {
                m.aromatize(method);
            }
        }
        repaintMols();
    }

    // ------------------------------------------------------------------ menus

    /**
     * Fills a menu with the recently opened files.
     */
    public void makeRecentFileListMenu(JMenu menu) {
        recentFileMenu = new JMenu("Recent Files");
        menu.add(recentFileMenu);
        updateRecentFileListMenu();
    }

    /**
     * Lists the recent files of the user settings in the recent file menu again.
     */
    public void updateRecentFileListMenu() {
        if (recentFileMenu == null) {
            return;
        }
        recentFileMenu.removeAll();
        for (String path : getUserSettings().getViewRecentFileList()) {
            JMenuItem mi = new JMenuItem(path);
            mi.addActionListener(e -> openMolfile(new File(path), null));
            recentFileMenu.add(mi);
        }
        recentFileMenu.setEnabled(recentFileMenu.getItemCount() > 0);
    }

    public void removeRecentFile(File f) {
        getUserSettings().removeViewRecentFile(f);
        updateRecentFileListMenu();
    }

    public void makeSaveAsMenu(JMenu menu, boolean popup, Object target) {
        menu.add(new ActionMenuItem(new SaveSelectedAction(RESOURCES, this)));
        menu.add(new ActionMenuItem(new SaveAllAction(RESOURCES, this)));
        menu.addSeparator();
        menu.add(new ActionMenuItem(new PrintAllAction(RESOURCES, this)));
        menu.add(new ActionMenuItem(new PrintVisibleAction(RESOURCES, this)));
        menu.add(new ActionMenuItem(new PrintCellAction(RESOURCES, this)));
    }

    public void makeEditMenu(JMenu menu, boolean popup, Object target) {
        menu.add(new ActionMenuItem(getCommonActions().getCopyMRV()));
        menu.add(new ActionMenuItem(getCommonActions().getCopySMILES()));
        menu.add(new ActionMenuItem(getCommonActions().getSource()));
        menu.add(new ActionMenuItem(new MsketchAction(RESOURCES, this)));
        menu.addSeparator();
        JMenuItem find = new JMenuItem(RESOURCES.getString("find"));
        find.addActionListener(e -> doFind());
        menu.add(find);
        menu.addSeparator();
        menu.add(new ActionMenuItem(getCommonActions().getPreferences()));
    }

    public void makeStructureMenu(JMenu menu, boolean popup, Object target) {
        menu.add(new ActionMenuItem(getCommonActions().getAromatize()));
        menu.add(new ActionMenuItem(getCommonActions().getDearomatize()));
        menu.add(new ActionMenuItem(getCommonActions().getHydrogenizeAction()));
        menu.add(new ActionMenuItem(getCommonActions().getDehydrogenizeAction()));
        menu.add(new ActionMenuItem(getCommonActions().getClean2dAction()));
    }

    /**
     * Adds the view submenus (background colours, reset view).
     */
    public void addViewSubmenus(JMenu menu, boolean popup) {
        JMenu bg = new JMenu("Background");
        bg.add(new ActionMenuItem(getCommonActions().getWhitebg()));
        bg.add(new ActionMenuItem(getCommonActions().getBlackbg()));
        bg.add(new ActionMenuItem(getCommonActions().getChoosebg()));
        menu.add(bg);
        menu.add(new ActionMenuItem(getCommonActions().getResetViewAction()));
    }

    /**
     * @return the empty transform menu; {@link #addTransformViewMenuItems} fills it
     */
    public JMenu createTransformMenu(boolean popup) {
        return new JMenu("Transform");
    }

    public void addTransformViewMenuItems(JMenu menu, boolean popup, Object target) {
        JCheckBoxMenuItem rot = new JCheckBoxMenuItem("Rotate");
        rot.addActionListener(e -> doStartrot(rot.isSelected()));
        menu.add(rot);
        menu.add(new ActionMenuItem(new StartrotAction(RESOURCES, this)));
        menu.add(new ActionMenuItem(new QuantSpinAction(RESOURCES, this)));
        menu.add(new ActionMenuItem(new RewindAction(RESOURCES, this)));
        menu.add(new ActionCheckBoxMenuItem(new DragToSpinAction(RESOURCES, this)));
    }

    /**
     * Adds the animation items of a cell.
     */
    public void addAnimationMenu(JMenu menu, boolean popup, int icell, Object target) {
        JCheckBoxMenuItem mi = new JCheckBoxMenuItem("Animate");
        mi.setEnabled(isAnimated(icell));
        mi.addActionListener(e -> animate(mi.isSelected() ? icell : -icell - 1));
        menu.add(mi);
    }

    /**
     * Adds the tools menu to a menu bar or other container.
     *
     * @return the menu
     */
    public JMenu addViewToolsMenu(Container m) {
        JMenu menu = new JMenu("Tools");
        menu.add(new ActionMenuItem(getCommonActions().getSaveImageAction()));
        m.add(menu);
        return menu;
    }

    public JMenu addViewToolsMenu(JMenuBar m) {
        return addViewToolsMenu((Container) m);
    }

    @Override
    public void makeHelpMenu(Container menu, boolean popup, Object target) {
        menu.add(new ActionMenuItem(getCommonActions().getHelpContents()));
        menu.add(new ActionMenuItem(getCommonActions().getLicenses()));
        menu.add(new ActionMenuItem(getCommonActions().getAbout()));
    }

    @Override
    public void setMoleculeFromFile(File file, Molecule molecule) {
        setMoleculesFromFile(file, Map.of(0, molecule), true);
    }

    @Override
    public void setMoleculesFromFile(File file, Map<Integer, Molecule> moleculeMap, boolean notSelected) {
        setFile(file);
        showMolecules(new java.util.TreeMap<>(moleculeMap).values(), file != null ? file.getPath() : null);
    }

    @Override
    public void appendMolecule(Molecule molecule) {
        appendMolecules(List.of(molecule));
    }

    @Override
    public void appendMolecules(List<Molecule> molecules) {
        List<Molecule> all = new ArrayList<>();
        for (int i = 0; i < storage.getSize(); i++) {
            Molecule m = getM(i);
            if (m != null) {
                all.add(m);
            }
        }
        all.addAll(molecules);
        showMolecules(all, getFile() != null ? getFile().getPath() : null);
    }

    private void showMolecules(java.util.Collection<Molecule> mols, String name) {
        MDocument[] docs = new MDocument[mols.size()];
        int k = 0;
        for (Molecule m : mols) {
            docs[k++] = documentOf(m);
        }
        getTableSupport().start(new ArrayMDocSource(docs), name);
    }

    @Override
    public void setLoadedGUIProperties(MPropertyContainer guiProperties) {
        // loaded GUI properties are applied only while global GUI properties are saved
        if (getSaveGlobalGUIProperties()) {
            setGlobalGUIProperties(guiProperties);
        }
    }
}
