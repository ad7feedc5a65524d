package beldetia.marvin.sketch.tool;

import beldetia.marvin.MoleculeDrawingUtil;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.command.atomchanges.AtomChangeCommand;
import beldetia.marvin.sketch.command.atomchanges.changestrategies.ChargeStrategy;
import beldetia.marvin.sketch.hit.AtomPO;
import beldetia.marvin.sketch.hit.PointedObject;
import beldetia.marvin.sketch.hit.TargetCollector;
import beldetia.marvin.sketch.hit.collector.Collectors;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.awt.event.MouseEvent;

/**
 * Atom drawing tool. A click on empty space places a new atom of the tool's element at the
 * pointer; a click on an atom of another element changes it to the tool's element; a click on an
 * atom of the same element branches a new atom of that element off it. A charge tool (an atom
 * without element, carrying a charge, as the + and - keys make it) adds its charge to the atom
 * clicked. The R-group attachment point tool (an attachment point atom) bonds a new attachment
 * point to the atom clicked.
 */
public class AtomSM extends SketchMode {

    private final MolAtom atom;
    private DPoint3 origin = new DPoint3(0, 0, 0);
    private PointedObject pressed;

    public AtomSM(MolEditor e, ToolOwner owner, MolAtom a) {
        super(e, owner);
        atom = a;
    }

    /**
     * @return the atom placed by this tool
     */
    public MolAtom getAtom() {
        return atom;
    }

    @Override
    protected TargetCollector[] getHitTargetCollectors() {
        return new TargetCollector[]{Collectors.atomCollector(), Collectors.bondCollector()};
    }

    @Override
    public boolean canPointToAtom() {
        return true;
    }

    @Override
    public boolean canPointToBond() {
        return true;
    }

    /**
     * @return a new one-atom molecule holding a copy of the tool's atom at the tool's origin
     */
    @Override
    public Molecule getMol() {
        MolAtom a = atom.clone();
        a.setXYZ(origin.x, origin.y, origin.z);
        return MoleculeDrawingUtil.createMolFromAtom(a);
    }

    @Override
    public void moveTo(DPoint3 o) {
        origin = o.clone();
    }

    @Override
    public boolean containedObjectEquals(EditorTool o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AtomSM)) {
            return false;
        }
        MolAtom other = ((AtomSM) o).atom;
        return other.getAtno() == atom.getAtno() && other.getCharge() == atom.getCharge()
                && other.getMassno() == atom.getMassno();
    }

    /**
     * @return a copy of the tool's atom
     */
    @Override
    protected MolAtom createBranchAtom() {
        return atom.clone();
    }

    @Override
    public int buttonDown(boolean dblClick, int modifiers, MouseEvent ev) {
        if (editor.isMoveModePersistent()) {
            pressed = null;
            return 0;
        }
        pressed = editor.getPointedObject();
        return 0;
    }

    @Override
    public int buttonUp(int modifiers, boolean doHist, MouseEvent ev) {
        if (editor.isMoveModePersistent()) {
            return 0;
        }
        PointedObject po = pressed;
        pressed = null;
        if (po instanceof AtomPO) {
            MolAtom a = ((AtomPO) po).getAtom();
            if (atom.getAtno() == 0 && atom.hasCharge()) {
                new AtomChangeCommand(a, a.getCharge() + atom.getCharge(), new ChargeStrategy()).execute(editor.getContext());
                return 2;
            }
            if (atom.getAtno() == 138 && a.getAtno() != 138) {
                // the attachment point tool bonds a new attachment point of the next order to the atom
                synchronized (editor.getMol().getLock()) {
                    a.addRgroupAttachmentPoint(a.getParent().getMaxRgroupAttachmentPointOrder() + 1, 1);
                }
                editor.historize(true);
                return 2;
            }
            if (a.getAtno() != atom.getAtno() || a.getCharge() != atom.getCharge()) {
                synchronized (editor.getMol().getLock()) {
                    a.setAtno(atom.getAtno());
                    a.setCharge(atom.getCharge());
                    a.setMassno(atom.getMassno());
                }
                if (doHist) {
                    editor.historize(true);
                }
                return 2;
            }
            return branch(a, ev != null ? ev.getComponent() : null, MolBond.SINGLE, modifiers);
        }
        if (po != null) {
            return 0;
        }
        editor.putPiece();
        return 2;
    }
}
