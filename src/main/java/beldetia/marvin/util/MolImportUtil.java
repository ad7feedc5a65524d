package beldetia.marvin.util;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Attachment points of R-group members and homology definitions as read from files: an atom
 * holds attachment order 1 and/or 2 in its attach bits ({@link MolAtom#getAttach()}), or is
 * bonded to attachment point atoms (atomic number 138) that carry their order.
 */
public final class MolImportUtil {

    private static final int ATTACHMENT_POINT = 138;

    private MolImportUtil() {
    }

    /**
     * Returns the attachment orders of an atom in increasing order, an empty array if it has none.
     */
    public static int[] getAttachmentOrders(MolAtom atom) {
        int attach = atom.getAttach();
        List<Integer> orders = new ArrayList<>();
        for (int order = 1; order <= 2; order++) {
            if ((attach & order) != 0) {
                orders.add(order);
            }
        }
        for (int i = 0; i < atom.getBondCount(); i++) {
            MolAtom l = atom.getLigand(i);
            if (l.getAtno() == ATTACHMENT_POINT && !orders.contains(l.getRgroupAttachmentPointOrder())) {
                orders.add(l.getRgroupAttachmentPointOrder());
            }
        }
        return orders.stream().mapToInt(Integer::intValue).sorted().toArray();
    }

    /**
     * Counts the bonds of an atom plus its attachment points held in attach bits (a bond to an
     * attachment point atom is counted once, as a bond).
     */
    public static int countBondsAndAttachments(MolAtom atom) {
        return atom.getBondCount() + Integer.bitCount(atom.getAttach() & 3);
    }

    /**
     * Returns the attachment atoms of a molecule by attachment order: element i is the atom of
     * order i + 1; an atom with two orders is there twice.
     */
    public static MolAtom[] getAttachments(Molecule mol) {
        TreeMap<Integer, MolAtom> byOrder = new TreeMap<>();
        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom a = mol.getAtom(i);
            if (a.getAtno() != ATTACHMENT_POINT) {
                for (int order : getAttachmentOrders(a)) {
                    byOrder.put(order, a);
                }
            }
        }
        return byOrder.values().toArray(new MolAtom[0]);
    }

    /**
     * Returns the atoms of a molecule that have attachment points, each once, in atom order.
     */
    public static MolAtom[] getAtomsWithAttachments(Molecule mol) {
        List<MolAtom> atoms = new ArrayList<>();
        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom a = mol.getAtom(i);
            if (a.getAtno() != ATTACHMENT_POINT && getAttachmentOrders(a).length > 0) {
                atoms.add(a);
            }
        }
        return atoms.toArray(new MolAtom[0]);
    }

    /**
     * Removes the attachment points of an atom: its attach bits and its attachment point atoms.
     */
    public static void clearAttachments(MolAtom atom) {
        atom.setAttach(0);
        for (int i = atom.getBondCount() - 1; i >= 0; i--) {
            MolAtom l = atom.getLigand(i);
            if (l.getAtno() == ATTACHMENT_POINT && l.getParent() != null) {
                l.getParent().removeAtom(l);
            }
        }
    }
}
