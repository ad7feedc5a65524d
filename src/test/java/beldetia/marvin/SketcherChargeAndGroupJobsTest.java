package beldetia.marvin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.same;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.command.RunnableSketchCommand;
import beldetia.marvin.sketch.command.atomchanges.AtomChangeCommand;
import beldetia.marvin.sketch.command.atomchanges.changestrategies.ChargeStrategy;
import beldetia.marvin.sketch.command.bondchanges.BondChangeFlagsCommand;
import beldetia.marvin.sketch.command.sgroup.creation.CreatePolymerSgroupCommand;
import beldetia.marvin.sketch.command.sgroup.creation.CreateSimpleSgroupCommand;
import beldetia.marvin.sketch.command.sgroup.creation.CreateSuperatomSgroupCommand;
import beldetia.marvin.sketch.hit.AtomPO;
import beldetia.marvin.sketch.swing.DialogListener;
import beldetia.marvin.sketch.swing.SketchGUIModule;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.ToolAction;
import beldetia.marvin.sketch.swing.actions.atom.RgroupAttachmentMenuAction;
import beldetia.marvin.sketch.swing.actions.property.ChiralityAllAction;
import beldetia.marvin.sketch.swing.actions.structure.EditMoleculePropertiesAction;
import beldetia.marvin.sketch.swing.modules.sgroup.GroupCreationDialogImpl;
import beldetia.marvin.sketch.tool.AtomSM;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.marvin.sketch.tool.ToolOwner;
import beldetia.marvin.uif.action.DynamicMenuProvider;
import beldetia.marvin.uif.action.manager.SimpleContext;
import beldetia.marvin.uif.action.support.AbstractExtendedAction;
import beldetia.marvin.uif.action.support.AbstractStateAction;
import beldetia.marvin.uif.builder.XMLConfigurationReader;
import beldetia.marvin.uif.module.GUIModule;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;

import java.awt.Component;
import java.awt.Container;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

/**
 * More jobs of the sketcher, behind the licence check: the charge tools and the generic group.
 */
class SketcherChargeAndGroupJobsTest {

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

    private void setMol(String smiles) throws Exception {
        Molecule m = MolImporter.importMol(smiles);
        m.clean(2, null);
        editor.setMol(m, null);
    }

    /** The tool of the + and - keys and of the increaseCharge and decreaseCharge tool actions. */
    private void clickWithChargeTool(int charge, MolAtom target) {
        MolAtom tool = new MolAtom(0);
        tool.setCharge(charge);
        AtomSM sm = new AtomSM(editor, owner, tool);
        editor.setTool(sm);
        editor.setPointedObject(new AtomPO(target));
        sm.buttonDown(false, 0, null);
        sm.buttonUp(0, true, null);
    }

    @Test
    void chargeToolsChangeTheChargeOfTheClickedAtomAndKeepItsElement() throws Exception {
        GUIModule module;
        try (InputStream in = SketchGUIModule.class.getResourceAsStream(SketchGUIModule.CONFIGURATION_RESOURCE)) {
            module = new GUIModule(XMLConfigurationReader.readModule(in));
        }
        // the sketch panel's increaseCharge and decreaseCharge modes are tool actions
        assertInstanceOf(ToolAction.class, module.getActions().getAction("increaseCharge"));
        assertInstanceOf(ToolAction.class, module.getActions().getAction("decreaseCharge"));

        setMol("CC(=O)O");
        MolAtom oxygen = editor.getMol().getAtom(3);
        clickWithChargeTool(-1, oxygen);
        clickWithChargeTool(-1, oxygen);
        assertEquals(8, oxygen.getAtno());
        assertEquals(-2, oxygen.getCharge());
        clickWithChargeTool(1, oxygen);
        assertEquals(-1, oxygen.getCharge());
        assertTrue(editor.undo());
        assertEquals(-2, editor.getMol().getAtom(3).getCharge());
    }

    @Test
    void genericGroupIsMadeOfTheSelectionInsideOneBracketPair() throws Exception {
        setMol("CCO.CC");
        editor.select(editor.getMol().getAtom(1));
        editor.select(editor.getMol().getAtom(2));
        // as the group dialog makes it for the type generic: label, charge location 0, bracket type
        new CreateSimpleSgroupCommand("0", 26, 1).execute(editor.getContext());
        Sgroup sg = editor.getMol().getSgroup(0);
        assertEquals(SgroupType.GENERIC, sg.getSgroupType());
        assertEquals(2, sg.getAtomCount());
        assertEquals(1, sg.getBrackets().size());
        // orientation 5: a bracket pair around the group (4 is a single bracket of several)
        assertEquals(5, sg.getBrackets().get(0).getBracketOrientation());
        assertTrue(editor.undo());
        assertEquals(0, editor.getMol().getSgroupCount());
    }

    @Test
    void repeatingUnitKeepsTheConnectivityGivenBeforeItsLabel() throws Exception {
        for (String[] c : new String[][] { { "ht", "HT" }, { "hh", "HH" } }) {
            setMol("CCCCC");
            editor.select(editor.getMol().getAtom(1));
            editor.select(editor.getMol().getAtom(2));
            // the command takes three characters of connectivity (code and separator), then the label
            new CreatePolymerSgroupCommand(c[0] + " n", 18, 1).execute(editor.getContext());
            String molfile = MolExporter.exportToFormat(editor.getMol(), "mol:V3");
            assertTrue(molfile.contains("SRU") && molfile.contains("CONNECT=" + c[1]), molfile);
        }
    }

    @Test
    void attachmentPointToolBondsAttachmentPointsOfRisingOrderToTheClickedAtoms() throws Exception {
        setMol("CCO");
        // the tool of the rgroupAttachment action: an attachment point atom of unused order
        MolAtom point = new MolAtom(138);
        point.setRgroupAttachmentPointOrder(-1);
        AtomSM sm = new AtomSM(editor, owner, point);
        editor.setTool(sm);
        for (int i : new int[] { 0, 2 }) {
            editor.setPointedObject(new AtomPO(editor.getMol().getAtom(i)));
            sm.buttonDown(false, 0, null);
            sm.buttonUp(0, true, null);
        }
        Molecule m = editor.getMol();
        assertEquals(5, m.getAtomCount());
        assertEquals(8, m.getAtom(2).getAtno());
        for (int i : new int[] { 0, 2 }) {
            MolAtom ap = m.getAtom(i).getLigand(m.getAtom(i).getBondCount() - 1);
            assertEquals(138, ap.getAtno());
            assertEquals(i == 0 ? 1 : 2, ap.getRgroupAttachmentPointOrder());
        }
        assertTrue(editor.undo());
        assertEquals(4, editor.getMol().getAtomCount());
    }

    @Test
    void attachmentPointMenuOffersTheOrdersOfTheFragmentsAttachmentPoints() throws Exception {
        setMol("CCO");
        MolAtom first = editor.getMol().getAtom(0).addRgroupAttachmentPoint(1, 1);
        editor.getMol().getAtom(2).addRgroupAttachmentPoint(2, 1);
        // the atom pop-up's attachment point submenu of the first attachment point
        SimpleContext context = new SimpleContext();
        context.bind(first);
        Action[] items = ((DynamicMenuProvider) new RgroupAttachmentMenuAction().createLocalInstance(context)).getMenuItems();
        List<String> names = new ArrayList<>();
        for (Action a : items) {
            names.add((String) a.getValue(Action.NAME));
        }
        assertEquals(List.of("1", "2"), names);
        assertTrue(((AbstractStateAction) items[0]).isSelected() && items[1].isEnabled());
    }

    @Test
    void editingAnAtomOrBondDissolvesAnAbbreviationButKeepsAPolymerGroup() throws Exception {
        setMol("CCCCC");
        for (int i = 1; i < 4; i++) {
            editor.select(editor.getMol().getAtom(i));
        }
        new CreatePolymerSgroupCommand("ht n", 18, 1).execute(editor.getContext());
        editor.unselect();
        // the bond pop-up and the charge tools inside the repeating unit
        new BondChangeFlagsCommand(editor.getMol().getBond(1), 2, true).execute(editor.getContext());
        new AtomChangeCommand(editor.getMol().getAtom(2), 1, new ChargeStrategy()).execute(editor.getContext());
        assertEquals(2, editor.getMol().getBond(1).getType());
        assertEquals(1, editor.getMol().getAtom(2).getCharge());
        assertEquals(SgroupType.SRU, editor.getMol().getSgroup(0).getSgroupType());

        setMol("c1ccccc1C(=O)O");
        for (int i = 6; i < 9; i++) {
            editor.select(editor.getMol().getAtom(i));
        }
        new CreateSuperatomSgroupCommand("COOH").execute(editor.getContext());
        editor.unselect();
        new AtomChangeCommand(editor.getMol().getAtom(8), -1, new ChargeStrategy()).execute(editor.getContext());
        assertEquals(0, editor.getMol().getSgroupCount());
    }

    @Test
    void chiralityActionShowsSelectedLabelsAsAllAndKeepsThePanelsSetting() {
        // the sketch panel checks the licence when built, so a stand-in panel holds the setting
        SketchPanel panel = mock(SketchPanel.class);
        when(panel.getChiralitySupport()).thenReturn(1);
        ChiralityAllAction all = new ChiralityAllAction(panel);
        assertTrue(AbstractExtendedAction.isSelected(all));
        verify(panel, never()).setChiralitySupport(anyInt());
    }

    @Test
    void moleculePropertiesOfAFullySelectedReactionEditTheWholeReactionNotItsFirstComponent() throws Exception {
        setMol("CC.O>>CCO");
        editor.selectAll();
        SketchPanel panel = mock(SketchPanel.class);
        when(panel.getEditor()).thenReturn(editor);
        EditMoleculePropertiesAction action = new EditMoleculePropertiesAction();
        action.setSketchPanel(panel);
        action.actionPerformed(null);
        verify(panel).showMoleculePropertyEditorDialog(same(editor.getMol()));
    }

    @Test
    void groupDialogWithOnlyAbbreviationsDisabledStillMakesAPolymerGroup() throws Exception {
        setMol("CCCCC");
        editor.select(editor.getMol().getAtom(1));
        editor.select(editor.getMol().getAtom(2));
        SketchPanel panel = mock(SketchPanel.class);
        doAnswer(inv -> {
            ((RunnableSketchCommand) inv.getArgument(0)).execute(editor.getContext());
            return null;
        }).when(panel).execute(any(RunnableSketchCommand.class));
        // as the panel makes it for the Create Group action, with disabledGroupTypesOnUI=superatom
        GroupCreationDialogImpl groupDialog = new GroupCreationDialogImpl(panel, editor, List.of("superatom"));
        groupDialog.setGroupType(10);
        List<JDialog> shown = new ArrayList<>();
        groupDialog.addDialogListener(new DialogListener() {
            public void dialogShowing(JDialog d) {
                shown.add(d);
            }

            public void dialogClosing(JDialog d) {
            }
        });
        assertTimeoutPreemptively(Duration.ofSeconds(20), groupDialog::showDialog);
        assertEquals(1, shown.size());
        List<Component> parts = new ArrayList<>();
        collect(shown.get(0).getContentPane(), parts);
        for (Component c : parts) {
            if (c instanceof JComboBox) {
                ((JComboBox<?>) c).setSelectedItem("Repeating unit (SRU)");
            }
        }
        for (Component c : parts) {
            if (c instanceof JButton && "OK".equals(((JButton) c).getText())) {
                ((JButton) c).doClick();
            }
        }
        assertEquals(1, editor.getMol().getSgroupCount());
        assertEquals(SgroupType.SRU, editor.getMol().getSgroup(0).getSgroupType());
    }

    private static void collect(Container c, List<Component> parts) {
        for (Component child : c.getComponents()) {
            parts.add(child);
            if (child instanceof Container) {
                collect((Container) child, parts);
            }
        }
    }
}
