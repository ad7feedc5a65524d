package beldetia.struc.util.moleculeutil;

import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.sgroup.SgroupAtom;

import com.beldetia.common.annotations.PublicApi;

/**
 * Merging atoms: one atom is merged into another, which takes over its bonds and its place in
 * its molecule.
 */
@PublicApi
public final class MergeUtil {

    private MergeUtil() {
    }

    /**
     * Tells whether two atoms can be merged. An S-group atom can take over the bonds of the other
     * atom only through free attachment points.
     *
     * @param a1 an atom
     * @param a2 the other atom
     * @return whether either atom can take over the other's bonds
     */
    public static boolean isMergePossible(MolAtom a1, MolAtom a2) {
        return canTakeOver(a1, a2) || canTakeOver(a2, a1);
    }

    private static boolean canTakeOver(MolAtom survivor, MolAtom merged) {
        if (survivor instanceof SgroupAtom) {
            return ((SgroupAtom) survivor).getSgroup().getFreeAttachmentPointCount() >= merged.getBondCount();
        }
        return true;
    }

    /**
     * Merges an atom into another one, keeping the merged atom's location.
     *
     * @param merged the atom that disappears
     * @param survivor the atom that takes over its bonds
     */
    public static void mergeAtoms(MolAtom merged, MolAtom survivor) {
        mergeAtoms(merged, survivor, true);
    }

    /**
     * Merges an atom into another one: the survivor takes over the bonds and the place of the
     * merged atom in its molecule.
     *
     * @param merged the atom that disappears
     * @param survivor the atom that takes over its bonds
     * @param moveToMergedLocation whether the survivor moves to the merged atom's location
     * @throws UnsupportedOperationException if the merged atom belongs to no molecule
     */
    @SuppressWarnings("removal")
    public static void mergeAtoms(MolAtom merged, MolAtom survivor, boolean moveToMergedLocation) {
        MoleculeGraph g = merged.getParent();
        if (g == null) {
            throw new UnsupportedOperationException("The merged atom is not in a molecule");
        }
        if (moveToMergedLocation) {
            survivor.setXYZ(merged.getX(), merged.getY(), merged.getZ());
        }
        g.mergeAtoms(survivor, merged);
    }
}
