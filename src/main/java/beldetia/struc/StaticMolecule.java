package beldetia.struc;

import beldetia.struc.gearch.SmoleculeGearch;

import java.util.Arrays;

/**
 * A light {@link Smolecule} holding only atom types, atom maps and typed bonds in arrays. Used
 * for fragments split off by a gearch and for auxiliary graphs such as ring graphs.
 */
public class StaticMolecule implements Smolecule {

    /**
     * Array flag: bonds are copied into fragments.
     */
    private static final int BONDS = 1;

    /**
     * Array flag: atom maps are copied into fragments.
     */
    private static final int ATOM_MAPS = 256;

    private final int arrayFlags;
    private int atomCount;
    private int bondCount;
    private int[] atomTypes;
    private int[] atomMaps;
    private int[] bondAtom1;
    private int[] bondAtom2;
    private int[] bondTypes;
    private SmoleculeGearch gearch;

    /**
     * @param atomCapacity initial atom capacity
     * @param bondCapacity initial bond capacity
     * @param arrayFlags   which data fragments copy (1: bonds, 256: atom maps)
     */
    public StaticMolecule(int atomCapacity, int bondCapacity, int arrayFlags) {
        this.arrayFlags = arrayFlags;
        atomTypes = new int[Math.max(atomCapacity, 1)];
        atomMaps = new int[atomTypes.length];
        bondAtom1 = new int[Math.max(bondCapacity, 1)];
        bondAtom2 = new int[bondAtom1.length];
        bondTypes = new int[bondAtom1.length];
    }

    /**
     * Adds an atom of the given type.
     *
     * @return index of the new atom
     */
    public int addAtom(int type) {
        if (atomCount == atomTypes.length) {
            atomTypes = Arrays.copyOf(atomTypes, 2 * atomCount + 1);
            atomMaps = Arrays.copyOf(atomMaps, atomTypes.length);
        }
        atomTypes[atomCount] = type;
        atomMaps[atomCount] = 0;
        changed();
        return atomCount++;
    }

    /**
     * Adds a copy of atom k of the given molecule; its map is copied when the array flags say so.
     *
     * @return index of the new atom
     */
    public int addAtom(Smolecule m, int k) {
        int i = addAtom(m.getAtomType(k));
        if ((arrayFlags & ATOM_MAPS) != 0) {
            atomMaps[i] = m.getAtomMap(k);
        }
        return i;
    }

    /**
     * Adds a bond between atoms i and j.
     *
     * @return index of the new bond
     */
    public int addBond(int i, int j, int type) {
        if (bondCount == bondTypes.length) {
            int n = 2 * bondCount + 1;
            bondAtom1 = Arrays.copyOf(bondAtom1, n);
            bondAtom2 = Arrays.copyOf(bondAtom2, n);
            bondTypes = Arrays.copyOf(bondTypes, n);
        }
        bondAtom1[bondCount] = i;
        bondAtom2[bondCount] = j;
        bondTypes[bondCount] = type;
        changed();
        return bondCount++;
    }

    /**
     * Removes bond i; the following bonds move down by one index.
     */
    public void removeBond(int i) {
        int n = bondCount - i - 1;
        System.arraycopy(bondAtom1, i + 1, bondAtom1, i, n);
        System.arraycopy(bondAtom2, i + 1, bondAtom2, i, n);
        System.arraycopy(bondTypes, i + 1, bondTypes, i, n);
        bondCount--;
        changed();
    }

    /**
     * Removes atom k with its bonds; the following atoms move down by one index.
     */
    public void removeAtom(int k) {
        for (int b = bondCount - 1; b >= 0; b--) {
            if (bondAtom1[b] == k || bondAtom2[b] == k) {
                removeBond(b);
            }
        }
        int n = atomCount - k - 1;
        System.arraycopy(atomTypes, k + 1, atomTypes, k, n);
        System.arraycopy(atomMaps, k + 1, atomMaps, k, n);
        atomCount--;
        for (int b = 0; b < bondCount; b++) {
            if (bondAtom1[b] > k) {
                bondAtom1[b]--;
            }
            if (bondAtom2[b] > k) {
                bondAtom2[b]--;
            }
        }
        changed();
    }

    public void setAtomMap(int k, int map) {
        atomMaps[k] = map;
    }

    private void changed() {
        gearch = null;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public int getAtomCount() {
        return atomCount;
    }

    @Override
    public int getBondCount() {
        return bondCount;
    }

    @Override
    public MPropertyContainer properties() {
        return null;
    }

    @Override
    public int getArrayFlags() {
        return arrayFlags;
    }

    @Override
    public int getAtomType(int k) {
        return atomTypes[k];
    }

    @Override
    public int getCharge(int k) {
        return 0;
    }

    @Override
    public AtomProperty.Radical getRadicalValue(int k) {
        return AtomProperty.Radical.NO_RADICAL;
    }

    @Override
    public int getMassno(int k) {
        return 0;
    }

    @Override
    public int getHybridizationState(int k) {
        return HybridizationStateConsts.HS_UNKNOWN;
    }

    @Override
    public int getImplicitHcount(int k) {
        return 0;
    }

    @Override
    public int getExplicitHcount(int k) {
        int n = 0;
        for (int i = getNeighborCount(k) - 1; i >= 0; i--) {
            if (atomTypes[getNeighbor(k, i)] == 1) {
                n++;
            }
        }
        return n;
    }

    @Override
    public int getValence(int k) {
        int v = 0;
        for (int b = 0; b < bondCount; b++) {
            if (bondAtom1[b] == k || bondAtom2[b] == k) {
                int t = bondTypes[b];
                v += (t >= 1 && t <= 3) ? t : 1;
            }
        }
        return v;
    }

    @Override
    public int getAtomMap(int k) {
        return atomMaps[k];
    }

    @Override
    public int getRgroupId(int k) {
        return 0;
    }

    @Override
    public int getParity(int atom) {
        return 0;
    }

    @Override
    public int getChirality(int atom) {
        return 0;
    }

    @Override
    public int getAtomStereo(int atom) {
        return 0;
    }

    @Override
    public int getNeighborCount(int k) {
        int n = 0;
        for (int b = 0; b < bondCount; b++) {
            if (bondAtom1[b] == k || bondAtom2[b] == k) {
                n++;
            }
        }
        return n;
    }

    @Override
    public int getNeighbor(int k, int i) {
        for (int b = 0; b < bondCount; b++) {
            if (bondAtom1[b] == k || bondAtom2[b] == k) {
                if (i-- == 0) {
                    return bondAtom1[b] == k ? bondAtom2[b] : bondAtom1[b];
                }
            }
        }
        throw new IndexOutOfBoundsException("atom " + k + " has no neighbor " + i);
    }

    @Override
    public boolean areNeighbors(int k, int l) {
        return getBondIndex(k, l) >= 0;
    }

    @Override
    public int getAtom1(int i) {
        return bondAtom1[i];
    }

    @Override
    public int getAtom2(int i) {
        return bondAtom2[i];
    }

    @Override
    public Gearch gearch() {
        if (gearch == null) {
            gearch = new SmoleculeGearch(this);
        }
        return gearch;
    }

    @Override
    public int getBondIndex(int k, int l) {
        for (int b = 0; b < bondCount; b++) {
            if ((bondAtom1[b] == k && bondAtom2[b] == l) || (bondAtom1[b] == l && bondAtom2[b] == k)) {
                return b;
            }
        }
        return -1;
    }

    @Override
    public int getBondType(int i) {
        return bondTypes[i];
    }

    @Override
    public int getBondType(int k, int l) {
        int i = getBondIndex(k, l);
        if (i < 0) {
            throw new IllegalArgumentException("no " + k + "-" + l + " bond exists");
        }
        return bondTypes[i];
    }

    @Override
    public int getBondFlags(int i) {
        return bondTypes[i];
    }
}
