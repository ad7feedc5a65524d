package beldetia.calculations.clean.sequence;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeUtil;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.sgroup.SuperatomSgroup;

/**
 * Coordinate helpers of the sequence cleaner.
 */
final class SequenceCleanerUtil {

    private SequenceCleanerUtil() {
    }

    /**
     * @return the atom that carries the given attachment point as drawn: the superatom of a
     * contracted residue, the attachment atom of an expanded one
     */
    static MolAtom getVisibleAtom(SuperatomSgroup residue, int order) {
        return residue.isContracted() ? residue.getSuperAtom() : residue.getAttachmentPoint(order).getAtom();
    }

    static void translateAtoms(MolAtom[] atoms, DPoint3 translation) {
        for (MolAtom atom : atoms) {
            translateAtom(atom, translation);
        }
    }

    static void translateAtom(MolAtom atom, DPoint3 translation) {
        atom.setXYZ(atom.getX() + translation.x, atom.getY() + translation.y, atom.getZ() + translation.z);
    }

    /**
     * Mirrors the atoms on the horizontal line at the given height; the wedges are flipped too, so
     * the stereo stays.
     */
    static void flip(SelectionMolecule molecule, double y) {
        for (MolAtom atom : molecule.getAtomArray()) {
            atom.setXY(atom.getX(), 2 * y - atom.getY());
        }
        MoleculeUtil.flipWedges(molecule);
    }

    /**
     * @return the rotation about the z axis through the centre that turns the point to the right
     * of the centre, at its height
     */
    static CTransform3D getRotationToAlignHorizontally(DPoint3 center, DPoint3 point) {
        CTransform3D rotation = new CTransform3D();
        rotation.setRotation(0, 0, 1, -Math.atan2(point.y - center.y, point.x - center.x));
        rotation.setRotationCenter(center);
        return rotation;
    }
}
