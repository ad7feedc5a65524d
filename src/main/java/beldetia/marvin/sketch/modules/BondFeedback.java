package beldetia.marvin.sketch.modules;

import beldetia.marvin.sketch.MolEditor;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

/**
 * The bond the bond tool would draw from the pointed atom: from the atom to where
 * {@link AtomActions#getNewAtomCoordinates} puts a new ligand. The bond is not added to the
 * molecule; the canvas shows it as feedback.
 */
public class BondFeedback {

    private final MolBond feedback;

    /**
     * @param editor the editor
     * @param type the type of the bond drawn
     * @param atom the pointed atom
     * @param modifiers the modifier keys held (they do not change the position)
     */
    public BondFeedback(MolEditor editor, int type, MolAtom atom, int modifiers) {
        DPoint3 p = new AtomActions(editor).getNewAtomCoordinates(atom, type, 0);
        MolAtom end = new MolAtom(6, p.x, p.y, p.z);
        feedback = new MolBond(atom, end, type);
    }

    /**
     * @return the feedback bond
     */
    public MolBond getBondFeedback() {
        return feedback;
    }
}
