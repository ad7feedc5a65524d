package beldetia.marvin.sketch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.paint.internal.PaintSettings;
import beldetia.marvin.sketch.hit.AtomPO;
import beldetia.marvin.sketch.tool.AtomSM;
import beldetia.marvin.sketch.tool.BondSM;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.marvin.sketch.tool.RubberSM;
import beldetia.marvin.sketch.tool.StructureScaleSM;
import beldetia.marvin.sketch.tool.ToolOwner;
import beldetia.marvin.sketch.tool.graphicalobject.LineSM;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.graphics.MPolyline;

import java.awt.event.MouseEvent;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class MolEditorTest {

    private final MolEditor editor = new MolEditor(new MolPainter(new MolPainterCommon()));

    private final ToolOwner owner = new ToolOwner() {
        @Override
        public void setTool(EditorTool tool, boolean changeSel, boolean modChanged) {
            select(tool);
        }

        @Override
        public boolean isSgroupDataFormatted() {
            return false;
        }
    };

    private void select(EditorTool tool) {
        editor.setTool(tool);
        Molecule m = tool.getMol();
        editor.setPiece0(m == null ? null : m.clone(), m);
    }

    /** Moves the pointer like the canvas does, then clicks with the current tool. */
    private int click(EditorTool tool, double x, double y) {
        editor.setPointerPos(new DPoint3(x, y, 0));
        tool.pointerMove(0, null);
        tool.buttonDown(false, 0, null);
        return tool.buttonUp(0, true, null);
    }

    @Test
    void atomToolPlacesChangesAndBranchesAtomsAndUndoRestores() {
        AtomSM nitrogen = new AtomSM(editor, owner, new MolAtom(7));
        select(nitrogen);

        assertEquals(2, click(nitrogen, 1, 2));
        Molecule mol = editor.getMol();
        assertEquals(1, mol.getAtomCount());
        assertEquals(7, mol.getAtom(0).getAtno());
        assertEquals(1, mol.getAtom(0).getLocation().x, 1e-9);
        assertTrue(editor.isUndoEnabled());
        assertTrue(editor.hasChanged());

        // a click on the atom with the same element branches a bonded atom of that element
        assertEquals(2, click(nitrogen, 1, 2));
        assertInstanceOf(AtomPO.class, editor.getPointedObject());
        assertEquals(2, editor.getMol().getAtomCount());
        assertEquals(1, editor.getMol().getBondCount());
        assertEquals(7, editor.getMol().getAtom(1).getAtno());
        assertEquals(1.54, editor.getMol().getAtom(1).getLocation().distance(new DPoint3(1, 2, 0)), 1e-6);

        // another element changes the pointed atom in place
        AtomSM oxygen = new AtomSM(editor, owner, new MolAtom(8));
        select(oxygen);
        assertEquals(2, click(oxygen, 1, 2));
        assertEquals(8, editor.getMol().getAtom(0).getAtno());
        assertEquals(2, editor.getMol().getAtomCount());

        editor.undo();
        assertEquals(7, editor.getMol().getAtom(0).getAtno());
        editor.undo();
        assertEquals(1, editor.getMol().getAtomCount());
        editor.undo();
        assertEquals(0, editor.getMol().getAtomCount());
        assertFalse(editor.isUndoEnabled());

        editor.redo();
        assertEquals(1, editor.getMol().getAtomCount());
        assertTrue(editor.isRedoEnabled());

        // a new edit drops what could have been redone
        click(oxygen, 5, 5);
        assertFalse(editor.isRedoEnabled());
        assertEquals(2, editor.getMol().getAtomCount());
    }

    @Test
    void placedPieceJoinsAnAtomWithinTheStickDistance() {
        AtomSM carbon = new AtomSM(editor, owner, new MolAtom(6));
        select(carbon);
        click(carbon, 0, 0);
        click(carbon, 0, 0);
        // within the stick distance of the first atom: the piece's atom becomes that atom
        editor.setPointerPos(new DPoint3(0.05, 0, 0));
        editor.putPiece();
        assertEquals(2, editor.getMol().getAtomCount());
        editor.setPointerPos(new DPoint3(-3, 0, 0));
        editor.putPiece();
        assertEquals(3, editor.getMol().getAtomCount());

        // a two-atom piece with one atom on an atom of the molecule: that atom takes the other
        DPoint3 end = editor.getMol().getAtom(1).getLocation();
        Molecule piece = editor.getPiece();
        piece.add(new MolAtom(8, 1.54, 0, 0));
        piece.add(new MolBond(piece.getAtom(0), piece.getAtom(1)));
        editor.setPointerPos(new DPoint3(0, 0, 0));
        DPoint3 first = piece.getAtom(0).getLocation();
        editor.setPointerPos(new DPoint3(end.x - first.x, end.y - first.y, 0));
        editor.putPiece();
        assertEquals(4, editor.getMol().getAtomCount());
        assertEquals(2, editor.getMol().getBondCount());
        MolAtom oxygen = editor.getMol().getAtom(3);
        assertEquals(8, oxygen.getAtno());
        MolAtom joined = oxygen.getLigand(0);
        assertEquals(editor.getMol(), joined.getParent());
        assertEquals(2, joined.getBondCount());
    }

    @Test
    void eraserRemovesTheBondAndTheAtomsItLeavesAlone() {
        AtomSM carbon = new AtomSM(editor, owner, new MolAtom(6));
        select(carbon);
        click(carbon, 0, 0);
        click(carbon, 0, 0);
        DPoint3 mid = editor.getMol().getAtom(1).getLocation();
        RubberSM rubber = new RubberSM(editor, owner, null);
        select(rubber);
        assertEquals(1, click(rubber, mid.x / 2, mid.y / 2));
        assertEquals(0, editor.getMol().getAtomCount());
        editor.undo();
        assertEquals(1, editor.getMol().getBondCount());
    }

    @Test
    void pointedObjectIsFoundOnlyWithinTheHitRadius() {
        AtomSM carbon = new AtomSM(editor, owner, new MolAtom(6));
        select(carbon);
        click(carbon, 0, 0);
        editor.setPointerPos(new DPoint3(0.05, 0, 0));
        assertTrue(carbon.pointerMove(0, null));
        assertInstanceOf(AtomPO.class, editor.getPointedObject());
        editor.setPointerPos(new DPoint3(3, 3, 0));
        assertTrue(carbon.pointerMove(0, null));
        assertNull(editor.getPointedObject());
    }

    @Test
    void historyKeepsOnlyTheAllowedUndoSteps() {
        AtomSM carbon = new AtomSM(editor, owner, new MolAtom(6));
        select(carbon);
        editor.setUndo(1);
        click(carbon, 0, 0);
        click(carbon, 5, 0);
        editor.undo();
        assertEquals(1, editor.getMol().getAtomCount());
        assertFalse(editor.isUndoEnabled());
    }

    @Test
    void inverseSelectionSwapsTheSelectedAtomsAndKeepsFlagsAndBondsInStep() {
        AtomSM carbon = new AtomSM(editor, owner, new MolAtom(6));
        select(carbon);
        click(carbon, 0, 0);
        click(carbon, 0, 0);
        click(carbon, 5, 5);
        Molecule mol = editor.getMol();
        editor.select(mol.getAtom(2));

        editor.inverseSelection();

        assertEquals(2, editor.getSelectionDoc().getMainMoleculeGraph().getAtomCount());
        assertEquals(1, editor.getSelectionDoc().getMainMoleculeGraph().getBondCount());
        assertTrue(mol.getAtom(0).isSelected() && mol.getAtom(1).isSelected());
        assertFalse(mol.getAtom(2).isSelected());
        assertEquals(2, editor.getMolSelection().getAtomCount());

        editor.unselect();
        assertFalse(editor.hasSelection());
        assertFalse(mol.getAtom(0).isSelected());
    }

    @Test
    void draggingASelectionHandleScalesTheSelectionFromTheOppositeCorner() {
        MolAtom a = new MolAtom(6, 0, 0, 0);
        MolAtom b = new MolAtom(6, 2, 1, 0);
        editor.getMol().add(a);
        editor.getMol().add(b);
        editor.select(a);
        editor.select(b);
        editor.updateSelectionHPoints();
        StructureScaleSM scale = new StructureScaleSM(null, editor, editor.getSelectionDoc());
        editor.setPointerPos(new DPoint3(0, 0, 0));
        scale.buttonDown(false, 0, null);
        editor.setPointerPos(new DPoint3(-2, -1, 0));
        assertTrue(scale.pointerDrag(0, null));
        scale.buttonUp(0, true, null);
        assertEquals(-2, a.getX(), 1e-9);
        assertEquals(-1, a.getY(), 1e-9);
        assertEquals(2, b.getX(), 1e-9);
        assertTrue(editor.isUndoEnabled());
    }

    @Test
    void onlyAViewTurnedOutOfThePlaneCountsAsThreeDimensional() {
        CTransform3D inPlane = new CTransform3D();
        inPlane.setRotation(0, 0, 1, Math.PI / 4);
        editor.getPainter().getTransformations().setViewTransform(inPlane);
        assertFalse(editor.isTransform3D());
        CTransform3D outOfPlane = new CTransform3D();
        outOfPlane.setRotation(1, 0, 0, Math.PI / 4);
        editor.getPainter().getTransformations().setViewTransform(outOfPlane);
        assertTrue(editor.isTransform3D());
    }

    @Test
    void allowedElementsRestrictWhatMayBePlaced() {
        editor.initAllowedElements("C,N");
        assertTrue(editor.isAllowed(new Molecule(null, new MolAtom(7))));
        assertFalse(editor.isAllowed(new Molecule(null, new MolAtom(8))));
        assertFalse(editor.isAllowed("O"));
        assertTrue(editor.isAllowed("C"));
    }

    @Test
    void bondDrawnFromAnAtomJoinsTheMoleculeWithItsNewAtom() throws Exception {
        Molecule m = MolImporter.importMol("CCO");
        m.clean(2, null);
        editor.setMol(m, null);
        BondSM single = new BondSM(editor, owner, BondSM.createBond(1));
        select(single);
        DPoint3 o = editor.getMol().getAtom(2).getLocation();
        MouseEvent ev = new MouseEvent(new JPanel(), MouseEvent.MOUSE_RELEASED, 0, 0, 0, 0, 1, false);
        // pressed on the oxygen, dragged one bond length away, released
        editor.setPointerPos(o);
        single.pointerMove(0, ev);
        single.buttonDown(false, 0, ev);
        editor.setPointerPos(new DPoint3(o.x + 1.54, o.y, 0));
        single.pointerDrag(0, ev);
        assertEquals(2, single.buttonUp(0, true, ev));
        assertEquals(4, editor.getMol().getAtomCount());
        assertEquals(3, editor.getMol().getBondCount());
        assertEquals("CCOC", MolExporter.exportToFormat(editor.getMol(), "smiles").trim());
        editor.undo();
        assertEquals(3, editor.getMol().getAtomCount());
    }

    @Test
    void bondToolClickedOnABondGivesTheBondItsType() throws Exception {
        Molecule m = MolImporter.importMol("CCO");
        m.clean(2, null);
        editor.setMol(m, null);
        editor.getPainter().setScale(28);
        BondSM dbl = new BondSM(editor, owner, BondSM.createBond(2));
        select(dbl);
        DPoint3 a = editor.getMol().getAtom(0).getLocation();
        DPoint3 b = editor.getMol().getAtom(1).getLocation();
        MouseEvent ev = new MouseEvent(new JPanel(), MouseEvent.MOUSE_RELEASED, 0, 0, 0, 0, 1, false);
        // the canvas sets the pointer, then hands the move and the click to the tool
        editor.setPointerPos(new DPoint3((a.x + b.x) / 2, (a.y + b.y) / 2, 0));
        dbl.pointerMove(0, ev);
        dbl.buttonDown(false, 0, ev);
        dbl.buttonUp(0, true, ev);
        assertEquals(3, editor.getMol().getAtomCount());
        assertEquals(2, editor.getMol().getBond(0).getType());
    }

    @Test
    void resetAfterACopyOrOfTheViewKeepsTheStructure() throws Exception {
        Molecule m = MolImporter.importMol("CCO");
        m.clean(2, null);
        editor.setMol(m, null);
        AtomSM carbon = new AtomSM(editor, owner, new MolAtom(6));
        select(carbon);
        click(carbon, 5, 5);
        // the panel resets the editor after every copy and cut and on Reset View
        editor.fullReset();
        assertEquals(4, editor.getMol().getAtomCount());
        assertTrue(editor.undo());
        assertEquals(3, editor.getMol().getAtomCount());
    }

    @Test
    void lineStartedExactlyOnTheEndOfAnotherLineSharesThatEnd() {
        LineSM line = new LineSM(editor, owner, new MPolyline(), false,
                new PaintSettings(editor.getPainter().getScale(), editor.getPainter().getColors()),
                editor.getPainter().getTransformations());
        select(line);
        for (double[] d : new double[][] { { 0, 0, 3, 0 }, { 3, 0, 3, 3 } }) {
            editor.setPointerPos(new DPoint3(d[0], d[1], 0));
            line.buttonDown(false, 0, null);
            editor.setPointerPos(new DPoint3(d[2], d[3], 0));
            line.pointerDrag(0, null);
            assertEquals(1, line.buttonUp(0, true, null));
        }
        MPolyline first = (MPolyline) editor.getDocument().getObject(editor.getDocument().getObjectCount() - 2);
        MPolyline second = (MPolyline) editor.getDocument().getObject(editor.getDocument().getObjectCount() - 1);
        // the second line starts on the first line's end point itself, not on a free point there
        assertSame(first.getPointRef(1, null), second.getPointRef(0, null));
    }
}
