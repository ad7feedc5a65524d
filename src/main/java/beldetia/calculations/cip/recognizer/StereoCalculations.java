package beldetia.calculations.cip.recognizer;

import beldetia.struc.CIPStereoDescriptorIface.CIPValue;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

/**
 * Geometric helpers of the stereo recognition.
 */
final class StereoCalculations {

    /** Relative limit below which the axial arrangement counts as undetermined. */
    private static final double EPSILON = 1e-4;

    private StereoCalculations() {
    }

    /**
     * Calculates the axial stereo value from the reference ligand vector of the far end,
     * the reference ligand vector of the near end moved to the far end, and the axis vector
     * pointing from the far end back to the near end. The value is {@code ODD} if, looking
     * along the axis from the near end, the near ligand turns clockwise to the far one
     * (P helicity of the reference ligands), {@code EVEN} if counterclockwise.
     * @param p32 far end ligand vector
     * @param p10 near end ligand vector
     * @param p12 axis vector
     * @return the axial stereo value
     */
    static CIPValue.AxialStereoValue calculateValue(DPoint3 p32, DPoint3 p10, DPoint3 p12) {
        double cx = p10.y * p32.z - p10.z * p32.y;
        double cy = p10.z * p32.x - p10.x * p32.z;
        double cz = p10.x * p32.y - p10.y * p32.x;
        double triple = cx * p12.x + cy * p12.y + cz * p12.z;
        double norm = Math.sqrt(p10.lengthSquare() * p32.lengthSquare() * p12.lengthSquare());
        if (norm == 0 || Math.abs(triple) < EPSILON * norm) {
            return CIPValue.AxialStereoValue.UNKNOWN;
        }
        return triple < 0 ? CIPValue.AxialStereoValue.ODD : CIPValue.AxialStereoValue.EVEN;
    }

    /**
     * @param values the values
     * @return the greatest value, or -1 for an empty array
     */
    static int getMaxValue(int[] values) {
        int max = -1;
        for (int v : values) {
            if (v > max) {
                max = v;
            }
        }
        return max;
    }

    /**
     * Gets the wedge direction to use for a ligand of a stereo centre in 2D: the wedge of its
     * bond when that starts at the centre, else the opposite of the first wedge starting at
     * the centre on another bond.
     * @param center the stereo centre
     * @param b the bond of the ligand, null for an implicit hydrogen
     * @param ringOnly if true, only wedges of ring neighbours are considered on other bonds
     * @return 16 (up), 32 (down) or 0 if no wedge starts at the centre
     */
    static int convertWedge(MolAtom center, MolBond b, boolean ringOnly) {
        if (b != null && b.getAtom1() == center) {
            int s = b.getStereo1(center);
            if (s == MolBond.UP || s == MolBond.DOWN) {
                return s;
            }
        }
        for (int i = 0; i < center.getBondCount(); i++) {
            MolBond other = center.getBond(i);
            if (other == b || other.getAtom1() != center) {
                continue;
            }
            if (ringOnly && center.getParent() != null && !center.getParent().isRingBond(center.getParent().indexOf(other))) {
                continue;
            }
            int s = other.getStereo1(center);
            if (s == MolBond.UP) {
                return MolBond.DOWN;
            } else if (s == MolBond.DOWN) {
                return MolBond.UP;
            }
        }
        return 0;
    }
}
