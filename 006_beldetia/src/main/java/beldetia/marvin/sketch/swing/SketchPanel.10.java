package beldetia.marvin.sketch.swing;
import beldetia.common.util.BasicEnvironment;
import beldetia.license.HasSpecialLicenseRule;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.modules.datatransfer.TransferDataImporter;
import beldetia.marvin.modules.datatransfer.rtf.DocumentConversionException;
import beldetia.marvin.modules.datatransfer.rtf.DocumentConverter;
import beldetia.marvin.modules.datatransfer.transferables.HTMLTransferable;
import beldetia.marvin.modules.datatransfer.transferables.MTextBoxTransferable;
import beldetia.marvin.modules.datatransfer.transferables.MTextDocumentTransferable;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.paint.internal.bounds.BoundCalculator;
import beldetia.marvin.sketch.KeyboardInput;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.tool.AbstractSelectSM;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.marvin.sketch.tool.RubberSM;
import beldetia.marvin.sketch.tool.SketchModeFactory;
import beldetia.marvin.sketch.tool.StructureScaleSM;
import beldetia.marvin.sketch.tool.ToolOwner;
import beldetia.marvin.sketch.tool.graphicalobject.arrow.ArrowSM;
import beldetia.marvin.sketch.util.tool.MoleculeRelatedUtilities;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import beldetia.struc.graphics.MTextBox;
import beldetia.struc.graphics.MTextDocument;
import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowListener;
import java.awt.geom.Rectangle2D;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

import javax.swing.Action;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@HasSpecialLicenseRule
public class SketchPanel extends MolPanel
        implements WindowListener, ComponentListener, AncestorListener, ChangeListener, ToolOwner, CommandExcecutor, CommandCaller {

    /**
     * delegate class
     */
    private final SketchCanvas sketchCanvas;

    private class SketchMouseListener extends MouseAdapter {

        /**
         * Handles the mouse button release: shows the popup menu if it was triggered, otherwise finishes the
         * current tool's action (or the 3D rotation / scaling navigation) and updates the canvas.
         */
        @Override
        public void mouseReleased(MouseEvent ev) {
            // The label register reset and the release notice run before the enabled checks, so
            // they happen on every release.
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
                // The flag is cleared as the popup is shown, so the next release does not show it
                // again.
                popupTriggeredOnUnixLikeSystems = false;
                sketchCanvas.popupShown(showPopup(ev));
            } else {
                if (getCanvas().getNavMode() != 24) {
                    // This is reset on any release outside the 24 mode, even a non-left button, so
                    // the next rotation starts a fresh history entry.
                    isViewRotated = false;
                }

                // Only the left button finishes tool actions or navigation. Other buttons end
                // here, after the popup check.
                if (ev.getButton() != MouseEvent.BUTTON1) {
                    return;
                }

                if (getCanvas().getNavMode() == 0) {
                    int result = currentTool.buttonUp(ev.getModifiers(), true, ev);
                    if (currentTool instanceof AbstractSelectSM || currentTool instanceof RubberSM) {
                        setEnableInsertAnalysisBoxActionOnSelection();
                    }
                    // After an arrow is drawn, the analysis box command runs and the selection is
                    // cleared.
                    if (currentTool instanceof ArrowSM) {
                        execute(createUpdateAnalysisBoxCommand());
                        getEditor().unselect();
                    }
                    getEditor().getInputState().setDragged(false);
                    // A positive result from the tool means the structure may have grown.
                    if (result > 0) {
                        // The centre is saved in atomic coordinates before the canvas grows and
                        // restored after, so enlarging the canvas does not shift the visible
                        // structure.
                        DPoint3 atomicCenter = getAtomicViewPortCenter();

                        Rectangle2D currentFragmentBounds = getCurrentFragmentBounds();

                        // Builds a box centred on the pointer at twice the fragment size. For
                        // example, a 40x30 fragment released at (100,80) gives x 60, y 50, 80 wide
                        // and 60 high, so the canvas grows before the fragment reaches an edge.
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
                    if (getCanvas().getNavMode() == 24) {
                        getEditor().setActualRotate3dPhiX_Y(false);
                        if (!isViewRotated) {
                            // A run of rotations keeps replacing one history entry: the first
                            // release records a new entry, and later releases step back before
                            // recording, so the rotation is undone only as a whole.
                            getEditor().historize(false);
                            isViewRotated = true;
                        } else {
                            getEditor().backInHistory();
                            getEditor().historize(false);
                        }
                    }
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
            // With no selection but an analysis box present, the editor's own rule decides. Any
            // selection must be whole, contain structure and have no pseudo or alias atoms.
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

            nav = getCanvas().getNavMode();
            if (nav != 0) {
                MolPainter p = getCanvas().getPainter();
                DPoint3 roto = getCanvas()
                        .calcTransformCenter(nav, getEditor().getDocument().calcCenter(getEditor().getPainter()
                                .getTransformations().getViewTransform()));
                // Starts as identity, so only the 24 branch changes it. The 8 branch never uses it
                // or roto.
                CTransform3D u = new CTransform3D();

                u.setIdentity();
                if (nav == 8) {
                    Dimension d = getCanvas().getSize();
                    double dy = e.getY() - getCanvas().getDraggedPointerY();
                    // The scale step is the vertical drag as a fraction of canvas height, clamped
                    // to ±0.1. For example, 50 px on a 400 px canvas gives 0.125, clamped to 0.1,
                    // so the scale is multiplied by 1.1. The limit caps how much one event can
                    // zoom.
                    double c = (double) dy / d.height;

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
                doDragging(x, y);
                dirty1 = setScreenPointerPos(x, y);
                int mod = e.getModifiers();

                // The copy-drag modifier is Ctrl except on macOS, where it is Alt (Option).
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
            // Runs before the enabled checks, so it sees every move even while the canvas or tool
            // is disabled.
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

            // Read before the pointer position is updated, so the comparison below sees the change
            // made by this move.
            Object pntObjOld = getEditor().getObjectAtPointer();
            boolean dirty = setScreenPointerPos(e.getX(), e.getY());

            // The tool's move handling runs under the main molecule graph lock.
            synchronized (getEditor().getDocument().getMainMoleculeGraph().getLock()) {
                dirty |= currentTool.pointerMove(e.getModifiers(), e);
            }
            // The pointer is over a selection handle with nothing dragged and an unrotated view.
            // The scale tool wraps the current tool, and the instanceof check stops it from being
            // wrapped again on every move.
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
                // Typed keyboard input is discarded once a different object is under the pointer.
                keyboardInput.clear();
            }
        }
    }

    private boolean isViewRotated;

    /**
     * indicates if a menu is supposed to be shown with
     * mouseRelease event (under Unix)
     */
    private boolean popupTriggeredOnUnixLikeSystems;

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
        // Deferred to the event thread. The componentAdded flag makes the initial molecule apply
        // only on the first addition, and clearing it prevents a second setMol.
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
        // Resizes of components other than the canvas are ignored. The name box is updated only
        // when a molecule is loaded.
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

    private transient KeyboardInput keyboardInput;
    /** The painter used by this panel. */
    private MolPainter mpainter;
    private EditorTool currentTool;

    private boolean componentAdded;
    private Molecule initMolecule;

    private final MolEditor editor;

    private void insertAndResizeDocument(MTextBox textBox, MTextDocument document) {
        textBox.insertDocument(document);
        resizeTextBox(textBox);
    }

    private void resizeTextBox(MTextBox textBox) {
        MolPainterCommon common = sketchCanvas.getPainter().getCommon();
        CTransform3D transform = sketchCanvas.getPainter().getTransformations().getTransformMatrix();
        BoundCalculator.wrapTextAndCalculateTextBoxCorners(textBox, transform, common);
    }

    private class TextFlavorImporter implements TransferDataImporter {

        private final MTextBox textBox;
        /**
         * A child logger per importer, so each importer's logging can be set on its own.
         */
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
            if (!MTextDocumentTransferable.isMTextDocumentFlavor(flavor)) {
                LOG.debug("Unsupported flavor of clipboard data");
            }
            // The sketch mode is set even when conversion fails. The document is then empty
            // because the text box is not added.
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
            DataFlavor[] transferDataFlavors = MTextDocumentTransferable.getSupportedDataFlavors();
            // Holds at most one flavor: the first document flavor found, which is exactly the one
            // TextFlavorsImporter leaves out.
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
            // An unsupported flavor is only logged. No conversion branch below matches it, so the
            // result is false.
            if (!isSupportedFlavor(flavor)) {
                LOG.debug("Unsupported flavor of clipboard data: {}", flavor);
            }

            textBox.setAutoSize(true);
            return convertTransferDataForMarvin(transferData, flavor);
        }

        @Override
        public Iterator<DataFlavor> getSupportedFlavors() {
            DataFlavor[] transferDataFlavors = MTextDocumentTransferable.getSupportedDataFlavors();
            List<DataFlavor> flavors = new ArrayList<>(Arrays.asList(transferDataFlavors));
            // Removing inside the for-each is followed at once by break, so the list is not
            // iterated after the change and no ConcurrentModificationException occurs. Only the
            // first document flavor is dropped.
            for (DataFlavor flavor : flavors) {
                if (MTextDocumentTransferable.isMTextDocumentFlavor(flavor)) {
                    flavors.remove(flavor);
                    break;
                }
            }
            return flavors.iterator();
        }

        private boolean isSupportedFlavor(DataFlavor flavor) {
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
                // Each call removes at most one trailing newline, so three calls strip up to
                // three.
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
            // An empty document is skipped because the last offset would be -1.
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
                String orig = textBox.getAttribute("text");
                // The clipboard text is appended to the box's text attribute, and the cursor moves
                // to the new end.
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
                // An empty stream has no token, so next() throws NoSuchElementException. The catch
                // below then turns that into false.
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
            textBox.addString((String) transferData);
            resizeTextBox(textBox);
            return true;
        }
    }

    private class TextBoxTransferDataImporter implements TransferDataImporter {


        private MTextBox textBox;
        private final Logger LOG = LoggerFactory.getLogger(SketchPanel.class.getName() + "." + TextBoxTransferDataImporter.class.getSimpleName());

        @Override
        public boolean importTransferData(Object transferData, DataFlavor flavor) {

            if (transferData == null) {
                LOG.debug("Empty clipboard data");
                return false;
            }
            // Unlike the text importers, an unsupported flavor here returns false at once without
            // touching the editor.
            if (!MTextBoxTransferable.isMTextBoxFlavor(flavor)) {
                LOG.debug("Unsupported flavor of clipboard data: {}", flavor);
                return false;
            }
            // The transferred box itself, not a copy made here, goes into a fresh single-molecule
            // document that seeds the new sketch mode.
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
            // Every flavor the text box transferable declares is offered.
            return Arrays.stream(MTextBoxTransferable.getSupportedDataFlavors()).iterator();
        }
    }

    @Override
    public boolean isSgroupDataFormatted() {
        return painterCommon.isSgroupDataFormatted();
    }


}
