package beldetia.struc.sgroup;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.Sgroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for the attachment points and crossing bonds of {@link SuperatomSgroup}s.
 */
public final class SuperatomSgroupUtil {

    private SuperatomSgroupUtil() {
    }

    /**
     * Adds an attachment point without checking that its atom is in the group yet; used by
     * builders that fill the group later.
     */
    public static void addAttachmentPoint(SuperatomSgroup sg, AttachmentPoint ap) {
        sg.apContainer.addAttachmentPoint(ap);
    }

    /**
     * Returns the smallest attachment point order not used by the group.
     */
    public static int getFirstUnusedAttachmentPointOrder(SuperatomSgroup sg) {
        return sg.apContainer.getFirstUnusedAttachmentPointOrder();
    }

    /**
     * Binds the bond to an attachment point of the given order. A bond bound elsewhere in the
     * group gives its former point the bond of the target point, so the two swap.
     * @throws IllegalArgumentException if the group has no point of that order
     */
    public static void setCrossingBond(SuperatomSgroup sg, int order, MolBond bond) {
        AttachmentPoint target = sg.apContainer.getAttachmentPoint(order);
        if (target == null) {
            throw new IllegalArgumentException("No attachment point with order " + order + ".");
        }
        int oldOrder = sg.apContainer.getAttachmentPointOrder(bond);
        MolBond previous = target.getBond();
        target.setBond(bond);
        if (oldOrder != -1 && oldOrder != order) {
            sg.apContainer.getAttachmentPoint(oldOrder).setBond(previous);
        }
    }

    /**
     * Registers a new crossing bond at the atom. In contracted state the atom is the superatom
     * and the bond takes the first free attachment point; in expanded state it takes the first
     * free point of the atom, or a new point if the atom has none.
     * @throws NoFreeAttachmentPointException if the contracted group has no free point
     */
    public static void addCrossingBond(SuperatomSgroup sg, MolAtom atom, MolBond bond) {
        if (sg.apContainer.getAttachmentPointOrder(bond) != -1) {
            return;
        }
        if (sg.isContracted() || atom == sg.getSuperAtom()) {
            List<Integer> free = sg.getFreeAttachmentPointOrders();
            if (free.isEmpty()) {
                throw new NoFreeAttachmentPointException("There is no free attachment point in " + sg.getSubscript() + ".");
            }
            sg.apContainer.getAttachmentPoint(free.get(0)).setBond(bond);
        } else {
            List<Integer> free = sg.getFreeAttachmentPointOrders(atom);
            if (!free.isEmpty()) {
                sg.apContainer.getAttachmentPoint(free.get(0)).setBond(bond);
            } else if (atom.getAttachParentSgroup() == sg) {
                sg.addAttachmentPoint(atom, sg.apContainer.getFirstUnusedAttachmentPointOrder(), bond);
            }
        }
    }

    /**
     * Releases the bond from its attachment point; the point stays as a free one.
     */
    public static void removeCrossingBond(SuperatomSgroup sg, MolAtom atom, MolBond bond) {
        for (AttachmentPoint ap : sg.apContainer) {
            if (ap.getBond() == bond) {
                ap.setBond(null);
            }
        }
    }

    /**
     * Releases all bonds from the attachment points of the group.
     */
    public static void clearBondsFromAttachmentPoints(SuperatomSgroup sg) {
        for (AttachmentPoint ap : sg.apContainer) {
            ap.setBond(null);
        }
    }

    /**
     * Returns the attachment point bound to the bond in the group or, failing that, in its
     * nested superatom S-groups; null if there is none.
     */
    public static AttachmentPoint getAttachmentPointOfCrossingBond(SuperatomSgroup sg, MolBond bond) {
        for (AttachmentPoint ap : sg.apContainer) {
            if (ap.getBond() == bond) {
                return ap;
            }
        }
        for (int i = 0; i < sg.getChildSgroupCount(); i++) {
            Sgroup child = sg.getChildSgroup(i);
            if (child instanceof SuperatomSgroup) {
                AttachmentPoint ap = getAttachmentPointOfCrossingBond((SuperatomSgroup) child, bond);
                if (ap != null) {
                    return ap;
                }
            }
        }
        return null;
    }

    /**
     * Collects, for each bond, the attachment point bound to it in the group or in its nested
     * superatom S-groups. Bonds without a point are skipped.
     */
    public static void getBoundAttachmentPointsFromAllDepth(SuperatomSgroup sg, List<MolBond> bonds,
                                                            List<AttachmentPoint> result) {
        for (MolBond bond : bonds) {
            AttachmentPoint ap = getAttachmentPointOfCrossingBond(sg, bond);
            if (ap != null) {
                result.add(ap);
            }
        }
    }

    /**
     * After a contracted group was copied, points the attachment points of the nested groups of
     * the copy that refer to <code>bond</code> to <code>cloneBond</code>.
     */
    public static void findCrossingBond(MolBond bond, MolBond cloneBond, SuperatomSgroup sg, SuperatomSgroup clone) {
        int n = Math.min(sg.getChildSgroupCount(), clone.getChildSgroupCount());
        for (int i = 0; i < n; i++) {
            Sgroup c1 = sg.getChildSgroup(i);
            Sgroup c2 = clone.getChildSgroup(i);
            if (c1 instanceof SuperatomSgroup && c2 instanceof SuperatomSgroup) {
                SuperatomSgroup s1 = (SuperatomSgroup) c1;
                SuperatomSgroup s2 = (SuperatomSgroup) c2;
                int m = Math.min(s1.getAttachmentPointCount(), s2.getAttachmentPointCount());
                for (int k = 0; k < m; k++) {
                    if (s1.apContainer.get(k).getBond() == bond) {
                        s2.apContainer.get(k).setBond(cloneBond);
                    }
                }
                findCrossingBond(bond, cloneBond, s1, s2);
            }
        }
    }

    /**
     * Points the attachment points of the superatom S-groups of a cloned molecule to the bonds
     * of the clone: the point of the copy gets the bond of the clone that has the index of the
     * bond of the corresponding original point. S-groups and points are matched by position.
     */
    public static void fixClonedAttachmentBonds(MoleculeGraph orig, MoleculeGraph clone) {
        if (!(clone instanceof Molecule) || !(orig instanceof Molecule)) {
            return;
        }
        Molecule om = (Molecule) orig;
        Molecule cm = (Molecule) clone;
        int n = Math.min(om.getSgroupCount(), cm.getSgroupCount());
        for (int i = 0; i < n; i++) {
            Sgroup osg = om.getSgroup(i);
            Sgroup csg = cm.getSgroup(i);
            if (!(osg instanceof SuperatomSgroup) || !(csg instanceof SuperatomSgroup)) {
                continue;
            }
            AttachmentPointContainer oap = ((SuperatomSgroup) osg).apContainer;
            AttachmentPointContainer cap = ((SuperatomSgroup) csg).apContainer;
            int m = Math.min(oap.getAttachmentPointCount(), cap.getAttachmentPointCount());
            for (int k = 0; k < m; k++) {
                MolBond b = oap.get(k).getBond();
                int j = b != null ? om.indexOf(b) : -1;
                if (j >= 0 && j < cm.getBondCount()) {
                    cap.get(k).setBond(cm.getBond(j));
                } else if (cap.get(k).getBond() != null && cm.indexOf(cap.get(k).getBond()) < 0) {
                    cap.get(k).setBond(null);
                }
            }
        }
    }

    /**
     * Returns the S-group graph in its stored atom order.
     */
    @SuppressWarnings("deprecation")
    public static SelectionMolecule getExactSgroupGraph(SuperatomSgroup sg) {
        return sg.getParentSgroupGraph();
    }

    /**
     * Returns the atoms outside any superatom S-group that hang on the group by their only bond,
     * such as the capping atoms of a residue.
     */
    public static List<MolAtom> getTerminalAtoms(SuperatomSgroup sg) {
        List<MolAtom> terminals = new ArrayList<>();
        for (MolBond b : sg.findCrossingBonds()) {
            MolAtom other = sg.hasAtom(b.getAtom1()) ? b.getAtom2() : b.getAtom1();
            if (!(other instanceof SgroupAtom) && other.getAttachParentSgroup() == null
                    && other.getBondCount() == 1 && !terminals.contains(other)) {
                terminals.add(other);
            }
        }
        return terminals;
    }

    /**
     * Binds a new bond between two contracted superatoms to free attachment points of the given
     * attachment atoms and adds it to the molecule.
     * @param mol the molecule of the superatoms
     * @param a1 the first superatom
     * @param a2 the second superatom
     * @param atom1 attachment atom in the group of <code>a1</code>
     * @param atom2 attachment atom in the group of <code>a2</code>
     * @throws NoFreeAttachmentPointException if an attachment atom has no free point
     */
    public static void addBondToSgroupAtoms(Molecule mol, SgroupAtom a1, SgroupAtom a2, MolAtom atom1, MolAtom atom2) {
        MolBond bond = new MolBond(a1, a2);
        bindToFreePoint(a1.getSgroup(), atom1, bond);
        bindToFreePoint(a2.getSgroup(), atom2, bond);
        mol.add(bond);
    }

    private static void bindToFreePoint(SuperatomSgroup sg, MolAtom atom, MolBond bond) {
        List<Integer> free = sg.getFreeAttachmentPointOrders(atom);
        if (free.isEmpty()) {
            throw new NoFreeAttachmentPointException("The atom has no free attachment point.");
        }
        sg.apContainer.getAttachmentPoint(free.get(0)).setBond(bond);
    }

    /**
     * Sequence level step of the expansion of a peptide sequence. The residues are expanded one
     * by one as S-groups, so nothing is left to do here.
     * @return false, no change
     */
    public static boolean sequenceExpand() {
        return false;
    }

    /**
     * Sequence level step of the contraction of a peptide sequence. The residues are contracted
     * one by one as S-groups, so nothing is left to do here.
     * @return false, no change
     */
    public static boolean sequenceContract() {
        return false;
    }
}
