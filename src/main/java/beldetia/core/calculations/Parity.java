package beldetia.core.calculations;

import beldetia.calculations.cip.CIPStereoCalculator;
import beldetia.core.calculations.stereo.StereoUtil;
import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.StereoActivePart;
import beldetia.struc.StereoConstants;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;

/**
 * Parity and chirality of stereo centres.
 * <p>
 * The local parity of a tetrahedral centre is computed from the positions of its
 * ligands taken in atom index order, an implicit hydrogen or a lone pair being the
 * last: looking at the centre with the last ligand pointing away from the viewer,
 * the other three in index order run clockwise for odd ({@link #PARITY_ODD}) and
 * counterclockwise for even ({@link #PARITY_EVEN}) parity. In 2D the third
 * coordinate comes from the wedges starting at the centre, in 3D from the
 * coordinates; in 0D the parity is stored in the atom flags.
 * Chirality (R/S) is given by the CIP rules.
 */
public class Parity implements StereoConstants {

    private static final double EPS = 1e-4;

    private MoleculeGraph molecule;
    private long grinvCC;
    private int[] grinv;
    private Collection<CIPStereoDescriptorIface> tetrahedralDescriptors;
    private Collection<CIPStereoDescriptorIface> cisTransDescriptors;
    /** Signature of the stereo state (wedges, coordinates) the cached descriptors belong to. */
    private long descriptorState;

    public Parity() {
    }

    /**
     * Sets the molecule and drops the cached results.
     * @param mol the molecule
     */
    public void setMolecule(MoleculeGraph mol) {
        molecule = mol;
        grinvCC = mol.getGrinvCC();
        grinv = null;
        tetrahedralDescriptors = null;
        cisTransDescriptors = null;
    }

    /**
     * @return the graph invariant change count of the molecule when it was set
     */
    public long getGrinvCC() {
        return grinvCC;
    }

    /**
     * Gets the parity of an atom that is a stereo centre: an atom whose ligands
     * (with the implicit hydrogens) are all topologically different.
     * @param atom the atom
     * @return the parity, or 0 if the atom is not a stereo centre
     */
    public int getParity(MolAtom atom) {
        int i = molecule.indexOf(atom);
        if (i < 0 || !isStereoCenterCandidate(i)) {
            return 0;
        }
        return molecule.getLocalParity(i);
    }

    private boolean isStereoCenterCandidate(int i) {
        MolAtom a = molecule.getAtom(i);
        int n = a.getBondCount();
        int h = a.getImplicitHcount();
        if (h > 1 || n + h < 3) {
            return false;
        }
        if (grinv == null) {
            grinv = new int[molecule.getAtomCount()];
            molecule.getGrinv(grinv);
        }
        int[] g = new int[n];
        for (int j = 0; j < n; j++) {
            MolAtom l = a.getLigand(j);
            if (l.getAtno() == 1 && l.getMassno() == 0 && h > 0) {
                // a second hydrogen; deuterium and tritium differ from it
                return false;
            }
            g[j] = grinv[molecule.indexOf(l)];
        }
        Arrays.sort(g);
        for (int j = 1; j < n; j++) {
            if (g[j] == g[j - 1]) {
                return isRingStereoCenter(i);
            }
        }
        return true;
    }

    /**
     * A ring atom with two different ligands off a ring is a cis/trans centre of the ring when
     * another atom of the ring has two different ligands off it too (as in 1,4-disubstituted
     * cyclohexanes), even though its two ring neighbours are topologically the same.
     */
    private boolean isRingStereoCenter(int i) {
        for (int[] ring : molecule.getSSSR()) {
            if (!contains(ring, i) || !hasTwoDifferentLigandsOffRing(i, ring)) {
                continue;
            }
            for (int j : ring) {
                if (j != i && hasTwoDifferentLigandsOffRing(j, ring)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean hasTwoDifferentLigandsOffRing(int i, int[] ring) {
        MolAtom a = molecule.getAtom(i);
        int h = a.getImplicitHcount();
        int[] off = new int[2];
        int n = 0;
        for (int k = 0; k < a.getBondCount(); k++) {
            int l = molecule.indexOf(a.getLigand(k));
            if (!contains(ring, l)) {
                if (n + h >= 2) {
                    return false;
                }
                off[n++] = grinv[l];
            }
        }
        return n + h == 2 && (h == 1 || n == 2 && off[0] != off[1]);
    }

    private static boolean contains(int[] ring, int i) {
        for (int r : ring) {
            if (r == i) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tells which atoms can be tetrahedral stereo centres by topology.
     * @param mol the molecule
     * @return a flag for each atom index
     */
    public static boolean[] chiralAtoms(MoleculeGraph mol) {
        boolean[] chiral = new boolean[mol.getAtomCount()];
        int[] centers = StereoUtil.getPossibleAtomCenteredStereoAtoms(mol);
        if (centers != null) {
            for (int c : centers) {
                chiral[c] = true;
            }
        }
        return chiral;
    }

    /**
     * Calculates the local parity of an atom from the coordinates and wedges.
     * @param mol the molecule
     * @param atom the stereo centre (for allenes the central atom)
     * @param type {@link #PARITY_TETRAHEDRAL} or {@link #PARITY_ALLENE}
     * @return {@link #PARITY_ODD}, {@link #PARITY_EVEN}, {@link #PARITY_EITHER} if
     *         the geometry is degenerate, 0 if not defined
     */
    public static int getLocalParity(MoleculeGraph mol, MolAtom atom, int type) {
        if (mol.getDim() == 0) {
            return atom.getFlags() & PARITY_MASK;
        }
        if (type == PARITY_ALLENE) {
            return getAlleneParity(mol, atom);
        }
        if (type != PARITY_TETRAHEDRAL) {
            return 0;
        }
        int n = atom.getBondCount();
        if (n < 3 || n > 4) {
            return 0;
        }
        int[] order = ligandOrder(mol, atom);
        double[][] v = new double[4][];
        for (int k = 0; k < n; k++) {
            v[k] = ligandVector(mol, atom, order[k]);
        }
        if (n == 3) {
            // implicit hydrogen or lone pair opposite to the others
            double[] s = new double[3];
            for (int k = 0; k < 3; k++) {
                double[] u = unit(v[k]);
                for (int c = 0; c < 3; c++) {
                    s[c] -= u[c];
                }
            }
            if (mol.getDim() == 2 && Math.abs(s[2]) < EPS) {
                return 0;
            }
            v[3] = s;
        }
        return parityOf(v[0], v[1], v[2], v[3]);
    }

    /**
     * Calculates the local tetrahedral parity of an atom from its wedges or coordinates.
     * @param mol the molecule
     * @param atom the atom
     * @param ringInfo ring information of the atoms, not needed by the calculation
     * @return {@link #PARITY_EITHER} if a wiggly bond starts at the atom, otherwise as
     *         {@link #getLocalParity(MoleculeGraph, MolAtom, int)}
     */
    public static int localParityTH(MoleculeGraph mol, MolAtom atom, int[] ringInfo) {
        for (int k = 0; k < atom.getBondCount(); k++) {
            MolBond b = atom.getBond(k);
            if (b.getAtom1() == atom && (b.getFlags() & MolBond.STEREO1_MASK) == MolBond.STEREO1_MASK) {
                return PARITY_EITHER;
            }
        }
        return getLocalParity(mol, atom, PARITY_TETRAHEDRAL);
    }

    /**
     * Marks an 'either' stereo centre with one wiggly bond: the wedges starting at the atom
     * are removed and a wiggly bond is set on its single bond best suited for a wedge,
     * preferring bonds whose other atom has no double bond.
     * @param atom the stereo centre
     * @return true if a wiggly bond was set
     */
    public static boolean setWigglyBondOnChiralCenter(MolAtom atom) {
        MolBond best = null;
        int bestScore = Integer.MIN_VALUE;
        for (int k = 0; k < atom.getBondCount(); k++) {
            MolBond b = atom.getBond(k);
            if (b.getType() != MolBond.SINGLE) {
                continue;
            }
            MolAtom o = b.getOtherAtom(atom);
            int score = o.getBondCount() == 1 ? 1 : 0;
            for (int j = 0; j < o.getBondCount(); j++) {
                if (o.getBond(j).getType() == MolBond.DOUBLE) {
                    score -= 4;
                    break;
                }
            }
            if (score > bestScore) {
                bestScore = score;
                best = b;
            }
        }
        if (best == null) {
            return false;
        }
        clearWedges(atom);
        orient(best, atom);
        best.setFlags(MolBond.STEREO1_MASK, MolBond.STEREO1_MASK);
        return true;
    }

    /**
     * Ligand indices of the atom (as bond indices of the atom) sorted by atom index.
     */
    private static int[] ligandOrder(MoleculeGraph mol, MolAtom atom) {
        int n = atom.getBondCount();
        Integer[] o = new Integer[n];
        for (int k = 0; k < n; k++) {
            o[k] = k;
        }
        // hydrogens (without mass number) count as the highest numbered ligands
        Arrays.sort(o, (p, q) -> Long.compare(rank(mol, atom.getLigand(p)), rank(mol, atom.getLigand(q))));
        int[] r = new int[n];
        for (int k = 0; k < n; k++) {
            r[k] = o[k];
        }
        return r;
    }

    private static long rank(MoleculeGraph mol, MolAtom l) {
        boolean h = l.getAtno() == 1 && l.getMassno() == 0;
        return (h ? (long) Integer.MAX_VALUE : 0L) + mol.indexOf(l);
    }

    /**
     * Vector from the atom to its k-th ligand; in 2D the z coordinate comes from a
     * wedge that starts at the atom.
     */
    private static double[] ligandVector(MoleculeGraph mol, MolAtom atom, int k) {
        MolAtom l = atom.getLigand(k);
        double dx = l.getX() - atom.getX();
        double dy = l.getY() - atom.getY();
        double dz = l.getZ() - atom.getZ();
        if (mol.getDim() == 2) {
            dz = wedgeZ(atom.getBond(k), atom) * Math.sqrt(dx * dx + dy * dy);
        }
        return new double[] {dx, dy, dz};
    }

    /**
     * @return +1 for a wedge up, -1 for a wedge down starting at the atom, 0 otherwise
     */
    private static int wedgeZ(MolBond b, MolAtom from) {
        if (b.getAtom1() != from) {
            return 0;
        }
        int f = b.getFlags() & MolBond.STEREO1_MASK;
        if (f == MolBond.UP) {
            return 1;
        } else if (f == MolBond.DOWN) {
            return -1;
        }
        return 0;
    }

    private static double[] unit(double[] v) {
        double l = Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        return l == 0 ? new double[3] : new double[] {v[0] / l, v[1] / l, v[2] / l};
    }

    /**
     * Parity of four ligand vectors given in ligand order.
     */
    static int parityOf(double[] p0, double[] p1, double[] p2, double[] p3) {
        double[] a = sub(p1, p0);
        double[] b = sub(p2, p0);
        double[] c = sub(p3, p0);
        double det = a[0] * (b[1] * c[2] - b[2] * c[1])
                - a[1] * (b[0] * c[2] - b[2] * c[0])
                + a[2] * (b[0] * c[1] - b[1] * c[0]);
        double scale = Math.max(1e-12, norm(a) * norm(b) * norm(c));
        if (Math.abs(det) / scale < EPS) {
            return PARITY_EITHER;
        }
        return det > 0 ? PARITY_ODD : PARITY_EVEN;
    }

    private static double[] sub(double[] p, double[] q) {
        return new double[] {p[0] - q[0], p[1] - q[1], p[2] - q[2]};
    }

    private static double norm(double[] v) {
        return Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
    }

    /**
     * Parity of an allene centre: the sign of the torsion formed by the lowest indexed
     * ligand of one end, the axis and the lowest indexed ligand of the other end.
     */
    private static int getAlleneParity(MoleculeGraph mol, MolAtom center) {
        if (center.getBondCount() != 2) {
            return 0;
        }
        MolAtom e1 = center.getLigand(0);
        MolAtom e2 = center.getLigand(1);
        if (mol.indexOf(e1) > mol.indexOf(e2)) {
            MolAtom t = e1;
            e1 = e2;
            e2 = t;
        }
        double[] l1 = lowestLigandVector(mol, e1, center);
        double[] l2 = lowestLigandVector(mol, e2, center);
        if (l1 == null || l2 == null) {
            return 0;
        }
        double[] axis = {e2.getX() - e1.getX(), e2.getY() - e1.getY(), mol.getDim() == 2 ? 0 : e2.getZ() - e1.getZ()};
        double[] zero = new double[3];
        double[] q2 = {axis[0] + l2[0], axis[1] + l2[1], axis[2] + l2[2]};
        int p = parityOf(zero, l1, axis, q2);
        return p == PARITY_EITHER ? 0 : p;
    }

    private static double[] lowestLigandVector(MoleculeGraph mol, MolAtom end, MolAtom center) {
        double[] best = null;
        int bestIdx = Integer.MAX_VALUE;
        for (int k = 0; k < end.getBondCount(); k++) {
            MolAtom l = end.getLigand(k);
            int idx = mol.indexOf(l);
            if (l != center && idx < bestIdx) {
                bestIdx = idx;
                best = ligandVector(mol, end, k);
            }
        }
        return best;
    }

    /**
     * Sets the parity of an atom by changing the wedges (2D) or the atom flags (0D).
     * @param i atom index
     * @param p the parity; 0 removes the wedges of the atom
     * @return true if the parity could be set
     */
    public boolean setParity(int i, int p) {
        boolean ok = setParity0(molecule, i, p);
        dropCache();
        return ok;
    }

    /**
     * Sets the parity of all atoms.
     * @param p parity by atom index
     * @param useActualWedges if false, all wedges are removed first
     * @return true if every parity could be set
     */
    public boolean setParity(int[] p, boolean useActualWedges) {
        boolean ok = setLocalParity(molecule, null, p, useActualWedges);
        dropCache();
        return ok;
    }

    /**
     * Sets the local parity of the given atoms.
     * @param mol the molecule
     * @param idxes atom indices, null for all atoms
     * @param p parities, in the order of idxes
     * @param useActualWedges if false, the wedges of the atoms are removed first
     * @return true if every parity could be set
     */
    public static boolean setLocalParity(MoleculeGraph mol, int[] idxes, int[] p, boolean useActualWedges) {
        int n = idxes == null ? Math.min(p.length, mol.getAtomCount()) : idxes.length;
        if (!useActualWedges && mol.getDim() == 2) {
            for (int k = 0; k < n; k++) {
                clearWedges(mol.getAtom(idxes == null ? k : idxes[k]));
            }
        }
        boolean ok = true;
        for (int k = 0; k < n; k++) {
            int i = idxes == null ? k : idxes[k];
            int current = mol.getDim() == 0 ? mol.getAtom(i).getFlags() & PARITY_MASK : parityNow(mol, i);
            if (current != p[k]) {
                ok &= setParity0(mol, i, p[k]);
            }
        }
        return ok;
    }

    private static int parityNow(MoleculeGraph mol, int i) {
        int p = getLocalParity(mol, mol.getAtom(i), PARITY_TETRAHEDRAL);
        return p == PARITY_EITHER ? 0 : p;
    }

    private static boolean setParity0(MoleculeGraph mol, int i, int p) {
        MolAtom a = mol.getAtom(i);
        int dim = mol.getDim();
        if (dim == 0) {
            a.setFlags(p & PARITY_MASK, PARITY_MASK);
            return true;
        }
        if (dim == 3) {
            int cur = parityNow(mol, i);
            return cur == (p & PARITY_MASK) || p == 0;
        }
        clearWedges(a);
        if (p == 0) {
            return true;
        }
        if (p == PARITY_EITHER) {
            MolBond b = wedgeCandidate(mol, a);
            if (b == null) {
                return false;
            }
            orient(b, a);
            b.setFlags(MolBond.STEREO1_MASK, MolBond.STEREO1_MASK);
            return true;
        }
        MolBond b = wedgeCandidate(mol, a);
        if (b == null) {
            return false;
        }
        orient(b, a);
        b.setFlags(MolBond.UP, MolBond.STEREO1_MASK);
        if (parityNow(mol, i) == p) {
            return true;
        }
        b.setFlags(MolBond.DOWN, MolBond.STEREO1_MASK);
        if (parityNow(mol, i) == p) {
            return true;
        }
        b.setFlags(0, MolBond.STEREO1_MASK);
        return false;
    }

    /**
     * Removes the wedges starting at the atom.
     */
    private static void clearWedges(MolAtom a) {
        for (int k = 0; k < a.getBondCount(); k++) {
            MolBond b = a.getBond(k);
            if (b.getAtom1() == a && (b.getFlags() & MolBond.STEREO1_MASK) != 0) {
                b.setFlags(0, MolBond.STEREO1_MASK);
            }
        }
    }

    /**
     * Chooses the single bond of the atom best suited for a wedge: one that is not
     * wedged from its other end, preferring acyclic bonds, hydrogens and terminal atoms.
     */
    private static MolBond wedgeCandidate(MoleculeGraph mol, MolAtom a) {
        MolBond best = null;
        int bestScore = Integer.MIN_VALUE;
        for (int k = 0; k < a.getBondCount(); k++) {
            MolBond b = a.getBond(k);
            if (b.getType() != MolBond.SINGLE || (b.getFlags() & MolBond.STEREO1_MASK) != 0) {
                continue;
            }
            MolAtom o = b.getOtherAtom(a);
            int score = 0;
            if (!mol.isRingBond(mol.indexOf(b))) {
                score += 4;
            }
            if (o.getAtno() == 1) {
                score += 2;
            }
            if (o.getBondCount() == 1) {
                score += 1;
            }
            if (score > bestScore) {
                bestScore = score;
                best = b;
            }
        }
        return best;
    }

    private static void orient(MolBond b, MolAtom from) {
        if (b.getAtom1() != from) {
            b.swap();
        }
    }

    /**
     * Resets the wedges of the molecule: the parities are calculated, the wedges of atoms
     * that are not stereo centres are removed and a wedge is set for each stereo centre
     * whose wedges do not give its parity; valid wedges stay.
     * @return true if every parity could be set again
     */
    public boolean resetParity() {
        int n = molecule.getAtomCount();
        int[] p = new int[n];
        for (int i = 0; i < n; i++) {
            p[i] = molecule.getParity(i);
        }
        for (int i = 0; i < molecule.getBondCount(); i++) {
            MolBond b = molecule.getBond(i);
            if ((b.getFlags() & MolBond.STEREO1_MASK) != MolBond.STEREO1_MASK
                    && p[molecule.indexOf(b.getAtom1())] == 0) {
                b.setFlags(0, MolBond.STEREO1_MASK);
            }
        }
        boolean ok = true;
        for (int i = 0; i < n; i++) {
            if (p[i] != 0 && parityNow(molecule, i) != p[i] && (p[i] != PARITY_EITHER
                    || localParityTH(molecule, molecule.getAtom(i), null) != PARITY_EITHER)) {
                ok &= setParity0(molecule, i, p[i]);
            }
        }
        dropCache();
        return ok;
    }

    /**
     * Drops the cached descriptors if the wedges, bond types, charges or coordinates changed:
     * these change the stereo without changing the graph invariants.
     */
    private void checkState() {
        long h = 17;
        for (int i = 0; i < molecule.getAtomCount(); i++) {
            MolAtom a = molecule.getAtom(i);
            h = h * 31 + Double.hashCode(a.getX());
            h = h * 31 + Double.hashCode(a.getY());
            h = h * 31 + Double.hashCode(a.getZ());
            h = h * 31 + a.getCharge();
            h = h * 31 + (a.getFlags() & PARITY_MASK);
        }
        for (int i = 0; i < molecule.getBondCount(); i++) {
            MolBond b = molecule.getBond(i);
            h = h * 31 + b.getFlags();
            h = h * 31 + molecule.indexOf(b.getAtom1());
        }
        if (h != descriptorState) {
            descriptorState = h;
            tetrahedralDescriptors = null;
            cisTransDescriptors = null;
        }
    }

    private void dropCache() {
        grinv = null;
        tetrahedralDescriptors = null;
        cisTransDescriptors = null;
    }

    /**
     * Gets the CIP chirality of an atom.
     * @param atom the atom
     * @return {@link #CHIRALITY_R}, {@link #CHIRALITY_S}, {@link #CHIRALITY_r},
     *         {@link #CHIRALITY_s} or 0
     */
    public int getChirality(MolAtom atom) {
        int i = molecule.indexOf(atom);
        if (i < 0) {
            return 0;
        }
        checkState();
        if (tetrahedralDescriptors == null) {
            tetrahedralDescriptors = CIPStereoCalculator.calculateCIPStereoDescriptors(molecule,
                    EnumSet.of(CIPStereoDescriptorIface.CIPType.TETRAHEDRAL), true);
        }
        for (CIPStereoDescriptorIface d : tetrahedralDescriptors) {
            StereoActivePart[] parts = d.getStereoActiveParts();
            if (parts.length > 0 && parts[0].getStereoActiveAtom() == i) {
                CIPValue v = d.getStereoValue();
                if (v == CIPValue.TetrahedralStereoIUPACValue.R) {
                    return CHIRALITY_R;
                } else if (v == CIPValue.TetrahedralStereoIUPACValue.S) {
                    return CHIRALITY_S;
                } else if (v == CIPValue.TetrahedralStereoIUPACValue.r) {
                    return CHIRALITY_r;
                } else if (v == CIPValue.TetrahedralStereoIUPACValue.s) {
                    return CHIRALITY_s;
                }
                return 0;
            }
        }
        return 0;
    }

    /**
     * Sets the chirality of an atom by setting its parity.
     * @param atom the atom
     * @param c {@link #CHIRALITY_R}, {@link #CHIRALITY_S} or 0
     * @return true if the chirality could be set
     */
    public boolean setChirality(MolAtom atom, int c) {
        int i = molecule.indexOf(atom);
        if (i < 0) {
            return false;
        }
        if (c == 0) {
            return setParity(i, 0);
        }
        for (int p : new int[] {PARITY_ODD, PARITY_EVEN}) {
            if (setParity(i, p) && getChirality(atom) == c) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the chirality of several atoms.
     * @param chiralities chirality by atom index
     * @return true if every chirality could be set
     */
    public boolean setChirality(Map<Integer, Integer> chiralities) {
        boolean ok = true;
        for (Map.Entry<Integer, Integer> e : chiralities.entrySet()) {
            ok &= setChirality(molecule.getAtom(e.getKey()), e.getValue());
        }
        return ok;
    }

    /**
     * Gets the CIP cis-trans configuration of a double bond.
     * @param b the bond
     * @return {@link #TRANS} for E, {@link #CIS} for Z, {@link #CIS_TRANS} if the
     *         configuration is not defined, 0 if the bond is not a stereo bond
     */
    public int getCTStereoForBond(MolBond b) {
        checkState();
        if (cisTransDescriptors == null) {
            cisTransDescriptors = CIPStereoCalculator.calculateCIPStereoDescriptors(molecule,
                    EnumSet.of(CIPStereoDescriptorIface.CIPType.CISTRANS), true);
        }
        int i1 = molecule.indexOf(b.getAtom1());
        int i2 = molecule.indexOf(b.getAtom2());
        for (CIPStereoDescriptorIface d : cisTransDescriptors) {
            StereoActivePart[] parts = d.getStereoActiveParts();
            if (parts.length == 2) {
                int s1 = parts[0].getStereoActiveAtom();
                int s2 = parts[1].getStereoActiveAtom();
                if (s1 == i1 && s2 == i2 || s1 == i2 && s2 == i1) {
                    CIPValue v = d.getStereoValue();
                    if (v == CIPValue.CisTransStereoIUPACValue.E || v == CIPValue.CisTransStereoIUPACValue.seqTrans) {
                        return TRANS;
                    } else if (v == CIPValue.CisTransStereoIUPACValue.Z || v == CIPValue.CisTransStereoIUPACValue.seqCis) {
                        return CIS;
                    }
                    return CIS_TRANS;
                }
            }
        }
        return 0;
    }
}
