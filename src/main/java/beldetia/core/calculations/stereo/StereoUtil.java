package beldetia.core.calculations.stereo;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.util.moleculeutil.TopologyUtil;

import java.util.Arrays;

/**
 * Helpers of the stereo calculations.
 */
public final class StereoUtil {

    private StereoUtil() {
    }

    /**
     * Finds the atoms that can be tetrahedral stereo centres by topology: sp3 atoms with
     * four different ligands (an implicit hydrogen or, on N, P, As, S and Se, a lone pair
     * counting as one), whatever their wedges are.
     * @param mol the molecule
     * @return the atom indices, or null if there is none
     */
    public static int[] getPossibleAtomCenteredStereoAtoms(MoleculeGraph mol) {
        return getPossibleAtomCenteredStereoAtoms(mol, false);
    }

    /**
     * Finds the atoms that can be tetrahedral stereo centres by topology.
     * @param mol the molecule
     * @param equivalentPair if true, also the atoms with two equivalent ligands, which are
     *        stereo centres when these ligands differ in their stereo (pseudoasymmetric centres)
     * @return the atom indices, or null if there is none
     */
    public static int[] getPossibleAtomCenteredStereoAtoms(MoleculeGraph mol, boolean equivalentPair) {
        int[] grinv = new int[mol.getAtomCount()];
        mol.getGrinv(grinv);
        int[] result = new int[mol.getAtomCount()];
        int n = 0;
        for (int i = 0; i < mol.getAtomCount(); i++) {
            if (isPossibleStereoCenter(mol, i, grinv, equivalentPair)) {
                result[n++] = i;
            }
        }
        return n == 0 ? null : Arrays.copyOf(result, n);
    }

    /**
     * Finds the possible tetrahedral stereo centres that have no parity set.
     * @param mol the molecule
     * @return the atom indices, or null if there is none
     */
    public static int[] getPossibleAtomCenteredStereoAtomsWithNoParity(MoleculeGraph mol) {
        int[] all = getPossibleAtomCenteredStereoAtoms(mol);
        if (all == null) {
            return null;
        }
        int n = 0;
        int[] result = new int[all.length];
        for (int i : all) {
            if (mol.getLocalParity(i) == 0) {
                result[n++] = i;
            }
        }
        return n == 0 ? null : Arrays.copyOf(result, n);
    }

    private static boolean isPossibleStereoCenter(MoleculeGraph mol, int i, int[] grinv, boolean equivalentPair) {
        MolAtom a = mol.getAtom(i);
        int atno = a.getAtno();
        int n = a.getBondCount();
        int h = a.getImplicitHcount();
        int explicitH = 0;
        int[] g = new int[n];
        for (int j = 0; j < n; j++) {
            MolBond b = a.getBond(j);
            MolAtom l = b.getOtherAtom(a);
            int t = b.getType();
            if (t == MolBond.DOUBLE) {
                // only S, Se, P and As may keep a double bond to a heteroatom
                boolean hetero = l.getAtno() == 7 || l.getAtno() == 8 || l.getAtno() == 16 || l.getAtno() == 34;
                if (!((atno == 16 || atno == 34 || atno == 15 || atno == 33) && hetero)) {
                    return false;
                }
            } else if (t != MolBond.SINGLE) {
                return false;
            }
            if (l.getAtno() == 1 && l.getMassno() == 0) {
                explicitH++;
            }
            g[j] = grinv[mol.indexOf(l)];
        }
        if (h + explicitH > 1) {
            return false;
        }
        int connections = n + h;
        boolean lonePairCenter = (atno == 16 || atno == 34) && a.getCharge() <= 1
                || (atno == 15 || atno == 33) && a.getCharge() == 0
                || atno == 7 && a.getCharge() == 0 && TopologyUtil.isRigidN(a);
        if (connections == 4) {
            if (!(atno == 6 || atno == 14 || atno == 32 || atno == 5 || atno == 7 || atno == 15
                    || atno == 33 || atno == 16 || atno == 34 || atno == 50)) {
                return false;
            }
        } else if (connections != 3 || !lonePairCenter) {
            return false;
        }
        Arrays.sort(g);
        int equal = 0;
        for (int j = 1; j < n; j++) {
            if (g[j] == g[j - 1]) {
                equal++;
            }
        }
        return equal == 0 || equivalentPair && equal == 1;
    }

    /**
     * Replaces the P=O and P=S double bonds of tetracoordinated phosphorus by charged
     * single bonds (P+ - O-), so that the phosphorus is handled as a tetrahedral centre.
     * @param mol the molecule, changed in place
     */
    public static void replaceDoublePhosphateBond(MoleculeGraph mol) {
        for (int i = 0; i < mol.getBondCount(); i++) {
            MolBond b = mol.getBond(i);
            if (b.getType() != MolBond.DOUBLE) {
                continue;
            }
            MolAtom p = b.getAtom1().getAtno() == 15 ? b.getAtom1() : b.getAtom2();
            MolAtom o = b.getOtherAtom(p);
            if (p.getAtno() == 15 && (o.getAtno() == 8 || o.getAtno() == 16) && o.getBondCount() == 1
                    && p.getBondCount() + p.getImplicitHcount() == 4 && p.getCharge() == 0 && o.getCharge() == 0) {
                b.setType(MolBond.SINGLE);
                p.setCharge(1);
                o.setCharge(-1);
            }
        }
    }
}
