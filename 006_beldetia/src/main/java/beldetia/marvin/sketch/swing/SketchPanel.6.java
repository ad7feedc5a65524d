package beldetia.marvin.sketch.swing;

import beldetia.calculations.cip.CIPStereoCalculator;
import beldetia.license.HasSpecialLicenseRule;
import beldetia.marvin.common.UserSettings;
import beldetia.marvin.common.swing.DnD;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.sketch.History;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.swing.modules.MTextBoxEditor;
import beldetia.marvin.sketch.tool.ToolOwner;
import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import beldetia.struc.RgMoleculeGraphIface;
import beldetia.struc.graphics.MTextBox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.ComponentListener;
import java.awt.event.WindowListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.EnumSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the Swing sketcher panel with one canvas and one MolEditor. Most setters hold the mol
 * panel lock while they rebuild painters or change editor settings.
 */
@HasSpecialLicenseRule
public class SketchPanel extends MolPanel implements WindowListener, ComponentListener, AncestorListener, ChangeListener, ToolOwner, CommandExcecutor, CommandCaller {
    private static final Logger LOG = LoggerFactory.getLogger(SketchPanel.class);

    //the one and only canvas
    private final SketchCanvas sketchCanvas;

    //the keybindings
    private SketchKeyBindings sketchKeyBindings;

    private MolPainter mpainter;

    //the currently edited MObject
    private MObjectEditor objectEditor;
    //the current MObjectEditor for MTextBox
    private MObjectEditor textBoxEditor;

    private double sketchScale;

    private transient DnD sketchDnD;

    //we have exactly one editor. It is at the same time the model (for the toolhandler),
    //and the "controller" for the molecule.
    private final MolEditor editor;

    private final SketchScrollPane scrollPane;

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
        // The calculation runs on a new single-thread executor so the caller waits at most
        // MAX_CALCULATION_TIME_MILLISECONDS. Only success or failure within that time is used, and
        // the computed descriptors are discarded. A timeout, an exception thrown by the
        // calculation and an interrupt of the waiting thread all count as a problem.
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
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<?> future = executor.submit(r);
        try {
            future.get(MAX_CALCULATION_TIME_MILLISECONDS, TimeUnit.MILLISECONDS);
            LOG.debug("Stereo calculation OK");
            return false;
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            LOG.debug("Stereo calculation takes too long");
            // cancel(true) only interrupts the worker thread. A calculation that does not react to
            // interruption keeps running after this method has returned.
            future.cancel(true);
            return true;
        } finally {
            // shutdown lets the worker thread end once its task finishes. It does not wait for
            // that, so a timed-out calculation never blocks the caller past the limit.
            executor.shutdown();
        }
    }

    public void warnUserForStereoCalculationProblem(){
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
        // The outer light gray line surrounds inner padding of 7 pixels at the top, 10 at the
        // sides and 30 at the bottom.
        Border b2 = BorderFactory.createEmptyBorder(7,10,30,10);
        return BorderFactory.createCompoundBorder(b1,b2);
    }

    private void disallowRSVisible(){
        painterCommon.setChiralitySupport(0);
        // The chirality bits are read after setChiralitySupport(0), so the stored user setting
        // matches what painterCommon now holds. Masking with 0xc000 and shifting by 14 gives an
        // index from 0 to 3, so RS_OPTIONS needs at least four entries. For example, dispopts
        // 0x4000 gives index 1.
        userSettings.setChiralitySupport(String.valueOf(RS_OPTIONS[
                (painterCommon.getDispopts()&0xc000
                        )>>14]));
    }

    private boolean increaseCanvasIfNeeded(Rectangle2D bounds) {
        // The editor corner is updated and the canvas repainted even when the canvas did not grow.
        // The return value only reports whether it did.
        boolean increased = sketchCanvas.increaseCanvasIfNeeded(bounds);
        getEditor().getContext().updateEditorCorner(sketchCanvas.getPreferredSize());
        sketchCanvas.repaint();
        return increased;
    }

    private Rectangle2D getCurrentFragmentBounds() {
        if (getTool().getPiece() != null) {
            return sketchCanvas.getPainter().getBoundsFor(getTool().getPiece());
        }
        // Without a fragment being placed, the result is an empty rectangle at the origin rather
        // than null.
        return new Rectangle2D.Double();
    }

    private Rectangle2D getCurrentMoleculeBounds() {
        Molecule m = editor.getMol();
        return sketchCanvas.getPainter().getBoundsFor(m);
    }

    private boolean isRgMolecule(Molecule molecule) {
        // A molecule without any R-group definitions is not treated as an R-group molecule, even
        // if its type supports them.
        return molecule instanceof RgMoleculeGraphIface
                && ((RgMoleculeGraphIface) molecule).getRgroupCount() > 0;
    }

    public void setMol(String s, String opts) {
        // A null or whitespace-only string clears the molecule instead of being passed to the
        // loader.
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
        int prevdim = getCleanDim();
        if (dim != prevdim) {
            // The current background and rendering are saved as the defaults of the old dimension
            // before the defaults of the new one are applied. For example, when switching from 2
            // to 3, the current background becomes the 2D default and the stored 3D default is
            // shown. Nothing happens if the dimension is unchanged.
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
        // This panel holds exactly one molecule, so only cell 0 has a document. Every other index
        // yields null, which matches getMolCount.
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

        painterCommon.setDispopts(opts);
        // The display options are also pushed into mpainter's own common settings, which may be
        // separate from painterCommon. mpainter may not exist yet.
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
            painterCommon.setBoldBondWidth(w);
            // Each size change builds a new painter from painterCommon. Background and scale are
            // copied onto it so the replacement does not reset them. The same instance goes to
            // both the editor and the canvas so the two draw identically.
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
            // The molecule center is taken before the bond length changes so updateCanvas can keep
            // the molecule at the same place after the coordinates are rescaled.
            Point2D origMolCenter = calcMoleculeDocumentCenter();
            super.setBondLength(l);
            painterCommon.setBondLength(l);
            MolPainter painter = new MolPainter(painterCommon);
            painter.setBackground(getBackground());
            painter.setScale(getScale());
            getEditor().setPainter(painter);
            getCanvas().setPainter(painter);
            // Text box sizes are recomputed before updateCanvas so the canvas bounds account for
            // the rescaled boxes.
            sketchCanvas.updateTextBoxSizes();
            updateCanvas(origMolCenter);
            getCanvas().repaint();
        }
    }

    @Override
    public void setBondSpacing(double w) {
        synchronized (getMolPanelLock()) {
            super.setBondSpacing(w);
            // The atom size is taken from the user settings, which super.setAtomsize is expected
            // to have updated, so a spacing change keeps the current atom size.
            setAtomAndBondSizes(getUserSettings().getAtomSize(), w);
            updateCanvas();
        }
    }

    /**
     * The atom size is applied only to the new painter, while the bond spacing goes into
     * painterCommon. Later painters built from painterCommon therefore keep the spacing but not
     * the atom size.
     */
    private void setAtomAndBondSizes(double l, double w) {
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
            if (mpainter != null) {
                // getGraphics returns null when the panel is not displayable. The instanceof test
                // then passes null instead of failing.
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
        MolPainter molPainter = getEditor().getPainter();

        // The viewport center is converted to molecule coordinates before the scale changes,
        // because after changeScale the same screen point maps to a different atomic point.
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
            // The property change is fired only when the value actually changes. The old value is
            // boxed, so equals compares it with the autoboxed argument.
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
        // The field is copied to a local so the null check and the call see the same value.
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
        // When the editor has no painter yet, the panel background stands in for the molecule
        // background.
        return getEditor().getPainter() == null ? super.getBackground() : getEditor().getPainter().getBackground();
    }

    @Override
    public void setMolbg(Color c) {
        if (getEditor().getPainter() != null) {
            getEditor().getPainter().setBackground(c);
        }
        // This calls super.setBackground directly, so unlike setBackground the child components
        // keep their colors.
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
        // This needs a loaded molecule, because getMol() is dereferenced without a null check. The
        // panel-level color is still passed to super when the molecule has no document.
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
        for (int i = container.getComponentCount() - 1; i >= 0; i--) {
            Component c = container.getComponent(i);
            // The canvas keeps its own background, but the recursion still descends into it, so
            // any child components of the canvas are recolored.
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
        File f = file;
        if (f != null) {
            // A file is replaced by its directory. Directories and paths that do not exist are
            // stored unchanged, because isFile is false for them.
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
        UserSettings settings = getUserSettings();
        if (settings != null) {
            // Every dimension other than 3, including 0, reads the 2D default. Without user
            // settings the result is null.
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
        // Dimension 0 updates both the 2D and 3D defaults. Any value other than 0, 2 or 3 changes
        // nothing.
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
        // The display options are captured before the change so fireDispoptsChange can tell
        // whether anything changed. The molecules are repainted only in that case, but the user
        // setting is always stored.
        int opts0 = painterCommon.getDispopts();
        painterCommon.setCarbonVisibility(s);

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
        fireChangeEvent();
        updatePagesMenu();
        // The editor mode follows whether the molecule editor currently has a focused text box.
        if (getEditor().getFocusedMTextBox() != null) {
            setEditorMode(1);
        } else {
            setEditorMode(0);
        }
    }

    // mode 1 edits the focused text box, any other mode ends object editing
    private void setEditorMode(int mode) {
        // The old editor is always ended before the new one begins. Both calls happen only when
        // the editor instance changes. Moving focus between two text boxes keeps the same editor
        // and only retargets it through setMObject.
        MObjectEditor prevobjed = objectEditor;
        MObjectEditor nextobjed = null;
        if (mode==1){
            MolEditor med = getEditor();
            // The text box editor is created on first use and registered with the key bindings
            // once, and it is reused afterwards.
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


}
