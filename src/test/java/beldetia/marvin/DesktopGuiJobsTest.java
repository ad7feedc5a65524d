package beldetia.marvin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.common.swing.io.FileContentAdaptor;
import beldetia.common.swing.io.input.FileLoader;
import beldetia.common.swing.io.input.handler.OpenInputHandler;
import beldetia.common.swing.io.output.FileSaver;
import beldetia.common.swing.io.util.SaveStructureType;
import beldetia.common.swing.io.util.SaveType;
import beldetia.formats.MolExporter;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.license.LicenseException;
import beldetia.marvin.common.UserSettings;
import beldetia.marvin.common.swing.modules.preferences.SaveLoadPanel;
import beldetia.marvin.spi.ui.ConfigurationPanel;
import beldetia.marvin.swing.DelegatingAction;
import beldetia.marvin.common.swing.modules.MolFileFilter;
import beldetia.marvin.io.MolExportException;
import beldetia.marvin.modules.datatransfer.ClipboardHandler;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.paint.internal.PaintSettings;
import beldetia.marvin.paint.internal.graphicselement.arrow.ArrowRepresentation;
import beldetia.marvin.paint.internal.graphicselement.arrow.ArrowRepresentationFactory;
import beldetia.marvin.sketch.EditorListener;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.command.atomchanges.AtomChangeCommand;
import beldetia.marvin.sketch.command.atomchanges.changestrategies.ValenceStrategy;
import beldetia.marvin.sketch.command.sgroup.AttachDataCommand;
import beldetia.marvin.sketch.command.sgroup.RemoveSgroupCommand;
import beldetia.marvin.sketch.command.sgroup.creation.CreateRgroupCommand;
import beldetia.marvin.sketch.command.sgroup.creation.CreateSimpleSgroupCommand;
import beldetia.marvin.sketch.hit.MObjectPO;
import beldetia.marvin.sketch.hit.SgroupPO;
import beldetia.marvin.sketch.modules.SgroupUtilShadow;
import beldetia.marvin.sketch.search.GoogleSearch;
import beldetia.marvin.sketch.search.SearchContext;
import beldetia.marvin.sketch.swing.SketchGUIModule;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.group.RemoveSGroupAction;
import beldetia.marvin.sketch.swing.actions.structure.AttachDataAction;
import beldetia.marvin.sketch.swing.actions.MoleculeNullOrEmptyException;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.marvin.sketch.tool.RubberSM;
import beldetia.marvin.sketch.tool.ToolOwner;
import beldetia.marvin.sketch.tool.graphicalobject.BracketSM;
import beldetia.marvin.sketch.tool.graphicalobject.arrow.ArrowSM;
import beldetia.marvin.uif.action.manager.DefaultActionStub;
import beldetia.marvin.uif.builder.XMLConfigurationReader;
import beldetia.marvin.uif.dialog.LicenseDialog;
import beldetia.marvin.uif.module.GUIModule;
import beldetia.marvin.uif.util.swing.NullAction;
import beldetia.marvin.util.MolLoader;
import beldetia.marvin.view.swing.TableSupport;
import beldetia.marvin.view.swing.ViewHandler;
import beldetia.marvin.view.swing.ViewPanel;
import beldetia.marvin.view.swing.action.MsketchAction;
import beldetia.marvin.view.swing.action.SaveAllAction;
import beldetia.marvin.view.swing.action.SaveSelectedAction;
import beldetia.marvin.view.swing.modules.FindText;
import beldetia.marvin.view.swing.modules.MolsFrame;
import beldetia.marvin.view.swing.modules.SpreadsheetView;
import beldetia.struc.DPoint3;
import beldetia.struc.MObject;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.graphics.MBracket;
import beldetia.struc.graphics.MRArrow;
import beldetia.struc.sgroup.DataSgroup;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.filechooser.FileFilter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the sketcher and the viewer, run as the programs run them: the licence dialog the
 * programs end in, and behind the licence check the editor ({@link MolEditor}), its commands and
 * tools, the clipboard and the viewer panel ({@link ViewPanel}). The licence dialog, the file
 * chooser and the find dialog open windows (run under Xvfb).
 */
class DesktopGuiJobsTest {

    private static final String[] SMILES = { "CCO", "c1ccccc1O" };

    @TempDir
    Path dir;

    private final MolEditor editor = new MolEditor(new MolPainter(new MolPainterCommon()));

    private final ToolOwner owner = new ToolOwner() {
        @Override
        public void setTool(EditorTool tool, boolean changeSel, boolean modChanged) {
            editor.setTool(tool);
        }

        @Override
        public boolean isSgroupDataFormatted() {
            return false;
        }
    };

    private static Molecule mol(String smiles) throws IOException {
        Molecule m = MolImporter.importMol(smiles);
        m.clean(2, null);
        return m;
    }

    private static String smiles(Molecule m) throws IOException {
        return MolExporter.exportToFormat(m, "smiles");
    }

    // ------------------------------------------------------------------ licence

    @Test
    void bothProgramsEndInTheLicenceDialogWhoseButtonOpensTheLicenceManager() throws Exception {
        // the panels of both programs check the licence first
        assertThrows(LicenseException.class, () -> new SketchPanel(null, 2, null, new UserSettings()));
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        LicenseDialog[] dialog = new LicenseDialog[1];
        System.setErr(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            EventQueue.invokeAndWait(() -> dialog[0] = new LicenseDialog(new JFrame()));
        } finally {
            System.setErr(err);
        }
        assertFalse(captured.toString(StandardCharsets.UTF_8).contains("Missing resources"));
        try {
            EventQueue.invokeLater(dialog[0]::open);
            waitFor(dialog[0]::isShowing);
            AbstractButton licenses = findButton(dialog[0].getContentPane(), "Licenses");
            assertNotNull(licenses);
            assertEquals("Close", findButton(dialog[0].getContentPane(), "Close").getText());
            EventQueue.invokeLater(licenses::doClick);
            JDialog manager = (JDialog) waitForWindow(w -> w instanceof JDialog d && "License Manager".equals(d.getTitle()));
            assertTrue(manager.isModal());
        } finally {
            EventQueue.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    w.dispose();
                }
            });
        }
    }

    // ------------------------------------------------------------------ the sketcher's configuration

    @Test
    void sketcherConfigurationCreatesEveryActionItNamesAndAnUnknownClassBecomesANullAction() throws Exception {
        GUIModule module;
        try (InputStream in = SketchGUIModule.class.getResourceAsStream(SketchGUIModule.CONFIGURATION_RESOURCE)) {
            module = new GUIModule(XMLConfigurationReader.readModule(in));
        }
        String[] ids = module.getActions().getActionIDs();
        assertTrue(ids.length > 90);
        for (String id : ids) {
            assertFalse(module.getActions().getAction(id) instanceof NullAction, id);
        }
        assertInstanceOf(RemoveSGroupAction.class, module.getActions().getAction("removeGroup"));
        assertInstanceOf(AttachDataAction.class, module.getActions().getAction("attachData"));
        for (String popup : new String[] { "atom", "bond", "object", "edit" }) {
            assertNotNull(module.getGUIRegistry().getPopup(popup), popup);
        }
        assertNotNull(module.getMenuBar());
        assertInstanceOf(NullAction.class, new DefaultActionStub("beldetia.marvin.NoSuchAction").newInstance());
    }

    // ------------------------------------------------------------------ the sketcher's editor

    /** Takes the structures of a file as the sketcher's open action does (no chooser). */
    private static Map<Integer, Molecule> open(File f) throws IOException {
        List<Map<Integer, Molecule>> opened = new ArrayList<>();
        FileContentAdaptor adaptor = new FileContentAdaptor() {
            @Override
            public void setMoleculeFromFile(File file, Molecule molecule) {
            }

            @Override
            public void setMoleculesFromFile(File file, Map<Integer, Molecule> moleculeMap, boolean notSelected) {
                opened.add(moleculeMap);
            }

            @Override
            public void appendMolecule(Molecule molecule) {
            }

            @Override
            public void appendMolecules(List<Molecule> molecules) {
            }

            @Override
            public void setLoadedGUIProperties(MPropertyContainer guiProperties) {
            }
        };
        FileLoader.openFile(adaptor, f, new OpenInputHandler(), null, null, "");
        return opened.get(0);
    }

    @Test
    void molfileAndSdfOpenIntoTheEditorAndANonStructureFileIsRefused() throws Exception {
        File molfile = dir.resolve("ethanol.mol").toFile();
        Files.writeString(molfile.toPath(), MolExporter.exportToFormat(mol("CCO"), "mol"));
        Map<Integer, Molecule> one = open(molfile);
        assertEquals(1, one.size());
        editor.setMol(one.values().iterator().next(), null);
        assertEquals(3, editor.getMol().getAtomCount());

        File sdf = dir.resolve("two.sdf").toFile();
        try (MolExporter ex = new MolExporter(sdf.getPath(), "sdf")) {
            for (String s : SMILES) {
                ex.write(mol(s));
            }
        }
        Map<Integer, Molecule> two = open(sdf);
        assertEquals(2, two.size());
        editor.setMol(two.get(1), null);
        assertEquals(7, editor.getMol().getAtomCount());

        File text = dir.resolve("notes.mol").toFile();
        Files.writeString(text.toPath(), "no structure here\n");
        // the sketcher reports the refusal of the reader
        IllegalStateException refused = assertThrows(IllegalStateException.class, () -> open(text));
        assertInstanceOf(MolFormatException.class, refused.getCause());
    }

    @Test
    void atomChangeIsUndoneAndRedoneAndAnUnchangedValueRecordsNothing() throws Exception {
        for (String s : SMILES) {
            editor.setMol(mol(s), null);
            assertFalse(editor.undo());
            int index = -1;
            for (MolAtom a : editor.getMol().getAtomArray()) {
                index = a.getAtno() == 8 ? editor.getMol().indexOf(a) : index;
            }
            // the valence submenu of the atom pop-up runs this command
            MolAtom oxygen = editor.getMol().getAtom(index);
            new AtomChangeCommand(oxygen, 3, new ValenceStrategy()).execute(editor.getContext());
            assertEquals(3, editor.getMol().getAtom(index).getValenceProp());
            assertTrue(editor.undo());
            assertEquals(-1, editor.getMol().getAtom(index).getValenceProp());
            editor.redo();
            assertEquals(3, editor.getMol().getAtom(index).getValenceProp());
            // setting the same valence again changes nothing: one undo goes back to no valence
            new AtomChangeCommand(editor.getMol().getAtom(index), 3, new ValenceStrategy()).execute(editor.getContext());
            assertTrue(editor.undo());
            assertEquals(-1, editor.getMol().getAtom(index).getValenceProp());
        }
    }

    @Test
    void structuresAreCopiedAndPastedThroughTheClipboardFormatsAndPlainTextIsNoStructure() throws Exception {
        for (String s : SMILES) {
            editor.setMol(mol(s), null);
            Object pasted = ClipboardHandler.getObjectFromTransferable(
                    ClipboardHandler.getTransferableFor(editor.getMol(), null));
            assertInstanceOf(Molecule.class, pasted);
            assertEquals(smiles(mol(s)), smiles((Molecule) pasted));
        }
        assertFalse(ClipboardHandler.getObjectFromTransferable(new StringSelection("hello world 123 %%%")) instanceof Molecule);
    }

    @Test
    void rgroupAndSgroupAreMadeOfTheSelectionAndARemovedGroupIsNotRemovedTwice() throws Exception {
        // the selected ethane becomes the member of R1, replaced by an R1 atom beside the benzene
        editor.setMol(mol("c1ccccc1.CC"), null);
        editor.select(editor.getMol().getAtom(6));
        // the sketch panel hears of the new R-group and brings the reaction in line with it
        List<String> heard = new ArrayList<>();
        editor.setEditorListener(new EditorListener() {
            @Override
            public void selectionChanged(String selectionState, boolean hasSelection) {
            }

            @Override
            public void rgroupCreated() {
                heard.add("rgroupCreated");
            }

            @Override
            public void moleculeChanged(Molecule oldValue, Molecule newValue) {
            }

            @Override
            public void moleculeChanged(String property, Molecule newValue) {
            }
        });
        new CreateRgroupCommand("R1").execute(editor.getContext());
        assertEquals(List.of("rgroupCreated"), heard);
        RgMolecule rg = assertInstanceOf(RgMolecule.class, editor.getDocument().getMainMoleculeGraph());
        assertEquals(1, rg.getRgroupCount());
        assertEquals(1, rg.getRgroupMemberCount(0));
        assertEquals(2, rg.getRgroupMember(0, 0).getAtomCount());
        assertEquals(7, rg.getRoot().getAtomCount());

        // a mer group takes the whole fragment of the selected atom
        editor.setMol(mol("CCO.CC"), null);
        editor.select(editor.getMol().getAtom(1));
        new CreateSimpleSgroupCommand("0", 28, 1).execute(editor.getContext());
        Sgroup sg = editor.getMol().getSgroup(0);
        assertEquals(3, sg.getAtomCount());
        assertTrue(editor.undo());
        assertEquals(0, editor.getMol().getSgroupCount());
        editor.redo();
        Sgroup redone = editor.getMol().getSgroup(0);
        new RemoveSgroupCommand(new SgroupPO(redone)).execute(editor.getContext());
        assertEquals(0, editor.getMol().getSgroupCount());
        assertEquals(5, editor.getMol().getAtomCount());
        // removing it again changes nothing and records nothing: one undo brings the group back
        new RemoveSgroupCommand(new SgroupPO(redone)).execute(editor.getContext());
        assertEquals(5, editor.getMol().getAtomCount());
        assertTrue(editor.undo());
        assertEquals(1, editor.getMol().getSgroupCount());
    }

    @Test
    void dataIsAttachedToTheSelectionOrToTheWholeStructure() throws Exception {
        editor.setMol(mol("CC(=O)O"), null);
        assertNull(SgroupUtilShadow.getDataSgroupObject(editor.getSelectionDoc(), editor.getMol()));
        editor.select(editor.getMol().getAtom(2));
        editor.select(editor.getMol().getAtom(3));
        assertEquals(editor.getMol().getAtom(2),
                SgroupUtilShadow.getDataSgroupObject(editor.getSelectionDoc(), editor.getMol()));
        new AttachDataCommand(null, true, "pKa", "4.76", "Group", null, null).execute(editor.getContext());
        DataSgroup data = assertInstanceOf(DataSgroup.class, editor.getMol().getSgroup(0));
        assertEquals(2, data.getAtomCount());
        assertEquals("pKa", data.getFieldName());
        assertEquals("4.76", data.getData());

        editor.setMol(mol("c1ccccc1"), null);
        new AttachDataCommand(null, false, "Name", "benzene", "Fragment", null, null).execute(editor.getContext());
        data = assertInstanceOf(DataSgroup.class, editor.getMol().getSgroup(0));
        assertEquals(0, data.getAtomCount());
        assertTrue(editor.undo());
        assertEquals(0, editor.getMol().getSgroupCount());
    }

    /** Drags the tool from one point to another, as the canvas does. */
    private int drag(EditorTool tool, double x1, double y1, double x2, double y2) {
        editor.setTool(tool);
        editor.setPointerPos(new DPoint3(x1, y1, 0));
        tool.buttonDown(false, 0, null);
        editor.setPointerPos(new DPoint3(x2, y2, 0));
        tool.pointerDrag(0, null);
        return tool.buttonUp(0, true, null);
    }

    private int click(EditorTool tool, double x, double y) {
        editor.setTool(tool);
        editor.setPointerPos(new DPoint3(x, y, 0));
        tool.buttonDown(false, 0, null);
        return tool.buttonUp(0, true, null);
    }

    private long count(Class<?> type) {
        long n = 0;
        for (MObject o : editor.getMObjects()) {
            n += type.isInstance(o) ? 1 : 0;
        }
        return n;
    }

    @Test
    void arrowAndBracketAreDrawnByDraggingTheArrowIsErasedAndAClickDrawsNothing() throws Exception {
        for (String s : new String[] { "CC=O.O", "c1ccccc1" }) {
            editor.setMol(mol(s), null);
            ArrowSM arrow = new ArrowSM(editor, owner, ArrowRepresentationFactory.createFor(ArrowRepresentation.Type.Regular),
                    editor.getPainter().getTransformations(), false);
            assertEquals(1, drag(arrow, 5, 0, 8, 0));
            assertEquals(1, count(MRArrow.class));
            BracketSM bracket = new BracketSM(editor, owner,
                    new PaintSettings(editor.getPainter().getScale(), editor.getPainter().getColors()),
                    editor.getPainter().getTransformations(), "1");
            assertEquals(1, drag(bracket, -2, 2, 3, -2));
            assertEquals(1, count(MBracket.class));
            // the eraser removes the arrow (through its command), undo brings it back
            MObject drawn = null;
            for (MObject o : editor.getMObjects()) {
                drawn = o instanceof MRArrow ? o : drawn;
            }
            RubberSM rubber = new RubberSM(editor, owner, null);
            editor.setTool(rubber);
            editor.setPointedObject(new MObjectPO(drawn));
            assertEquals(1, rubber.buttonUp(0, true, null));
            assertEquals(0, count(MRArrow.class));
            assertTrue(editor.undo());
            assertEquals(1, count(MRArrow.class));
            // a click without dragging draws nothing
            assertEquals(0, click(bracket, 1, 1));
            assertEquals(0, click(arrow, 1, 1));
            assertEquals(1, count(MBracket.class));
            assertEquals(1, count(MRArrow.class));
        }
    }

    @Test
    void editedStructureIsSavedAsSmilesAndMrvAndAnUnknownFormatIsRefused() throws Exception {
        for (String s : SMILES) {
            editor.setMol(mol(s), null);
            Molecule saved = editor.getMol().cloneMoleculeWithDocument();
            File smi = dir.resolve("s.smiles").toFile();
            File mrv = dir.resolve("s.mrv").toFile();
            for (File f : new File[] { smi, mrv }) {
                try (MolExporter ex = new MolExporter(f.getPath(), f.getName().substring(2))) {
                    ex.write(saved);
                }
            }
            assertEquals(smiles(mol(s)), smiles(MolImporter.importMol(Files.readString(smi.toPath()).trim())));
            assertEquals(smiles(mol(s)), smiles(new MolImporter(mrv.getPath()).read()));
        }
        assertThrows(MolExportException.class, () -> new MolExporter(dir.resolve("x").toString(), "nosuchformat"));
    }

    @Test
    void externalSearchRefusesAnEmptyStructure() {
        assertThrows(MoleculeNullOrEmptyException.class,
                () -> new GoogleSearch().open(new SearchContext(new Molecule(), null)));
    }

    // ------------------------------------------------------------------ the viewer

    private static ViewPanel loadViewer(File sdf) throws Exception {
        ViewPanel p = new ViewPanel(null, 2, null);
        TableSupport ts = p.getTableSupport();
        ts.getTableOptions().setViewHandlerType(2);
        ts.startNow(new MolImporter(sdf.getPath()), sdf.getName());
        settle(p);
        return p;
    }

    private static void settle(ViewPanel p) throws Exception {
        p.getViewHandler().getScheduler().waitForAll();
        EventQueue.invokeAndWait(() -> { });
    }

    private File records(int n) throws IOException {
        File sdf = dir.resolve("records.sdf").toFile();
        try (MolExporter ex = new MolExporter(sdf.getPath(), "sdf")) {
            for (int i = 0; i < n; i++) {
                Molecule m = mol(i % 2 == 0 ? "CCO" : "c1ccccc1O");
                m.setProperty("ID", "rec" + i);
                ex.write(m);
            }
        }
        return sdf;
    }

    @Test
    void viewerShowsTheRecordsInItsTableFindsTextAndSavesAllRecords() throws Exception {
        ViewPanel p = loadViewer(records(30));
        JFrame frame = new JFrame();
        EventQueue.invokeAndWait(() -> {
            frame.getContentPane().add(p);
            frame.setSize(600, 500);
            frame.setVisible(true);
        });
        settle(p);
        assertInstanceOf(SpreadsheetView.class, p.getViewHandler());
        assertEquals(30, p.getViewHandler().getNumRecords());
        assertEquals("rec7", p.getM(7).getProperty("ID"));

        FindText find = new FindText();
        find.setViewHandler(p.getViewHandler());
        find.setWord("rec12");
        find.findAgain();
        settle(p);
        assertEquals(12, p.getViewHandler().recordIndexFromCellIndex(p.getViewHandler().getTopLeft()));
        // a text no record holds: at the end the user is asked whether to go on from the top
        find.setWord("no such text");
        find.findAgain();
        JOptionPane question = waitForComponent(JOptionPane.class);
        EventQueue.invokeAndWait(() -> question.setValue(JOptionPane.NO_OPTION));
        settle(p);
        assertEquals(12, p.getViewHandler().recordIndexFromCellIndex(p.getViewHandler().getTopLeft()));

        File out = dir.resolve("all.sdf").toFile();
        EventQueue.invokeLater(() -> new SaveAllAction(ResourceBundle.getBundle(ViewPanel.class.getName()), p)
                .actionPerformed(new ActionEvent(p, ActionEvent.ACTION_PERFORMED, "saveAll")));
        JFileChooser chooser = waitForComponent(JFileChooser.class);
        EventQueue.invokeAndWait(() -> {
            chooser.setSelectedFile(out);
            chooser.approveSelection();
        });
        waitFor(() -> out.length() > 0 && countRecords(out) == 30);
        assertEquals(30, countRecords(out));
        EventQueue.invokeAndWait(frame::dispose);
    }

    @Test
    void spreadsheetScrollPositionReadBeforePrintingIsRestoredToTheSameRecord() throws Exception {
        ViewPanel p = loadViewer(records(30));
        JFrame frame = new JFrame();
        EventQueue.invokeAndWait(() -> {
            frame.getContentPane().add(p);
            frame.setSize(600, 500);
            frame.setVisible(true);
        });
        settle(p);
        ViewHandler vh = p.getViewHandler();
        EventQueue.invokeAndWait(() -> vh.setTopLeft(12 * vh.getColumnCount()));
        settle(p);
        // the print view reads the scroll bars and sets them back afterwards
        int[] v = p.getScrollBarsValue();
        EventQueue.invokeAndWait(() -> vh.setScrollBarsValue(v[0], v[1]));
        settle(p);
        assertEquals(12, vh.recordIndexFromCellIndex(vh.getTopLeft()));
        EventQueue.invokeAndWait(frame::dispose);
    }

    @Test
    void rowClickedInTheSpreadsheetIsTheOneSaveSelectedSaves() throws Exception {
        ViewPanel p = loadViewer(records(30));
        JFrame frame = new JFrame();
        EventQueue.invokeAndWait(() -> {
            frame.getContentPane().add(p);
            frame.setSize(600, 500);
            frame.setVisible(true);
        });
        settle(p);
        JTable table = find((Container) p.getViewHandler().getComponent(), JTable.class);
        EventQueue.invokeAndWait(() -> {
            java.awt.Rectangle r = table.getCellRect(2, 0, true);
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON1_DOWN_MASK, r.x + 5, r.y + 5, 1, false, MouseEvent.BUTTON1));
        });
        settle(p);
        File out = dir.resolve("selected.sdf").toFile();
        EventQueue.invokeLater(() -> new SaveSelectedAction(ResourceBundle.getBundle(ViewPanel.class.getName()), p)
                .actionPerformed(new ActionEvent(p, ActionEvent.ACTION_PERFORMED, "saveSelected")));
        JFileChooser chooser = waitForComponent(JFileChooser.class);
        EventQueue.invokeAndWait(() -> {
            chooser.setSelectedFile(out);
            chooser.approveSelection();
        });
        waitFor(() -> countRecords(out) == 1);
        try (MolImporter mi = new MolImporter(out.getPath())) {
            assertEquals("rec2", mi.read().getProperty("ID"));
        }
        EventQueue.invokeAndWait(frame::dispose);
    }

    @Test
    void editInSketcherOfATableRowReachesTheSketchersLicenceCheck() throws Exception {
        ViewPanel p = loadViewer(records(3));
        RuntimeException[] thrown = new RuntimeException[1];
        EventQueue.invokeAndWait(() -> {
            p.setSelectedCellIndex(1);
            try {
                new MsketchAction(ResourceBundle.getBundle(ViewPanel.class.getName()), p)
                        .actionPerformed(new ActionEvent(p, ActionEvent.ACTION_PERFORMED, "msketch"));
            } catch (RuntimeException e) {
                thrown[0] = e;
            }
        });
        assertInstanceOf(LicenseException.class, thrown[0]);
    }

    @Test
    void viewerWindowOpenedFromTheSketcherListsEachTransformActionOnce() throws Exception {
        MolsFrame frame = new MolsFrame();
        frame.setViewPanel(new ViewPanel(null, 2, null));
        frame.setDocSource(new MolImporter(records(3).getPath()));
        EventQueue.invokeAndWait(frame::build);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
            for (Component c : frame.getJMenuBar().getMenu(i).getMenuComponents()) {
                if (c instanceof JMenu m && "Transform".equals(m.getText())) {
                    for (Component item : m.getMenuComponents()) {
                        items.add(((AbstractButton) item).getText());
                    }
                }
            }
        }
        assertTrue(items.contains("Rotate"));
        assertEquals(new java.util.HashSet<>(items).size(), items.size(), items.toString());
        EventQueue.invokeAndWait(frame::dispose);
    }

    @Test
    void cleanThreeDimensionalMenuCaptionsItsNestedOptionsMenu() {
        JMenu menu = new JMenu();
        new ViewPanel(null, 2, null).getCommonActions().addClean3DMenuItems(menu, true);
        JMenu options = (JMenu) menu.getMenuComponent(menu.getMenuComponentCount() - 1);
        assertEquals("Clean 3D Options", options.getText());
    }

    @Test
    void okInThePreferencesSavesAStoredLocationOfNoKnownKindAsTheLastLocation() throws Exception {
        UserSettings settings = new UserSettings(
                new ByteArrayInputStream("loadSaveLocation=\n".getBytes(StandardCharsets.ISO_8859_1)));
        ViewPanel p = new ViewPanel(null, 2, settings);
        DelegatingAction ok = new DelegatingAction();
        EventQueue.invokeAndWait(() -> {
            new SaveLoadPanel(p).createAndInitializeComponent(settings, Map.of(ConfigurationPanel.ACTION_ID_OK, ok));
            ok.actionPerformed(null);
        });
        assertEquals("saveLastLocation", settings.getLoadSaveLocation());
    }

    @Test
    void selectButtonOfAnAnimationWindowHandsTheCellsMoleculeToTheParent() throws Exception {
        ViewPanel view = new ViewPanel(null, 2, null);
        view.setM(0, new Molecule[] { mol("CCO"), mol("CCN") });
        ViewPanel parent = new ViewPanel(null, 2, null);
        MolsFrame frame = new MolsFrame();
        frame.setViewPanel(view);
        frame.setParent(parent);
        frame.setSelectButton("Select");
        EventQueue.invokeAndWait(() -> {
            frame.build();
            view.setSelectedCellIndex(0);
            frame.actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, "Select"));
        });
        EventQueue.invokeAndWait(() -> { });
        assertEquals(smiles(mol("CCO")), smiles(parent.getM(0)));
    }

    @Test
    void moleculesLoadedWithTheAddIdentifierAreAppendedAfterTheCurrentOnes() throws Exception {
        ViewPanel p = new ViewPanel(null, 2, null);
        p.setM(0, mol("CCO"));
        Molecule first = p.getM(0);
        File molfile = dir.resolve("phenol.mol").toFile();
        Files.writeString(molfile.toPath(), MolExporter.exportToFormat(mol("c1ccccc1O"), "mol"));
        p.startLoader(molfile.getAbsolutePath(), null, MolLoader.ADD_ID, true);
        waitFor(() -> p.getM(0) != first || p.getM(1) != null);
        EventQueue.invokeAndWait(() -> { });
        assertEquals(smiles(mol("CCO")), smiles(p.getM(0)));
        assertEquals(smiles(mol("c1ccccc1O")), smiles(p.getM(1)));
    }

    @Test
    void spreadsheetColumnOfAFieldWhoseNameHasAColonShowsThatField() throws Exception {
        File sdf = dir.resolve("pka.sdf").toFile();
        try (MolExporter ex = new MolExporter(sdf.getPath(), "sdf")) {
            Molecule m = mol("CC(=O)O");
            m.setProperty("pK:a", "4.76");
            ex.write(m);
        }
        ViewPanel p = loadViewer(sdf);
        assertInstanceOf(SpreadsheetView.class, p.getViewHandler());
        assertTrue(List.of(p.getViewHandler().readTextFieldValues(0, null)).contains("4.76"));
    }

    private static int countRecords(File f) {
        try (MolImporter mi = new MolImporter(f.getPath())) {
            int n = 0;
            while (mi.read() != null) {
                n++;
            }
            return n;
        } catch (IOException e) {
            return -1;
        }
    }

    // ------------------------------------------------------------------ window helpers

    private static void waitFor(Supplier<Boolean> condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.get(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.get());
    }

    private static Window waitForWindow(java.util.function.Predicate<Window> p) throws InterruptedException {
        Window[] found = new Window[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && p.test(w)) {
                    found[0] = w;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static <T extends Component> T waitForComponent(Class<T> type) throws InterruptedException {
        List<T> found = new ArrayList<>();
        waitForWindow(w -> {
            T c = find(w, type);
            if (c != null) {
                found.add(c);
            }
            return c != null;
        });
        return found.get(0);
    }

    private static <T extends Component> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container cc) {
                T t = find(cc, type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static AbstractButton findButton(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton b && text.equals(b.getText())) {
                return b;
            }
            if (child instanceof Container cc) {
                AbstractButton b = findButton(cc, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    @Test
    void aStructureAppendedToAnSdfWhoseLastRecordIsLongerLeavesEveryRecordReadable() throws Exception {
        File sdf = dir.resolve("append.sdf").toFile();
        Molecule first = mol("C".repeat(40));
        first.setName("long");
        try (MolExporter ex = new MolExporter(sdf.getPath(), "sdf")) {
            ex.write(first);
        }
        Molecule added = mol("O");
        added.setName("short");
        // the save as the chooser's append choice starts it
        FileSaver saver = new FileSaver(false, FileSaver.WriteBOM.OFF);
        Field molecule = FileSaver.class.getDeclaredField("molecule");
        molecule.setAccessible(true);
        molecule.set(saver, added);
        Method startSave = FileSaver.class.getDeclaredMethod("startSave", File.class, SaveStructureType.class,
                SaveType.class, FileFilter.class, Collection.class);
        startSave.setAccessible(true);
        MolFileFilter sdfFilter = new MolFileFilter("sdf");
        startSave.invoke(saver, sdf, SaveStructureType.SINGLE_MOLECULE, SaveType.APPEND, sdfFilter, List.of(sdfFilter));

        List<String> names = new ArrayList<>();
        try (MolImporter mi = new MolImporter(sdf.getPath())) {
            for (Molecule m : mi) {
                names.add(m.getName());
            }
        }
        assertEquals(List.of("long", "short"), names.stream().sorted().toList());
    }
}
