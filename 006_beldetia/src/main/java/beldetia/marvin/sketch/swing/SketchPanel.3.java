package beldetia.marvin.sketch.swing;
import beldetia.common.swing.io.input.FileLoader;
import beldetia.common.swing.io.input.handler.AppendInputHandler;
import beldetia.common.swing.io.input.ui.AppendFileChooserFactory;
import beldetia.common.swing.io.output.FileSaveResult;
import beldetia.common.swing.io.output.FileSaver;
import beldetia.common.swing.io.util.CleanHelper;
import beldetia.formats.MolImporter;
import beldetia.license.HasSpecialLicenseRule;
import beldetia.marvin.collecting.UsageDataManager;
import beldetia.marvin.collecting.data.ActionHelper;
import beldetia.marvin.collecting.data.Attribute;
import beldetia.marvin.collecting.data.UsageAction;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.common.swing.MoleculeProvider;
import beldetia.marvin.common.swing.modules.IntegerDialog;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.sketch.EditorContext;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.command.CallableSketchCommand;
import beldetia.marvin.sketch.command.RunnableSketchCommand;
import beldetia.marvin.sketch.command.SketchCommandWorker;
import beldetia.marvin.sketch.swing.modules.DocumentSettings;
import beldetia.marvin.sketch.swing.modules.FormatDialog;
import beldetia.marvin.sketch.swing.modules.FormatMoleculeDialog;
import beldetia.marvin.sketch.swing.modules.RlogicDialog;
import beldetia.marvin.sketch.swing.modules.RlogicDialogBuilder;
import beldetia.marvin.sketch.swing.modules.propertyeditor.PropertyEditorDialog;
import beldetia.marvin.sketch.swing.modules.propertyeditor.atom.uif.AtomPropertyEditorDialog;
import beldetia.marvin.sketch.swing.modules.propertyeditor.bond.uif.BondPropertyEditorDialog;
import beldetia.marvin.sketch.swing.modules.propertyeditor.molecule.uif.MoleculePropertyEditorDialog;
import beldetia.marvin.sketch.swing.modules.sgroup.GroupCreationDialog;
import beldetia.marvin.sketch.swing.modules.sgroup.GroupCreationDialogImpl;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.marvin.sketch.tool.ToolOwner;
import beldetia.marvin.sketch.util.tool.MoleculeRelatedUtilities;
import beldetia.struc.MObject;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.NoStructure;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;
import beldetia.struc.prop.MBooleanProp;
import beldetia.struc.prop.MDoubleProp;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class wraps Marvin*Sketch*  functionality in a GUI friendly manner.
* @see beldetia.marvin.common.swing.MolPanel
 */
@HasSpecialLicenseRule
public class SketchPanel extends MolPanel implements WindowListener, ComponentListener, AncestorListener, ChangeListener, ToolOwner, CommandExcecutor, CommandCaller {
    private static final Logger LOG = LoggerFactory.getLogger(SketchPanel.class);

    private final SketchCanvas sketchCanvas;
    private RlogicDialog rlogicDialog;
    private EditorTool currentTool;
    private MoleculeProvider moleculeProvider;

    private boolean transferSelection = true;

    private String loadFormat;

    private Map<Integer, Molecule> moleculeMap;

    /*         File operations          */

    public void doAppend() {
        beginHourglass();
        try {
            userSettings.getAbsoluteLabelVisible();
            FileLoader fl = new FileLoader(
                    new AppendFileChooserFactory(loadFormat),
                    new AppendInputHandler(), this);
            // The panel must have a Frame ancestor, because this loop stops only at one.
            Component parent = getParent();
            while (!(parent instanceof Frame)) {
                parent = parent.getParent();
            }
            // This inner catch also takes SecurityException raised while opening the file. The
            // outer catch only sees those thrown before this point.
            try {
                fl.openFile(getLoadCwdFromUserSettings(), parent, getClean2dOpts());
                // Usage is recorded only when the user did not cancel the chooser.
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
        // The working directory is updated only when the user approves the dialog.
        if (jfc.showDialog(this, "Open") == JFileChooser.APPROVE_OPTION) {
            userSettings.setSketchLoadWorkingDir(jfc.getSelectedFile().getAbsolutePath());
        }
        try {
            if (jfc.getSelectedFile() != null) {
                UsageDataManager.collect(getEditor(), ActionHelper.create(UsageAction.OPEN_IMAGE));
                String opts = null;
                if (userSettings.getImageImportServiceURL() != null && !userSettings.getImageImportServiceURL().isEmpty()) {
                    opts = "imageImportServiceURL=" + userSettings.getImageImportServiceURL().replace(":", "%3A");
                }
                MolImporter importer = new MolImporter(jfc.getSelectedFile(), opts);
                Molecule mol = importer.read();
                // A dimension of 0 means the molecule has no coordinates. It is cleaned before
                // display so it gets a layout.
                if (mol.getDim() == 0) {
                    CleanHelper cleanHelper = CleanHelper.createInteractive(this);
                    cleanHelper.clean(mol);
                    cleanHelper.close();
                }
                setMol(mol);
                getEditor().resetDocumentEdited();
                importer.close();
                // The imported image has no backing file, so the file, the load directory and the
                // molecule map are cleared. A later Save then asks for a location instead of
                // reusing the previous file.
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


    public void doTransfer() {
        if (moleculeProvider != null) {
            int option = showConfirmTransferDialog();
            // YES pushes the molecule to the provider only if the editor content changed. YES or
            // NO ends the editing session and detaches the provider. Any other answer keeps the
            // provider attached.
            if (option == JOptionPane.YES_OPTION && getEditor().hasChanged()) {
                // With transferSelection off, the selection is cleared first, so the provider
                // receives an unselected molecule.
                if (!transferSelection) {
                    getEditor().unselect();
                }
                moleculeProvider.setMolecule(getEditor().getMol());
            }
            if (option == JOptionPane.YES_OPTION || option == JOptionPane.NO_OPTION) {
                moleculeProvider.editingFinished();
                setMoleculeProvider(null);
            }
        }

        // The "transfer" event is forwarded in every case, including when there is no provider or
        // the dialog was cancelled.
        forwardEvent("transfer");
    }

    public void doClose() {
        doCloseImpl();
        forwardEvent("close");
    }

    private void doCloseImpl() {
        beginHourglass();
        try {
            // Window mode is turned off only when exit was not cancelled. The provider is finished
            // and detached in either case.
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

    private void forwardEvent(String command) {
        // A throwaway menu item is the event source, named after the command, so listeners can
        // match either the source name or the action command.
        JMenuItem menu = new JMenuItem();
        menu.setName(command);
        fireActionEvent(new ActionEvent(menu, ActionEvent.ACTION_PERFORMED, command));
    }

    protected FileSaver createFileSaver(boolean forceSaveAs) {
        return new FileSaver(forceSaveAs, getUserSettings().isSaveBOM() ? FileSaver.WriteBOM.ON : FileSaver.WriteBOM.OFF);
    }

    public void doSave() {
        FileSaver fileSaver = createFileSaver(false);
        fileSaver.setFormat(userSettings.getDefaultSaveFormat());
        File origFile = getFile();
        MPropertyContainer props = initMpcForSave();
        // When the molecule map holds more than one molecule, the save starts from the working
        // directory instead of the current file, so saving one structure does not reuse the path
        // of a file that held several. A map of size 0 or 1 keeps the current file.
        if (null == origFile || (null != moleculeMap && moleculeMap.size() > 1)) {
            origFile = getSaveCwdFromUserSettings();
        }
        saveDocument(props, fileSaver, origFile);
    }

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

    private FileSaveResult saveDocument(MPropertyContainer props, FileSaver fileSaver, File origFile) {
        FileSaveResult saveResult = null;
        beginHourglass();
        try {
            // The scale property goes on a clone that carries the document, so saving never adds a
            // "scale" property to the live document.
            Molecule cloneMoleculeWithDocument = getMol().cloneMoleculeWithDocument();
            if (userSettings.getSaveLoadZoomFactorToMRV()) {
                cloneMoleculeWithDocument.getDocument().properties().
                        set("scale", new MDoubleProp(MolPainterCommon.removeResolutionCorrectionFromScale(getScale())));
            }
            saveResult = fileSaver.performSave(cloneMoleculeWithDocument, origFile, getMoleculeMap(), getParentFrame(), props, userSettings.isAdvancedSave());
            // so the result file is always the active file
            if (saveResult == FileSaveResult.SAVED) {
                UsageDataManager.collect(getEditor(), ActionHelper.createWithAttributes(
                        UsageAction.SAVE, Attribute.format(fileSaver.getFormat())));

                isSavedBeforeExit = true;
                File savedFile = fileSaver.getFile();
                getEditor().resetDocumentEdited();
                setFile(savedFile);
                setSaveCwdToUserSettings(new File(savedFile.getAbsolutePath())); // force unique object
                // After a successful save of a multi-molecule document, the map is dropped, so
                // later plain saves go to the file just written.
                if (null != moleculeMap && moleculeMap.size() > 1) {
                    moleculeMap = null;
                }
                // The advanced flag and the format are remembered only when the save succeeded. A
                // cancelled or failed save leaves the user settings as they were.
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
        // Returns null when global GUI properties are not to be saved. Callers pass that null
        // straight to the save.
        MPropertyContainer mpc = getSaveGlobalGUIProperties() ? getGlobalGUIProperties() : null;
        if (mpc != null) {
            mpc.set("isSketcher", new MBooleanProp(true));
        }
        return mpc;
    }

    @Override
    public void saveMolfile(File f, Molecule mol, String opts) {
        setFile(f);
        setMol(mol);
        doSave();
    }


    public void doPrint() {
        beginHourglass();
        // Printing runs on a new thread so the caller's thread is not blocked.
        Thread thread = new Thread() {
            public void run() {
                startPrint();
            }
        };
        thread.start();
    }

    /*         Edit operations          */


    public void doCut() {
        beginHourglass();
        try {
            clipboardOp(3);
        } catch (SecurityException sex) {
            getErrorDisplay().firewallError(sex, null);
            return;
        } finally {
            endHourglass();
        }
    }

    public void doSelectAll() {
        synchronized (getMolPanelLock()) {
            pressButton();
            resetCurrentTool();
            getEditor().edit(13);
            getCanvas().repaint();
        }
        // The menus are updated after the panel lock has been released.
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
        beginHourglass();
        try {
            EditorContext context = getEditor().getContext();
            command.execute(context);
        } catch (Exception ex){
            getErrorDisplay().error(ex);
        }  finally {
            endHourglass();
        }
        // Housekeeping runs after the hourglass ends, even when the command threw.
        executeHousekeeping();
    }

    @Override
    public void execute(CallableSketchCommand command) {
        beginHourglass();
        try {
            EditorContext context = getEditor().getContext();
            SketchCommandWorker worker = command.call(context);
            worker.run(this);
            // A change event is fired only when the worker asks for it.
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
        // A data group that has a parent is edited through its parent group.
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
        GroupCreationDialog dialog = new GroupCreationDialogImpl(this, getEditor(), getDisabledGroupTypes());

        dialog.addDialogListener(new DialogListener() {
            public void dialogShowing(JDialog dialog) {
                showWindow(dialog);
            }

            // Closing the dialog always clears the editor selection.
            public void dialogClosing(JDialog dialog) {
                getEditor().unselect();
                closeGroupCreationDialog(dialog);
            }
        });
        dialog.setDisabledGroup(getDisabledGroupTypes());
        dialog.validateOnCreation(getUserSettings().isvalidateSgroupsAtCreation());

        return dialog;
    }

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
        // With nothing to format, the molecule dialog opens, and its target is null when nothing
        // is selected. A selection whose molecule graph is empty but that holds other objects
        // opens the object properties dialog. Every other case uses the format dialog, and without
        // a selection its molecule is null.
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
        PropertyEditorDialog aped = new AtomPropertyEditorDialog(this, target);
        aped.showDialog();
        repaint();
        // The change is added to the undo history only when the dialog reports that something was
        // edited, after the canvas has been repainted.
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
            // The R-logic dialog is built once and then reused. Later calls only give it the
            // current molecule.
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
        synchronized(getMolPanelLock()){
            setWinmode(s);
            setButtonmode(s);

            // The parent is revalidated after the window and button modes change and before the
            // detached state is set, all under the panel lock.
            Container p = getParent();
            if (p != null) {
                p.validate();
            }
            setDetached0(s);
        }
    }


    /*         Molecule transform methods          */


    public boolean isSelectionTransformModeEnabled(int mode) {
        if (!getEditor().hasSelection()) {
            return false;
        }

        int npts = MoleculeRelatedUtilities.getSelectedPointCount(getEditor().getSelectionDoc());
        int selectedNoStructureLabelCount = NoStructure.getAllFromDocument(getEditor().getSelectionDoc()).size();

        // Mode 0 needs at least one selected point or NoStructure label, and it also calls
        // pntAB(true) as a side effect of this query. Modes 1 and 2 need at least two points. Mode
        // -1 is always enabled, and any other mode is disabled.
        if (mode == 0) {
            getEditor().pntAB(true);
            return npts > 0 || selectedNoStructureLabelCount > 0;
        } else if (mode == 1) {
            return npts > 1 && getEditor().canTransformStructure();
        } else if (mode == 2) {
            return npts > 1 && getEditor().can3DRotateStructure();
        } else {
            return mode == -1;
        }
    }

    public int getSelectionTransformMode() {
        // Maps tool move modes 1, 2 and 3 to transform modes 0, 1 and 2, and anything else to -1.
        // This is the inverse of doSetSelectionMove. currentTool must be set.
        if (currentTool.getMoveMode() == 1) {
            return 0;
        }
        if (currentTool.getMoveMode() == 2) {
            return 1;
        }
        if (currentTool.getMoveMode() == 3) {
            return 2;
        }

        return -1;
    }

    public void doSetSelectionMove(int i) {

        int moveMode;

        // Transform modes 0, 1, 2 and -1 map to move modes 1, 2, 3 and 0. Any other value is
        // ignored and nothing changes.
        if (i == 0) {
            moveMode = 1;
        } else if (i == 1) {
            moveMode = 2;
        } else if (i == 2) {
            moveMode = 3;
        } else if (i == -1) {
            moveMode = 0;
        } else {
            return;
        }

        resetMoveMode();
        getEditor().setMoveMode(moveMode, moveMode != 0);
        sketchCanvas.repaint();
        fireChangeEvent(new SketchChangeEvent(this, 4));
    }

    public boolean isRotation3DTransformModeEnabled(int mode) {
        // Mode 4 is enabled even with no selection. Every other mode needs a selection that can be
        // rotated in 3D.
        if (mode == 4) {
            return true;
        }

        if (!isSelectionTransformModeEnabled(2)) {
            return false;
        }

        //semi-rotatable group has at least two points of deflection
        if (mode == 5) {
            return MoleculeRelatedUtilities.getSelectedPointCount(getEditor().getSelectionDoc()) > 1 && can3DRotateGroup();
        }

        return true;
    }

    private boolean can3DRotateGroup() {
        if (!getEditor().hasSelection()) {
            return false;
        }

        MoleculeGraph sel = getEditor().getSelectionDoc().getMainMoleculeGraph();

        // Rotating a group requires the selection to be a single fragment joined to the rest
        // through exactly one or two atoms.
        int fragCount = sel.getFragCount(1);
        if (fragCount > 1) {
            return false;
        }

        List<MolAtom> al = MoleculeRelatedUtilities.getStructureJoinAtoms(getEditor().getSelectionDoc());
        int na = al.size();
        return na == 1 || na == 2;
    }

    public int getRotation3DTransformMode() {

        // Rotation modes 0 to 5 are passed through unchanged. Any other editor value is reported
        // as -1.
        if (getEditor().get3DRotationMode() == 0) {
            return 0;
        }
        if (getEditor().get3DRotationMode() == 1) {
            return 1;
        }
        if (getEditor().get3DRotationMode() == 2) {
            return 2;
        }
        if (getEditor().get3DRotationMode() == 3) {
            return 3;
        }
        if (getEditor().get3DRotationMode() == 4) {
            return 4;
        }
        if (getEditor().get3DRotationMode() == 5) {
            return 5;
        }

        return -1;
    }

}
