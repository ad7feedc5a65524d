package beldetia.core.calculations.stereo;

import beldetia.struc.BicycloStereoDescriptor;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Recognizes the syn/anti (bicyclo) stereo of bridged bicyclic ring systems: a
 * substituent on an atom of one bridge points towards one of the two other bridges
 * (like the 7-substituent of norbornane). The direction comes from the 3D coordinates,
 * or in 2D from the wedge of the substituent bond.
 */
public class BicycloStereoRecognizer {

    private final HashMap<Integer, BicycloStereoDescriptor[]> descriptors = new HashMap<>();
    private final HashMap<Integer, BicycloStereoDescriptor[]> localDescriptors = new HashMap<>();

    public BicycloStereoRecognizer() {
    }

    /**
     * Calculates the descriptors of the molecule.
     * @param mol the molecule
     */
    public void calculateDescriptors(MoleculeGraph mol) {
        descriptors.clear();
        localDescriptors.clear();
        if (mol.getDim() == 0) {
            return;
        }
        int n = mol.getAtomCount();
        int[] ringDegree = new int[n];
        for (int i = 0; i < mol.getBondCount(); i++) {
            if (mol.isRingBond(i)) {
                MolBond b = mol.getBond(i);
                ringDegree[mol.indexOf(b.getAtom1())]++;
                ringDegree[mol.indexOf(b.getAtom2())]++;
            }
        }
        for (int h1 = 0; h1 < n; h1++) {
            if (ringDegree[h1] < 3) {
                continue;
            }
            HashMap<Integer, List<int[]>> bridgesTo = new HashMap<>();
            MolAtom head = mol.getAtom(h1);
            for (int j = 0; j < head.getBondCount(); j++) {
                if (!mol.isRingBond(mol.indexOf(head.getBond(j)))) {
                    continue;
                }
                int[] bridge = walkBridge(mol, ringDegree, h1, mol.indexOf(head.getLigand(j)));
                if (bridge != null) {
                    int h2 = bridge[bridge.length - 1];
                    if (h2 > h1 && bridge.length > 1) {
                        bridgesTo.computeIfAbsent(h2, k -> new ArrayList<>()).add(Arrays.copyOf(bridge, bridge.length - 1));
                    }
                }
            }
            for (List<int[]> bridges : bridgesTo.values()) {
                if (bridges.size() == 3) {
                    for (int k = 0; k < 3; k++) {
                        addDescriptors(mol, bridges.get(k), bridges.get((k + 1) % 3), bridges.get((k + 2) % 3));
                    }
                }
            }
        }
    }

    /**
     * Walks along ring atoms of ring degree 2 from the bridgehead start over next.
     * @return the bridge atoms followed by the bridgehead reached, or null
     */
    private static int[] walkBridge(MoleculeGraph mol, int[] ringDegree, int start, int next) {
        List<Integer> path = new ArrayList<>();
        int prev = start;
        int cur = next;
        while (ringDegree[cur] == 2) {
            path.add(cur);
            MolAtom a = mol.getAtom(cur);
            int step = -1;
            for (int j = 0; j < a.getBondCount(); j++) {
                int o = mol.indexOf(a.getLigand(j));
                if (o != prev && mol.isRingBond(mol.indexOf(a.getBond(j)))) {
                    step = o;
                }
            }
            if (step < 0 || step == start || path.size() > mol.getAtomCount()) {
                return null;
            }
            prev = cur;
            cur = step;
        }
        if (ringDegree[cur] < 3 || cur == start) {
            return null;
        }
        path.add(cur);
        return path.stream().mapToInt(Integer::intValue).toArray();
    }

    private void addDescriptors(MoleculeGraph mol, int[] bridge, int[] other1, int[] other2) {
        for (int x : bridge) {
            MolAtom a = mol.getAtom(x);
            List<BicycloStereoDescriptor> list = new ArrayList<>();
            List<BicycloStereoDescriptor> local = new ArrayList<>();
            for (int j = 0; j < a.getBondCount(); j++) {
                MolBond b = a.getBond(j);
                if (mol.isRingBond(mol.indexOf(b))) {
                    continue;
                }
                MolAtom s = b.getOtherAtom(a);
                boolean wedged = b.getAtom1() == a && (b.getFlags() & MolBond.STEREO1_MASK) != 0;
                int value = direction(mol, a, b, s, other1, other2);
                BicycloStereoDescriptor d = new BicycloStereoDescriptor(s, value, atoms(mol, other1), atoms(mol, other2));
                list.add(d);
                if (mol.getDim() == 3 || wedged) {
                    local.add(d);
                }
            }
            if (!list.isEmpty()) {
                descriptors.put(x, list.toArray(new BicycloStereoDescriptor[0]));
            }
            if (!local.isEmpty()) {
                localDescriptors.put(x, local.toArray(new BicycloStereoDescriptor[0]));
            }
        }
    }

    /**
     * Decides which bridge the substituent is nearer to.
     */
    private static int direction(MoleculeGraph mol, MolAtom a, MolBond b, MolAtom s, int[] other1, int[] other2) {
        double[] p = {s.getX(), s.getY(), s.getZ()};
        if (mol.getDim() == 2) {
            int f = b.getAtom1() == a ? b.getFlags() & MolBond.STEREO1_MASK : 0;
            if (f != MolBond.UP && f != MolBond.DOWN) {
                return BicycloStereoDescriptor.TOWARDS_EITHER_BRIDGE;
            }
            double len = Math.hypot(s.getX() - a.getX(), s.getY() - a.getY());
            p[2] = f == MolBond.UP ? len : -len;
        }
        double d1 = distanceToCentroid(mol, p, other1);
        double d2 = distanceToCentroid(mol, p, other2);
        if (Math.abs(d1 - d2) < 1e-6) {
            return BicycloStereoDescriptor.TOWARDS_EITHER_BRIDGE;
        }
        int[] nearer = d1 < d2 ? other1 : other2;
        int[] farther = d1 < d2 ? other2 : other1;
        return max(nearer) > max(farther) ? BicycloStereoDescriptor.TOWARDS_HIGHER_BRIDGE
                : BicycloStereoDescriptor.TOWARDS_LOWER_BRIDGE;
    }

    private static double distanceToCentroid(MoleculeGraph mol, double[] p, int[] bridge) {
        double x = 0, y = 0, z = 0;
        for (int i : bridge) {
            MolAtom a = mol.getAtom(i);
            x += a.getX();
            y += a.getY();
            z += mol.getDim() == 3 ? a.getZ() : 0;
        }
        x = x / bridge.length - p[0];
        y = y / bridge.length - p[1];
        z = z / bridge.length - p[2];
        return Math.sqrt(x * x + y * y + z * z);
    }

    private static int max(int[] a) {
        int m = -1;
        for (int v : a) {
            m = Math.max(m, v);
        }
        return m;
    }

    private static MolAtom[] atoms(MoleculeGraph mol, int[] idx) {
        MolAtom[] r = new MolAtom[idx.length];
        for (int i = 0; i < idx.length; i++) {
            r[i] = mol.getAtom(idx[i]);
        }
        return r;
    }

    /**
     * @return the descriptors by the index of the bridge atom carrying the substituent
     */
    public HashMap<Integer, BicycloStereoDescriptor[]> getDescriptors() {
        return descriptors;
    }

    /**
     * @return the descriptors defined by the substituent's own wedge (2D) or by coordinates (3D)
     */
    public HashMap<Integer, BicycloStereoDescriptor[]> getLocalDescriptors() {
        return localDescriptors;
    }

    @Override
    public String toString() {
        return "BicycloStereoRecognizer" + descriptors.keySet();
    }
}
