package beldetia.marvin.sketch.swing;
import beldetia.license.HasSpecialLicenseRule;
import beldetia.marvin.MoleculeDrawingUtil;
import beldetia.marvin.common.swing.DnD;
import beldetia.marvin.common.swing.MenuBarChangeListener;
import beldetia.marvin.common.swing.MolButton;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.common.swing.MoleculeProvider;
import beldetia.marvin.common.swing.modules.Print;
import beldetia.marvin.modules.datatransfer.ClipboardHandler;
import beldetia.marvin.modules.reaction.ReactionEditUtils;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.bounds.BoundCalculator;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.command.CallableSketchCommand;
import beldetia.marvin.sketch.command.DeleteSelectionCommand;
import beldetia.marvin.sketch.swing.modules.RlogicDialog;
import beldetia.marvin.sketch.swing.modules.SketchDnD;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.marvin.sketch.tool.SketchModeFactory;
import beldetia.marvin.sketch.tool.ToolOwner;
import beldetia.marvin.util.ColorSetUtil;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.PageSettings;
import beldetia.struc.graphics.MTextBox;
import beldetia.struc.prop.MBooleanProp;
import beldetia.struc.prop.MDoubleProp;
import beldetia.struc.prop.MStringProp;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.event.ComponentListener;
import java.awt.event.WindowListener;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import javax.swing.JMenuBar;
import javax.swing.JRootPane;
import javax.swing.JToolBar;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;

@HasSpecialLicenseRule
public class SketchPanel extends MolPanel implements WindowListener, ComponentListener, AncestorListener, ChangeListener, ToolOwner, CommandExcecutor, CommandCaller {
    private final SketchCanvas sketchCanvas;
    private final ToolbarDockPane dockPane;
    private boolean hasStatusBar;
    private MolButton mbutton;
    private MolPainter mpainter;
    private JMenuBar currentSketcherMenuBar;
    private PeriodicSystemDialog periodicSystemDialog;
    private final JRootPane rootPane;
    private transient DnD sketchDnD;
    private RlogicDialog rlogicDialog;
    private SketchGUIModule guiModule;
    private boolean toolbarVisible = true;
    private boolean detached;
    private MoleculeProvider moleculeProvider;
    private Print marvinPrint;
    private final MolEditor editor;
    private final SketchScrollPane scrollPane;

    public void updateControls() {
        MolEditor med = getEditor();
        int moldim = med.getMolDim();
        // Only a 3D molecule changes the clean dimension here; 2D leaves it unchanged.
        if (moldim == 3) {
            setCleanDim(moldim);
        }
        updateSketcherMenus();

        synchronized(getMolPanelLock()) {
            Molecule mol = med.getPiece();
            if (mol != null && MoleculeDrawingUtil.isBond(mol)) {

                //release the periodic system dialog when the current piece is a bond
                if (periodicSystemDialog != null) {
                    periodicSystemDialog.releaseAll();
                }
            }
        }
        mbuttonfit();
    }

    /**
     * After bonds are regenerated the current tool and the editor are reset. The result is
     * recorded as an undo step and the document is marked edited.
     */
    @Override
    protected void regenBonds(int icell) {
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

    /**
     * Does nothing when the state is unchanged, so "detachMode" fires only on a real change.
     */
    private void setDetached(boolean v) {
        synchronized(getMolPanelLock()) {
            if (isDetached() == v) {
                return;
            }
            this.detached = v;
            setDetached0(v);
        }
    }

    private void setDetached0(boolean v) {
        synchronized(getMolPanelLock()) {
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
        if (b) {
            dockPane.dockToolBar(name);
        } else {
            dockPane.hideToolBar(name);
        }

        // The overall flag is recomputed only when it disagrees with the requested state. Hiding
        // one toolbar while others stay visible leaves it true.
        if (isToolbarVisible() != b) {
            updateToolbarVisibility();
        }
    }

    private void updateToolbarVisibility() {
        boolean oldValue = toolbarVisible;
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

    /**
     * The field is set before the per-toolbar calls, so setToolbarVisible(name, b) sees that the
     * flag already matches b and does not fire a second event.
     */
    private void setToolbarVisible(boolean b) {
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
        String[] ids = dockPane.getToolBarNames();
        for (String id : ids) {
            setToolbarVisible(id, b);
        }
    }

    /**
     * Does nothing when a molecule provider or parent panel exists. The button is created on first
     * use. Turning button mode off hands the root pane back to the dock handler.
     */
    private void setButtonmode(boolean x) {
        synchronized(getMolPanelLock()) {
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

    /**
     * Runs under the panel lock. Copy-type operations place the selection on the clipboard; cut
     * (3) deletes the selection only after that copy is made. Any code not listed below is copied
     * with the "default" format. A SecurityException is shown as a firewall error instead of being
     * rethrown.
     */
    private void clipboardOp(int operation) {
        synchronized(getMolPanelLock()) {
            MolEditor molEditor = getEditor();
            try {
                // 0: paste, 2: copy as SMILES, 3: cut, 4: copy via dialog, 5: copy as OLE object
                if (operation == 0) {
                    handlePaste();
                    return;
                }

                Molecule selectedMolecule = ReactionEditUtils.fixReaction(editor.getMolSelection(), true, molEditor);

                MDocument selectedDocument = selectedMolecule.getDocument();
                boolean selectedMoleculeIsNotPresent = selectedDocument == null;

                // A selection with no document, or with an empty one, is wrapped in a new
                // MDocument so the clipboard always gets a document.
                if (selectedMoleculeIsNotPresent || selectedDocument.isEmpty()) {
                    selectedDocument = new MDocument(selectedMolecule);
                }

                MolPainter painter = molEditor.getPainter();
                MolPainterTransformations transformations = painter.getTransformations();

                // The copy is moved into view coordinates, so pasted content matches what was on
                // screen rather than the model coordinates.
                selectedDocument.transform(transformations.getViewTransform());

                String format = "default";
                if (operation == 2) {
                    format = "smiles";
                } else if (operation == 4) {
                    format = "dialog";
                } else if (operation == 5) {
                    format = "Marvin Object (OLE)";
                }
                setMClipboardMol(selectedDocument, painter, format);

                // The delete runs as a command through execute, so the cut is handled like other
                // sketch commands.
                if (operation == 3) {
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
        getEditor().fullReset();
        getCanvas().repaint();
    }

    /**
     * Importers are tried in a fixed order: text flavors into a new text box, then text-box
     * transfer data, then a molecule. The first one that succeeds ends the paste.
     */
    private void handlePaste() {
        if (ClipboardHandler.convert(new TextFlavorImporter(new MTextBox()))) {
            return;
        }

        TextBoxTransferDataImporter textBoxImporter = new TextBoxTransferDataImporter();
        if (ClipboardHandler.convert(textBoxImporter)) {
            return;
        }

        Molecule clipboardMol = getMClipboardMol();
        // Built only to give the clipboard molecule a document; the object is not kept, and the
        // later getDocument() calls depend on it.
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
            // Otherwise the content is pasted through a sketch tool. Color sets are merged into
            // the canvas document and text box corners are recalculated with the canvas transform
            // first.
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

    /**
     * A text box is added only if the paste succeeded. The sketch mode is set either way, even
     * with an empty document.
     */
    private void handleTextPaste() {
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
        if (mb == null) return false;
        return ClipboardHandler.convert(new TextFlavorsImporter(mb));
    }

    /**
     * Created lazily under the panel lock so only one DnD handler exists.
     */
    private DnD getDnD() {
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

    /**
     * Display options are copied from the panel's painter. When a size is given, the molecule is
     * scaled to the largest scale that fits it.
     */
    private void createMButtonPainter(Molecule m, Dimension d) {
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

    /**
     * Historization is off during the zoom so the fit does not record undo steps. The previous
     * state is restored in finally, then a single zoom step is recorded.
     */
    public void scaleAndScrollToSelection() {
        MolEditor editor = getEditor();
        if (!editor.hasSelection()) {
            return;
        }

        boolean histEnabled = getEditor().setHistorizeEnabled(false);
        try {
            fitFragment(true, null, 0);
        } finally {
            editor.setHistorizeEnabled(histEnabled);
            editor.historizeAfterZoom(true, null);
        }
    }

    public void scaleAndScrollToMolecule() {
        if (getMol() == null || getMol().isEmpty()){
            return;
        }
        Rectangle2D bounds = getCurrentMoleculeBounds();
        scaleAndScrollToBounds(bounds);
    }

    /**
     * Picks the smaller of the two view/bounds ratios so the whole rectangle fits. For a 800x600
     * view and 400x100 bounds the ratios are 2 and 6, so the scale doubles. The bounds are
     * multiplied by that factor to map them into the new scale before centering.
     */
    private void scaleAndScrollToBounds(Rectangle2D bounds) {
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

    /**
     * The button painter is created only once. Its MolPainterCommon is a separate object, so the
     * display options, implicit H and R-logic settings set here do not change painterCommon.
     */
    private void initPainterIfNeeded() {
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

    /**
     * sketchDnD is transient, so it is reset and rebuilt after reading. Dialogs that were open are
     * shown again.
     */
    private void readObject(ObjectInputStream in)
    throws ClassNotFoundException, IOException {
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

    /**
     * Scales by the width-fit factor, then scrolls so the selected cell's left edge sits 2 pixels
     * inside the canvas.
     */
    private void fitPageWidth() {
        MolEditor med = getEditor();

        DPoint3 oldUpperLeft = med.getSelectedMultipageCell();

        double m = med.getWidthFitScale(sketchCanvas.getSize());

        setScale(getScale() * m);

        DPoint3 upperLeft = med.getSelectedMultipageCell();
        scrollTo((int) Math.ceil(upperLeft.x - 2), (int) Math.ceil(upperLeft.y - oldUpperLeft.y));
    }

    private void fitPageHeight() {
        MolEditor med = getEditor();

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

    /**
     * The smaller fit factor keeps the whole page visible. When height limits the fit, the page is
     * centred horizontally with a 2 pixel top margin; otherwise it is centred vertically with a 2
     * pixel left margin. The selected page is read before scaling and set again afterwards.
     */
    private void fitPage(PageSettings ps) {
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

    /**
     * Clamped to 0, so there is no wrap-around.
     */
    private void previousPage(PageSettings ps) {
        int previousPage = ps.getSelectedPage()-1;
        ps.setSelectedPage(Math.max(previousPage, 0));
        updatePage(ps);
    }

    /**
     * The last index is columns times rows minus one; a 2x3 grid ends at 5. Moves past it stay
     * there.
     */
    private void nextPage(PageSettings ps) {
        int nextPage = ps.getSelectedPage()+1;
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

    /**
     * The Print object is reused, but its settings are refreshed from the panel on every call.
     */
    private void startPrint() {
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
            // The hourglass is ended even when printing fails.
            endHourglass();
        }
    }

    /**
     * An empty selection returns without zooming.
     */
    public void fitFragment(boolean selection, MoleculeGraph molg[], int id) {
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
        // The arrow settings are added only when the base class returns a container.
        MPropertyContainer newPC = super.getGlobalGUIProperties();
        if(newPC != null){
            newPC.set("sketchArrowHeadLength", new MDoubleProp(userSettings.getSketchArrowHeadLength()));
            newPC.set("sketchArrowHeadWidth", new MDoubleProp(userSettings.getSketchArrowHeadWidth()));
            newPC.set("sketchArrowTailLength", new MDoubleProp(userSettings.getSketchArrowTailLength()));
            newPC.set("sketchArrowTailWidth", new MDoubleProp(userSettings.getSketchArrowTailWidth()));
        }
        return newPC;
    }

    /**
     * The molecule background is stored in the 2D or 3D setting depending on the current clean
     * dimension. A property of another type under these keys throws ClassCastException.
     */
    @Override
    public void setGlobalGUIProperties(MPropertyContainer gp) {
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

    /**
     * Top-level menus are switched too, not just the bar itself.
     */
    private void setCurrentMenubarEnabled(boolean enabled) {
        if (currentSketcherMenuBar == null) {
            return;
        }

        currentSketcherMenuBar.setEnabled(enabled);
        for (int i = 0; i < currentSketcherMenuBar.getMenuCount(); i++) {
            currentSketcherMenuBar.getComponent(i).setEnabled(enabled);
        }
    }
}
