package beldetia.marvin.sketch.modules;

import beldetia.marvin.sketch.EditorContext;
import beldetia.marvin.sketch.MolEditor;
import beldetia.struc.DPoint3;
import beldetia.struc.MObject;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.SelectionMolecule;

/**
 * Editing steps on atoms and the objects around them.
 */
public class AtomActions {

    /** Bond length used where the molecule has none to copy. */
    private static final double DEFAULT_BOND_LENGTH = 1.54;

    /** The atomic number of an R-group attachment point atom. */
    private static final int ATTACHMENT_POINT = 138;

    private final MolEditor editor;

    public AtomActions(MolEditor editor) {
        this.editor = editor;
    }

    /**
     * Finds where a new ligand of an atom goes: one bond length (the length of the atom's bonds,
     * or the standard one) from it, opposite its ligands. A new triple bond, or a bond next to a
     * triple bond, continues the existing bond in a straight line; a single existing ligand gives
     * the 120 degree zigzag.
     *
     * @param a the atom
     * @param bondType the type of the new bond
     * @param alternative 0 for the best position, each further number turns it by 60 degrees
     * @return the location of the new ligand
     */
    public DPoint3 getNewAtomCoordinates(MolAtom a, int bondType, int alternative) {
        DPoint3 o = a.getLocation();
        double len = DEFAULT_BOND_LENGTH;
        double dx = 0;
        double dy = 0;
        boolean linear = bondType == MolBond.TRIPLE;
        int n = a.getBondCount();
        for (int i = 0; i < n; i++) {
            DPoint3 q = a.getLigand(i).getLocation();
            double ddx = q.x - o.x;
            double ddy = q.y - o.y;
            double d = Math.hypot(ddx, ddy);
            if (d > 1e-6) {
                len = d;
                dx += ddx / d;
                dy += ddy / d;
            }
            linear |= a.getBond(i).getType() == MolBond.TRIPLE;
        }
        double angle;
        if (n == 0) {
            angle = 0;
        } else if (Math.hypot(dx, dy) < 1e-6) {
            DPoint3 q = a.getLigand(0).getLocation();
            angle = Math.atan2(q.y - o.y, q.x - o.x) + Math.PI / 2;
        } else if (n == 1 && !linear) {
            angle = Math.atan2(dy, dx) + 2 * Math.PI / 3;
        } else {
            angle = Math.atan2(-dy, -dx);
        }
        angle += alternative * Math.PI / 3;
        return new DPoint3(o.x + len * Math.cos(angle), o.y + len * Math.sin(angle), o.z);
    }

    /**
     * @return the atoms and bonds of the fragment (connected part) of the atom's molecule that
     *         holds the atom
     */
    public static MoleculeGraph findFragmentFromAtom(MolAtom a) {
        SelectionMolecule frag = new SelectionMolecule();
        MoleculeGraph parent = a.getParent();
        if (parent == null) {
            frag.add(a);
            return frag;
        }
        MoleculeGraph g = parent.getGraphUnion();
        g.findFrag(g.indexOf(a), frag);
        return frag;
    }

    /**
     * Before an attachment point atom is removed, moves the attachment points of higher order in
     * its fragment one order down, so the orders stay consecutive.
     *
     * @param atom the attachment point atom about to be removed
     */
    public static void updateAttachmentPointOrder(MolAtom atom) {
        int order = atom.getRgroupAttachmentPointOrder();
        if (order <= 0) {
            return;
        }
        for (MolAtom a : findFragmentFromAtom(atom).getAtomArray()) {
            int o = a.getRgroupAttachmentPointOrder();
            if (a != atom && a.getAtno() == ATTACHMENT_POINT && o > order) {
                a.setRgroupAttachmentPointOrder(o - 1);
            }
        }
    }

    /**
     * Removes a graphical object from the document of the editor.
     */
    public static void removeObject(MObject o, EditorContext context) {
        context.getDocument().removeObject(o);
    }

    public MolEditor getEditor() {
        return editor;
    }
}
