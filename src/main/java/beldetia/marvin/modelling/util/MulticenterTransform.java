package beldetia.marvin.modelling.util;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.MulticenterSgroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Multicenter S-groups joined by coordinate bonds (a metal bonded to the multicenter atom that
 * stands for a ring or chain, as in ferrocene): the transform replaces each such coordinate bond
 * with coordinate bonds from the metal to every atom of the group and removes the multicenter
 * atom and S-group.
 */
public final class MulticenterTransform {

    private static final int MULTICENTER = 137;

    private MulticenterTransform() {
    }

    /**
     * Tells whether the atom has a coordinate bond.
     */
    public static boolean hasCoordinateBond(MolAtom atom) {
        for (int i = 0; i < atom.getBondCount(); i++) {
            if (atom.getBond(i).isCoordinate()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tells whether the central atom of the multicenter S-group has a coordinate bond.
     */
    public static boolean containsCoordinateBond(MulticenterSgroup sg) {
        MolAtom central = sg.getCentralAtom();
        return central != null && central.getAtno() == MULTICENTER && hasCoordinateBond(central);
    }

    /**
     * Tells whether the molecule has a multicenter S-group with a coordinate bond.
     */
    public static boolean hasTransformableMulticenters(Molecule mol) {
        for (int i = 0; i < mol.getSgroupCount(); i++) {
            if (mol.getSgroup(i) instanceof MulticenterSgroup msg && containsCoordinateBond(msg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the coordinate bonds of multicenter atoms with coordinate bonds to each atom of the
     * group, and removes the multicenter atoms and S-groups. The molecule is changed in place.
     */
    public static void transformWithoutRestore(Molecule mol) {
        List<MulticenterSgroup> groups = new ArrayList<>();
        for (int i = 0; i < mol.getSgroupCount(); i++) {
            Sgroup sg = mol.getSgroup(i);
            if (sg instanceof MulticenterSgroup msg && containsCoordinateBond(msg)) {
                groups.add(msg);
            }
        }
        for (MulticenterSgroup msg : groups) {
            MolAtom central = msg.getCentralAtom();
            List<MolAtom> metals = new ArrayList<>();
            for (int i = 0; i < central.getBondCount(); i++) {
                MolBond b = central.getBond(i);
                if (b.isCoordinate()) {
                    metals.add(b.getOtherAtom(central));
                }
            }
            for (MolAtom metal : metals) {
                for (int j = 0; j < msg.getAtomCount(); j++) {
                    MolAtom a = msg.getAtom(j);
                    if (a != central && a != metal && a.getBondTo(metal) == null) {
                        mol.add(new MolBond(metal, a, MolBond.COORDINATION));
                    }
                }
            }
            mol.ungroupSgroup(msg);
        }
    }
}
