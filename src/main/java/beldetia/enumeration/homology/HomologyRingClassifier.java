package beldetia.enumeration.homology;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

/**
 * Classifies the ring systems of a molecule for the cyclic homology groups. A ring system is a
 * set of smallest rings joined through shared bonds (fused or bridged rings); rings that share
 * only an atom (spiro) belong to different ring systems. Query bonds are taken for each of the
 * bond types they stand for, so the answers tell what a ring system can be. Ring systems and atoms
 * are given by their indexes in the molecule.
 */
public class HomologyRingClassifier implements HomologyPropertyRingClassifier {

    private final MoleculeGraph mol;
    /** ring systems: the indexes of their smallest rings */
    private final List<int[]> systemRings = new ArrayList<int[]>();
    /** ring systems: their atoms, ascending */
    private final List<int[]> systemAtoms = new ArrayList<int[]>();
    /** ring systems: their bonds */
    private final List<BitSet> systemBonds = new ArrayList<BitSet>();
    private final int[][] ringAtoms;
    private final BitSet[] ringBonds;
    /** for each atom the first ring system it belongs to, or -1 */
    private final int[] atomToSystem;

    /**
     * @param mol the molecule whose ring systems are classified
     */
    public HomologyRingClassifier(MoleculeGraph mol) {
        this.mol = mol;
        ringAtoms = mol.getSSSR();
        ringBonds = mol.getSSSRBondsAsBitSet();
        int n = ringAtoms.length;
        int[] parent = new int[n];
        for (int i = 0; i < n; i++) {
            parent[i] = i;
        }
        for (int i = 0; i < n; i++) {
            for (int j = i + 1; j < n; j++) {
                if (ringBonds[i].intersects(ringBonds[j])) {
                    parent[find(parent, i)] = find(parent, j);
                }
            }
        }
        atomToSystem = new int[mol.getAtomCount()];
        Arrays.fill(atomToSystem, -1);
        int[] systemOfRoot = new int[n];
        Arrays.fill(systemOfRoot, -1);
        List<List<Integer>> rings = new ArrayList<List<Integer>>();
        for (int i = 0; i < n; i++) {
            int root = find(parent, i);
            if (systemOfRoot[root] < 0) {
                systemOfRoot[root] = rings.size();
                rings.add(new ArrayList<Integer>());
            }
            rings.get(systemOfRoot[root]).add(i);
        }
        for (int s = 0; s < rings.size(); s++) {
            BitSet atoms = new BitSet();
            BitSet bonds = new BitSet();
            int[] r = new int[rings.get(s).size()];
            for (int k = 0; k < r.length; k++) {
                r[k] = rings.get(s).get(k);
                for (int a : ringAtoms[r[k]]) {
                    atoms.set(a);
                }
                bonds.or(ringBonds[r[k]]);
            }
            systemRings.add(r);
            systemAtoms.add(atoms.stream().toArray());
            systemBonds.add(bonds);
            for (int a : systemAtoms.get(s)) {
                if (atomToSystem[a] < 0) {
                    atomToSystem[a] = s;
                }
            }
        }
    }

    private static int find(int[] parent, int i) {
        while (parent[i] != i) {
            i = parent[i];
        }
        return i;
    }

    /**
     * @param atomIdx index of an atom
     * @return the index of the (first) ring system holding the atom, or -1 for a chain atom
     */
    public int getRingIndex(int atomIdx) {
        return atomIdx >= 0 && atomIdx < atomToSystem.length ? atomToSystem[atomIdx] : -1;
    }

    /**
     * @return the atoms of the ring system
     */
    public int[] getRing(int ringIndex) {
        return systemAtoms.get(ringIndex);
    }

    /**
     * @return the number of atoms of the given type in the ring system
     */
    public int getAtomNumber(int ringIndex, int atno) {
        int count = 0;
        for (int a : systemAtoms.get(ringIndex)) {
            if (mol.getAtom(a).getAtno() == atno) {
                count++;
            }
        }
        return count;
    }

    /**
     * @return whether a ring of the system can be aromatic: all its bonds can be aromatic
     */
    public boolean canBeAromatic(int ringIndex) {
        for (int r : systemRings.get(ringIndex)) {
            if (allBondsCanBe(r, MolBond.AROMATIC)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return whether the ring system can be free of aromatic rings
     */
    public boolean canBeAliphatic(int ringIndex) {
        for (int r : systemRings.get(ringIndex)) {
            if (allBondsMustBe(r, MolBond.AROMATIC)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean canBeMonocyclic(int ringSystemIndex) {
        return systemRings.get(ringSystemIndex).length == 1;
    }

    @Override
    public boolean canBeFused(int ringSystemIndex) {
        return systemRings.get(ringSystemIndex).length > 1;
    }

    @Override
    public int getNumberOfFusedRingConnections(int ringSystemIndex) {
        return countSharedBondPairs(ringSystemIndex, true);
    }

    @Override
    public int getNumberOfBridgeRingConnections(int ringSystemIndex) {
        return countSharedBondPairs(ringSystemIndex, false);
    }

    private int countSharedBondPairs(int ringSystemIndex, boolean oneBond) {
        int[] rings = systemRings.get(ringSystemIndex);
        int count = 0;
        for (int i = 0; i < rings.length; i++) {
            for (int j = i + 1; j < rings.length; j++) {
                BitSet shared = (BitSet) ringBonds[rings[i]].clone();
                shared.and(ringBonds[rings[j]]);
                int c = shared.cardinality();
                if (c > 0 && (c == 1) == oneBond) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public int getNumberOfSpiroRingConnections(int ringSystemIndex) {
        int count = 0;
        for (int a : systemAtoms.get(ringSystemIndex)) {
            for (int s = 0; s < systemAtoms.size(); s++) {
                if (s != ringSystemIndex && Arrays.binarySearch(systemAtoms.get(s), a) >= 0) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    @Override
    public boolean canBeSaturated(int ringSystemIndex) {
        BitSet bonds = systemBonds.get(ringSystemIndex);
        for (int b = bonds.nextSetBit(0); b >= 0; b = bonds.nextSetBit(b + 1)) {
            if (!canBe(mol.getBond(b).getType(), MolBond.SINGLE)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean canBeUnsaturated(int ringSystemIndex) {
        BitSet bonds = systemBonds.get(ringSystemIndex);
        for (int b = bonds.nextSetBit(0); b >= 0; b = bonds.nextSetBit(b + 1)) {
            int type = mol.getBond(b).getType();
            if (canBe(type, MolBond.DOUBLE) || canBe(type, MolBond.TRIPLE) || canBe(type, MolBond.AROMATIC)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getNumberOfRingAtoms(int ringSystemIndex) {
        return systemAtoms.get(ringSystemIndex).length;
    }

    @Override
    public int getNumberOfRings(int ringSystemIndex) {
        return systemRings.get(ringSystemIndex).length;
    }

    // ---------------------------------------------------------------- structure classifier

    @Override
    public int[] getMatchableAtoms(int strInd) {
        return systemAtoms.get(strInd);
    }

    @Override
    public int getQuantityOfAtomType(int strInd, int type) {
        return getAtomNumber(strInd, type);
    }

    @Override
    public int getQuantityOfBonds(int strIndex, int type) {
        BitSet bonds = systemBonds.get(strIndex);
        int count = 0;
        for (int b = bonds.nextSetBit(0); b >= 0; b = bonds.nextSetBit(b + 1)) {
            if (mol.getBond(b).getType() == type) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getAtNoOfAtom(int m) {
        return mol.getAtom(m).getAtno();
    }

    @Override
    public int getIsotopeOfAtom(int m) {
        return mol.getAtom(m).getMassno();
    }

    @Override
    public int[] getNeighbors(int m) {
        MolAtom atom = mol.getAtom(m);
        int[] result = new int[atom.getBondCount()];
        for (int i = 0; i < result.length; i++) {
            result[i] = mol.indexOf(atom.getLigand(i));
        }
        return result;
    }

    @Override
    public int[] getAttachAtoms(int strIndex) {
        int[] atoms = systemAtoms.get(strIndex);
        List<Integer> result = new ArrayList<Integer>();
        for (int a : atoms) {
            for (int n : getNeighbors(a)) {
                if (n >= 0 && Arrays.binarySearch(atoms, n) < 0 && mol.getAtom(n).getAtno() != 1) {
                    result.add(a);
                }
            }
        }
        return result.stream().mapToInt(Integer::intValue).toArray();
    }

    private boolean allBondsCanBe(int ring, int type) {
        for (int b = ringBonds[ring].nextSetBit(0); b >= 0; b = ringBonds[ring].nextSetBit(b + 1)) {
            if (!canBe(mol.getBond(b).getType(), type)) {
                return false;
            }
        }
        return true;
    }

    private boolean allBondsMustBe(int ring, int type) {
        for (int b = ringBonds[ring].nextSetBit(0); b >= 0; b = ringBonds[ring].nextSetBit(b + 1)) {
            if (mol.getBond(b).getType() != type) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tells whether a bond of a (query) type can be of a plain type: any (0) stands for all,
     * single or double (5), single or aromatic (6) and double or aromatic (7) for their two.
     */
    private static boolean canBe(int bondType, int type) {
        switch (bondType) {
        case MolBond.ANY:
            return true;
        case MolBond.SINGLE_OR_DOUBLE:
            return type == MolBond.SINGLE || type == MolBond.DOUBLE;
        case MolBond.SINGLE_OR_AROMATIC:
            return type == MolBond.SINGLE || type == MolBond.AROMATIC;
        case MolBond.DOUBLE_OR_AROMATIC:
            return type == MolBond.DOUBLE || type == MolBond.AROMATIC;
        default:
            return bondType == type;
        }
    }
}
