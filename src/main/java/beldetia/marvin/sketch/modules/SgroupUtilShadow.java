package beldetia.marvin.sketch.modules;

import beldetia.marvin.sketch.EditorContext;
import beldetia.struc.MObject;
import beldetia.struc.MSelectionDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.Sgroup;
import beldetia.struc.graphics.MBracket;
import beldetia.struc.graphics.MRectanglePoint;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.awt.Component;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * S-group edits of the sketcher: creating S-groups in the molecule's hierarchy, dissolving the
 * S-group an edited atom or bond belongs to, and choosing attachment points.
 */
public final class SgroupUtilShadow {

    private SgroupUtilShadow() {
    }

    /**
     * @return the superatom S-group of a contracted S-group atom, or the smallest superatom
     * S-group holding the atom, or null
     */
    public static SuperatomSgroup getSGroupOfAtom(MolAtom atom) {
        if (atom instanceof SgroupAtom) {
            return ((SgroupAtom) atom).getSgroup();
        }
        Molecule mol = parentMolecule(atom);
        Sgroup sg = mol != null ? mol.findSmallestSgroupContaining(atom) : null;
        return sg instanceof SuperatomSgroup ? (SuperatomSgroup) sg : null;
    }

    /**
     * Adds a new S-group to the molecule, as a child of the given parent S-group if it is not null.
     */
    public static void addToSgroupHierarchy(Molecule molecule, Sgroup sg, Sgroup parent, EditorContext context) {
        molecule.addSgroup(sg, true);
        if (parent != null) {
            parent.addChildSgroup(sg);
        }
    }

    /**
     * Sets the label of a superatom S-group.
     */
    public static void addSuperAtomLabel(String label, SuperatomSgroup sg) {
        if (label != null && !label.isEmpty()) {
            sg.setSubscript(label);
        }
    }

    /**
     * Dissolves the smallest S-group holding the atom when it is an abbreviation (superatom
     * S-group), since the edit made the atom no longer fit it; other groups (polymers, data,
     * components) keep their edited atoms.
     *
     * @param recursive whether the S-groups inside it are dissolved too
     * @return true if an S-group was dissolved
     */
    public static boolean ungroupSgroupOf(MolAtom atom, boolean recursive, EditorContext context) {
        Molecule mol = parentMolecule(atom);
        Sgroup sg = mol != null ? mol.findSmallestSgroupContaining(atom) : null;
        if (!(sg instanceof SuperatomSgroup)) {
            return false;
        }
        return mol.ungroupSgroup(sg, recursive ? Molecule.RECURSIVE_UNGROUP : 0);
    }

    /**
     * Dissolves the smallest S-group holding both atoms of the bond when it is an abbreviation
     * (superatom S-group).
     *
     * @return true if an S-group was dissolved
     */
    public static boolean ungroupSgroupOf(MolBond bond, EditorContext context) {
        Molecule mol = parentMolecule(bond.getAtom1());
        if (mol == null) {
            return false;
        }
        Sgroup sg = mol.findSmallestSgroupContaining(bond.getAtom1());
        while (sg != null && !sg.contains(bond.getAtom2())) {
            sg = sg.getParentSgroup();
        }
        return sg instanceof SuperatomSgroup && mol.ungroupSgroup(sg, 0);
    }

    /**
     * Picks the free attachment point of a contracted S-group atom a new bond goes to: the only
     * one, or the one the user chooses.
     *
     * @param atom the S-group atom
     * @param direction "From" or "To", shown to the user
     * @param dialogParent parent of the choice dialog
     * @return the order of the attachment point, or 0 if there is none or the user cancels
     */
    public static int getSelectedAttachOrder(SgroupAtom atom, String direction, Component dialogParent) {
        List<Integer> orders = atom.getSgroup().getFreeAttachmentPointOrders();
        if (orders.isEmpty()) {
            return 0;
        }
        if (orders.size() == 1) {
            return orders.get(0);
        }
        Object choice = JOptionPane.showInputDialog(dialogParent,
                "Attachment point of " + atom.getSymbol() + " (" + direction + "):",
                "Attachment point", JOptionPane.QUESTION_MESSAGE, null, orders.toArray(), orders.get(0));
        return choice != null ? (Integer) choice : 0;
    }

    /**
     * Drops the S-groups of the sketched molecule that were left without atoms by an edit.
     *
     * @return true if an S-group was dropped
     */
    public static boolean removeUngroupedSgroups(EditorContext context) {
        MoleculeGraph main = context.getDocument() != null ? context.getDocument().getMainMoleculeGraph() : null;
        if (!(main instanceof Molecule)) {
            return false;
        }
        Molecule mol = (Molecule) main;
        boolean removed = false;
        for (Sgroup sg : mol.getSgroupArray()) {
            if (sg.isEmpty()) {
                removed |= mol.ungroupSgroup(sg, 0);
            }
        }
        return removed;
    }

    /**
     * Finds what data attached with the Attach Data dialog belongs to: a selected bracket or
     * bracket corner, else the first selected atom of the molecule, else its first selected bond.
     *
     * @param target the selection
     * @param mol the molecule of the selection
     * @return the selected bracket, bracket point, atom or bond, or null if nothing is selected
     */
    public static Object getDataSgroupObject(MSelectionDocument target, Molecule mol) {
        if (target == null) {
            return null;
        }
        for (int i = 0; i < target.getObjectCount(); i++) {
            MObject o = target.getObject(i);
            if (o instanceof MBracket || o instanceof MRectanglePoint) {
                return o;
            }
        }
        MoleculeGraph sel = target.getMainMoleculeGraph();
        if (sel == null || mol == null) {
            return null;
        }
        for (int i = 0; i < sel.getAtomCount(); i++) {
            if (mol.contains(sel.getAtom(i))) {
                return sel.getAtom(i);
            }
        }
        for (int i = 0; i < sel.getBondCount(); i++) {
            if (mol.contains(sel.getBond(i))) {
                return sel.getBond(i);
            }
        }
        return null;
    }

    private static Molecule parentMolecule(MolAtom atom) {
        MoleculeGraph g = atom.getParent();
        return g instanceof Molecule ? (Molecule) g : null;
    }
}
