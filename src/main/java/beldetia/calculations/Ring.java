package beldetia.calculations;

import beldetia.license.Licensable;
import beldetia.license.LicenseHandler;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.function.IntPredicate;

/**
 * Ring topology of a molecule. The rings are the smallest set of smallest rings (SSSR) of the
 * molecule aromatized with the given method, each given by its atom indexes. A ring is aromatic
 * if all its bonds are aromatic, otherwise aliphatic; it is a carbo ring if all its atoms are
 * carbons, otherwise a hetero ring. A ring is fused if it shares a bond with another ring. A ring
 * system is a set of rings joined by shared atoms; its size is the number of its rings.
 */
public class Ring implements Licensable {

    private String licenseEnvironment = "";

    private MoleculeGraph mol;
    private MoleculeGraph arom;
    private int[][] rings = new int[0][];
    private int[][] ringBonds = new int[0][];
    private boolean[] aromaticRing = new boolean[0];
    private boolean[] fusedRing = new boolean[0];
    private int[][] ringSystems = new int[0][];
    private int[] ringSystemSizes = new int[0];

    /**
     * Sets the molecule.
     *
     * @param mol the molecule, not modified
     * @param mode the aromatization method
     */
    public void setMolecule(MoleculeGraph mol, int mode) {
        this.mol = mol;
        arom = mol.clone();
        arom.aromatize(mode);
        rings = arom.getSSSR();
        ringBonds = arom.getSSSRBonds();
        int n = rings.length;
        aromaticRing = new boolean[n];
        for (int r = 0; r < n; r++) {
            aromaticRing[r] = true;
            for (int b : ringBonds[r]) {
                if (arom.getBond(b).getType() != MolBond.AROMATIC) {
                    aromaticRing[r] = false;
                    break;
                }
            }
        }
        fusedRing = new boolean[n];
        for (int r = 0; r < n; r++) {
            for (int s = r + 1; s < n; s++) {
                if (shareAny(ringBonds[r], ringBonds[s])) {
                    fusedRing[r] = true;
                    fusedRing[s] = true;
                }
            }
        }
        findRingSystems();
    }

    /**
     * @return the molecule set, null before setMolecule
     */
    public MoleculeGraph getMolecule() {
        return mol;
    }

    private static boolean shareAny(int[] a, int[] b) {
        for (int x : a) {
            for (int y : b) {
                if (x == y) {
                    return true;
                }
            }
        }
        return false;
    }

    private void findRingSystems() {
        int n = rings.length;
        int[] parent = new int[n];
        for (int i = 0; i < n; i++) {
            parent[i] = i;
        }
        for (int r = 0; r < n; r++) {
            for (int s = r + 1; s < n; s++) {
                if (shareAny(rings[r], rings[s])) {
                    parent[find(parent, r)] = find(parent, s);
                }
            }
        }
        List<TreeSet<Integer>> atoms = new ArrayList<>();
        List<Integer> sizes = new ArrayList<>();
        int[] systemOf = new int[n];
        Arrays.fill(systemOf, -1);
        for (int r = 0; r < n; r++) {
            int root = find(parent, r);
            if (systemOf[root] < 0) {
                systemOf[root] = atoms.size();
                atoms.add(new TreeSet<>());
                sizes.add(0);
            }
            int k = systemOf[root];
            for (int a : rings[r]) {
                atoms.get(k).add(a);
            }
            sizes.set(k, sizes.get(k) + 1);
        }
        ringSystems = new int[atoms.size()][];
        ringSystemSizes = new int[atoms.size()];
        for (int k = 0; k < ringSystems.length; k++) {
            ringSystems[k] = atoms.get(k).stream().mapToInt(Integer::intValue).toArray();
            ringSystemSizes[k] = sizes.get(k);
        }
    }

    private static int find(int[] parent, int i) {
        while (parent[i] != i) {
            i = parent[i];
        }
        return i;
    }

    // ------------------------------------------------------------------ ring selections

    private boolean isCarboRing(int r) {
        for (int a : rings[r]) {
            if (arom.getAtom(a).getAtno() != 6) {
                return false;
            }
        }
        return true;
    }

    private int[][] select(IntPredicate ring, int size) {
        List<int[]> list = new ArrayList<>();
        for (int r = 0; r < rings.length; r++) {
            if (ring.test(r) && (size < 0 || rings[r].length == size)) {
                list.add(rings[r].clone());
            }
        }
        return list.toArray(new int[0][]);
    }

    private int count(IntPredicate ring, int size) {
        return select(ring, size).length;
    }

    private static final IntPredicate ANY = r -> true;

    public int[][] rings() {
        return select(ANY, -1);
    }

    public int[][] rings(int size) {
        return select(ANY, size);
    }

    public int ringCount() {
        return rings.length;
    }

    public int ringCount(int size) {
        return count(ANY, size);
    }

    public int[][] aromaticRings() {
        return select(r -> aromaticRing[r], -1);
    }

    public int[][] aromaticRings(int size) {
        return select(r -> aromaticRing[r], size);
    }

    public int aromaticRingCount() {
        return count(r -> aromaticRing[r], -1);
    }

    public int aromaticRingCount(int size) {
        return count(r -> aromaticRing[r], size);
    }

    public int[][] aliphaticRings() {
        return select(r -> !aromaticRing[r], -1);
    }

    public int[][] aliphaticRings(int size) {
        return select(r -> !aromaticRing[r], size);
    }

    public int aliphaticRingCount() {
        return count(r -> !aromaticRing[r], -1);
    }

    public int aliphaticRingCount(int size) {
        return count(r -> !aromaticRing[r], size);
    }

    public int[][] carboRings() {
        return select(this::isCarboRing, -1);
    }

    public int[][] carboRings(int size) {
        return select(this::isCarboRing, size);
    }

    public int carboRingCount() {
        return count(this::isCarboRing, -1);
    }

    public int carboRingCount(int size) {
        return count(this::isCarboRing, size);
    }

    public int carboaromaticRingCount() {
        return count(r -> aromaticRing[r] && isCarboRing(r), -1);
    }

    public int carboaliphaticRingCount() {
        return count(r -> !aromaticRing[r] && isCarboRing(r), -1);
    }

    public int[][] heteroRings() {
        return select(r -> !isCarboRing(r), -1);
    }

    public int[][] heteroRings(int size) {
        return select(r -> !isCarboRing(r), size);
    }

    public int heteroRingCount() {
        return count(r -> !isCarboRing(r), -1);
    }

    public int heteroRingCount(int size) {
        return count(r -> !isCarboRing(r), size);
    }

    public int[][] heteroaromaticRings() {
        return select(r -> aromaticRing[r] && !isCarboRing(r), -1);
    }

    public int[][] heteroaromaticRings(int size) {
        return select(r -> aromaticRing[r] && !isCarboRing(r), size);
    }

    public int heteroaromaticRingCount() {
        return count(r -> aromaticRing[r] && !isCarboRing(r), -1);
    }

    public int heteroaromaticRingCount(int size) {
        return count(r -> aromaticRing[r] && !isCarboRing(r), size);
    }

    public int[][] heteroaliphaticRings() {
        return select(r -> !aromaticRing[r] && !isCarboRing(r), -1);
    }

    public int[][] heteroaliphaticRings(int size) {
        return select(r -> !aromaticRing[r] && !isCarboRing(r), size);
    }

    public int heteroaliphaticRingCount() {
        return count(r -> !aromaticRing[r] && !isCarboRing(r), -1);
    }

    public int heteroaliphaticRingCount(int size) {
        return count(r -> !aromaticRing[r] && !isCarboRing(r), size);
    }

    public int fusedRingCount() {
        return count(r -> fusedRing[r], -1);
    }

    public int[][] fusedAromaticRings() {
        return select(r -> fusedRing[r] && aromaticRing[r], -1);
    }

    public int[][] fusedAromaticRings(int size) {
        return select(r -> fusedRing[r] && aromaticRing[r], size);
    }

    public int fusedAromaticRingCount() {
        return count(r -> fusedRing[r] && aromaticRing[r], -1);
    }

    public int fusedAromaticRingCount(int size) {
        return count(r -> fusedRing[r] && aromaticRing[r], size);
    }

    public int[][] fusedAliphaticRings() {
        return select(r -> fusedRing[r] && !aromaticRing[r], -1);
    }

    public int[][] fusedAliphaticRings(int size) {
        return select(r -> fusedRing[r] && !aromaticRing[r], size);
    }

    public int fusedAliphaticRingCount() {
        return count(r -> fusedRing[r] && !aromaticRing[r], -1);
    }

    public int fusedAliphaticRingCount(int size) {
        return count(r -> fusedRing[r] && !aromaticRing[r], size);
    }

    /**
     * @return the atoms of the largest ring, empty if there is no ring
     */
    public int[] largestRing() {
        int best = -1;
        for (int r = 0; r < rings.length; r++) {
            if (best < 0 || rings[r].length > rings[best].length) {
                best = r;
            }
        }
        return best < 0 ? new int[0] : rings[best].clone();
    }

    public int largestRingSize() {
        return largestRing().length;
    }

    /**
     * @return the atoms of the smallest ring, empty if there is no ring
     */
    public int[] smallestRing() {
        int best = -1;
        for (int r = 0; r < rings.length; r++) {
            if (best < 0 || rings[r].length < rings[best].length) {
                best = r;
            }
        }
        return best < 0 ? new int[0] : rings[best].clone();
    }

    public int smallestRingSize() {
        return smallestRing().length;
    }

    /**
     * @return the size of the largest ring holding the atom, 0 if it is in no ring
     */
    public int largestRingSizeOfAtom(int a) {
        int size = 0;
        for (int[] ring : rings) {
            if (contains(ring, a)) {
                size = Math.max(size, ring.length);
            }
        }
        return size;
    }

    /**
     * @return the size of the smallest ring holding the atom, 0 if it is in no ring
     */
    public int smallestRingSizeOfAtom(int a) {
        int size = 0;
        for (int[] ring : rings) {
            if (contains(ring, a) && (size == 0 || ring.length < size)) {
                size = ring.length;
            }
        }
        return size;
    }

    public int ringCountOfAtom(int a) {
        int n = 0;
        for (int[] ring : rings) {
            if (contains(ring, a)) {
                n++;
            }
        }
        return n;
    }

    private static boolean contains(int[] a, int x) {
        for (int y : a) {
            if (y == x) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ ring systems

    public int[][] ringSystems() {
        return ringSystems(-1);
    }

    /**
     * @param size the number of rings of the systems
     */
    public int[][] ringSystems(int size) {
        List<int[]> list = new ArrayList<>();
        for (int k = 0; k < ringSystems.length; k++) {
            if (size < 0 || ringSystemSizes[k] == size) {
                list.add(ringSystems[k].clone());
            }
        }
        return list.toArray(new int[0][]);
    }

    public int ringSystemCount() {
        return ringSystems.length;
    }

    public int ringSystemCount(int size) {
        return ringSystems(size).length;
    }

    /**
     * @return the atoms of the ring system with the most rings, empty if there is none
     */
    public int[] largestRingSystem() {
        int best = -1;
        for (int k = 0; k < ringSystems.length; k++) {
            if (best < 0 || ringSystemSizes[k] > ringSystemSizes[best]) {
                best = k;
            }
        }
        return best < 0 ? new int[0] : ringSystems[best].clone();
    }

    public int largestRingSystemSize() {
        int size = 0;
        for (int s : ringSystemSizes) {
            size = Math.max(size, s);
        }
        return size;
    }

    /**
     * @return the atoms of the ring system with the fewest rings, empty if there is none
     */
    public int[] smallestRingSystem() {
        int best = -1;
        for (int k = 0; k < ringSystems.length; k++) {
            if (best < 0 || ringSystemSizes[k] < ringSystemSizes[best]) {
                best = k;
            }
        }
        return best < 0 ? new int[0] : ringSystems[best].clone();
    }

    public int smallestRingSystemSize() {
        int size = 0;
        for (int s : ringSystemSizes) {
            if (size == 0 || s < size) {
                size = s;
            }
        }
        return size;
    }

    // ------------------------------------------------------------------ atoms and bonds

    public boolean isAromaticAtom(int a) {
        for (int i = 0; i < arom.getAtom(a).getBondCount(); i++) {
            if (arom.getAtom(a).getBond(i).getType() == MolBond.AROMATIC) {
                return true;
            }
        }
        return false;
    }

    public boolean isAliphaticAtom(int a) {
        return !isAromaticAtom(a);
    }

    public boolean isAromaticBond(int b) {
        return arom.getBond(b).getType() == MolBond.AROMATIC;
    }

    public boolean isRingAtom(int a) {
        return ringCountOfAtom(a) > 0;
    }

    public boolean isChainAtom(int a) {
        return !isRingAtom(a);
    }

    public boolean isRingBond(int b) {
        for (int[] ring : ringBonds) {
            if (contains(ring, b)) {
                return true;
            }
        }
        return false;
    }

    public boolean isChainBond(int b) {
        return !isRingBond(b);
    }

    private int countAtoms(IntPredicate atom) {
        int n = 0;
        for (int a = 0; a < arom.getAtomCount(); a++) {
            if (atom.test(a)) {
                n++;
            }
        }
        return n;
    }

    private int countBonds(IntPredicate bond) {
        int n = 0;
        for (int b = 0; b < arom.getBondCount(); b++) {
            if (bond.test(b)) {
                n++;
            }
        }
        return n;
    }

    public int aromaticAtomCount() {
        return countAtoms(this::isAromaticAtom);
    }

    public int aliphaticAtomCount() {
        return countAtoms(this::isAliphaticAtom);
    }

    public int ringAtomCount() {
        return countAtoms(this::isRingAtom);
    }

    public int chainAtomCount() {
        return countAtoms(this::isChainAtom);
    }

    public int aromaticBondCount() {
        return countBonds(this::isAromaticBond);
    }

    public int aliphaticBondCount() {
        return countBonds(b -> !isAromaticBond(b));
    }

    public int ringBondCount() {
        return countBonds(this::isRingBond);
    }

    public int chainBondCount() {
        return countBonds(this::isChainBond);
    }

    // ------------------------------------------------------------------ licence

    @Override
    public boolean isLicensed() {
        return LicenseHandler.getInstance().isLicensed("Geometry Plugin Group", licenseEnvironment);
    }

    @Override
    public void setLicenseEnvironment(String env) {
        licenseEnvironment = env;
    }
}
