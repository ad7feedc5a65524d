package beldetia.core.calculations;

import beldetia.struc.Smolecule;

import java.util.Arrays;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;

/**
 * This class contains lazy computed informations about the Smallest Set of Smallest Ring of the attached Molecule.
 */
public final class SSSR implements Cloneable {

    // SSSR rings as atom indices
    private int[][] sssrAtoms;
    // Only non-SSSR rings of the CSSR (number of CSSR - SSSR)
    private int[][] cssrExtraAtoms;
    // SSSR rings in long[] bit map
    private long[][] sssrRings;
    // Only non-SSSR rings of the CSSR in long[] bit map (number of CSSR - SSSR)
    private long[][] cssrExtraRings;
    // Bit set which contains true if the bond is in SSSR
    private BitSet bondBitSet;
    // SSSR ring as bond bit set
    private BitSet[] sssrBondsAsBitSet;
    // The smallest ring size for atoms with index from this array
    private int[] smallestRingSizeForAtoms = null;
    // SSSR ring indices for each atom
    private int[][] sssrForAtoms = null;
    // Reference back to the molecule
    private Smolecule molecule;

    /**
     * Default constructor
     *
     * @deprecated
     */
    @Deprecated
    public SSSR() {
    }

    /**
     * Creates the SSSR for the given molecule.
     * @param molecule molecule
     */
    public SSSR(Smolecule molecule) {
        this.molecule = molecule;
    }

    /**
     * Returns the SSSR rings as atom indices.
     * @return indices of the atom of each rings
     */
    public int[][] getSSSR() {
        // The atom lists are computed on first use and the cached array is returned, so callers
        // share it with this object.
        setSSSRRingAtoms();
        return sssrAtoms;
    }

    /**
     * Returns the CSSR rings as atom indices.
     * @return indices of the atom of each rings
     */
    public int[][] getCSSR() {
        setSSSRRingAtoms();
        setCSSRRingAtoms();
        // SSSR rings come first, so CSSR index i refers to the same ring as SSSR index i for every
        // i below the SSSR count.
        return concat(sssrAtoms, cssrExtraAtoms);
    }

    /**
     * Returns the bond indices that belong to SSSR rings.
     *
     * @return array containing bond indeces
     */
    public int[][] getSSSRBonds() {
        setSSSRBondsAsBitSet();

        return convertToIntArray(sssrBondsAsBitSet);
    }

    /**
     * Each row lists the set bits in ascending order, so a row holds the bond indices of one ring
     * from lowest to highest.
     */
    private int[][] convertToIntArray(final BitSet[] bitSets) {
        final int[][] intArray = new int[bitSets.length][];
        int rCount = 0;
        for (BitSet set : bitSets) {
            intArray[rCount] = new int[set.cardinality()];
            int bCount = 0;
            for (int i = set.nextSetBit(0); i >= 0; i = set.nextSetBit(i + 1)) {
                intArray[rCount][bCount++] = i;
            }
            rCount++;
        }
        return intArray;
    }


    /**
     * Returns the bond bit map representation of the SSSR rings
     * @return indices of the bonds of each rings
     */
    public BitSet[] getSSSRBondsAsBitSet() {
        setSSSRBondsAsBitSet();
        return sssrBondsAsBitSet;
    }

    private void setSSSRBondsAsBitSet() {
        if (sssrBondsAsBitSet == null) {
            setSSSRRings();

            // The array is built in a local and published only once complete, so the field never
            // holds a partly filled array.
            BitSet[] sssrBondsAsBitSet = new BitSet[sssrRings.length];

            for (int r = 0; r < sssrRings.length; r++) {
                // Bonds are tested one by one up to the bond count, so bits beyond the current
                // bond count are never carried over.
                sssrBondsAsBitSet[r] = new BitSet(molecule.getBondCount());
                for (int i = 0; i < molecule.getBondCount(); i++) {
                    if (SSSRCalculator.get(i, sssrRings[r])) sssrBondsAsBitSet[r].set(i);
                }
            }

            this.sssrBondsAsBitSet = sssrBondsAsBitSet;

        }
    }

    /**
     * Copy constructor.
     * @param mol clone molecule
     * @param other original SSSR object
     */
    public SSSR(Smolecule mol, SSSR other) {
        this.molecule = mol;
        // Caches are copied only when the SSSR rings have been computed; every other cache is
        // derived from them, so otherwise all stay null and are rebuilt lazily for the new
        // molecule.
        if (other.sssrRings != null) {
            // Each cache gets its own deep copy, so later changes to either object's arrays or bit
            // sets do not show up in the other.
            this.sssrAtoms = copyMatrix(other.sssrAtoms);
            this.cssrExtraAtoms = copyMatrix(other.cssrExtraAtoms);
            this.sssrBondsAsBitSet = copyBitSetArray(other.sssrBondsAsBitSet);
            this.sssrRings = copyMatrix(other.sssrRings);
            this.cssrExtraRings = copyMatrix(other.cssrExtraRings);
            if (other.bondBitSet != null) {
                this.bondBitSet = new BitSet();
                this.bondBitSet.or(other.bondBitSet);
            }
            if (other.smallestRingSizeForAtoms != null) {
                this.smallestRingSizeForAtoms = Arrays.copyOf(other.smallestRingSizeForAtoms, other.smallestRingSizeForAtoms.length);
            }
            this.sssrForAtoms = copyMatrix(other.sssrForAtoms);
        }
    }

    private static BitSet[] copyBitSetArray(final BitSet[] from) {
        BitSet[] to = null;
        if (from != null) {
            to = new BitSet[from.length];
            for (int i = 0; i < from.length; i++) {
                to[i] = (BitSet) from[i].clone();
            }
        }
        return to;
    }

    private static int[][] copyMatrix(final int[][] from) {
        int[][] to = null;
        if (from != null) {
            to = new int[from.length][];
            for (int i = 0; i < from.length; i++) {
                to[i] = new int[from[i].length];
                System.arraycopy(from[i], 0, to[i], 0, from[i].length);
            }
        }
        return to;
    }

    private static long[][] copyMatrix(final long[][] from) {
        long[][] to = null;
        if (from != null) {
            to = new long[from.length][];
            for (int i = 0; i < from.length; i++) {
                to[i] = new long[from[i].length];
                System.arraycopy(from[i], 0, to[i], 0, from[i].length);
            }
        }
        return to;
    }

    /**
     * Adds SSSR properties to a list which can be used with restore to create a
     * clone of the SSSR  object.
     *
     * @param list
     *            List for calculated properties.
     */
    public void saveCache(List<Object> list) {
        // The order of these entries is the contract with restoreCache, which reads them back in
        // the same order; adding, removing or reordering a field must change both methods
        // together. Null entries are kept so the positions stay aligned.
        list.add(sssrAtoms);
        list.add(cssrExtraAtoms);
        list.add(sssrBondsAsBitSet);
        list.add(sssrRings);
        list.add(cssrExtraRings);
        list.add(bondBitSet);
        list.add(smallestRingSizeForAtoms);
        list.add(sssrForAtoms);
    }

    /**
     * Restore SSSR properties to create a clone of the SSSR  object.
     *
     * @param iterator
     *            Iterator for SSSR  properties in the cloned object.
     */
    public void restoreCache(Iterator<Object> iterator) {
        // Values are cast in the order saveCache wrote them; a mismatch fails with a
        // ClassCastException or leaves fields swapped.
        sssrAtoms = (int[][]) iterator.next();
        cssrExtraAtoms = (int[][]) iterator.next();
        sssrBondsAsBitSet = (BitSet[]) iterator.next();
        sssrRings = (long[][]) iterator.next();
        cssrExtraRings = (long[][]) iterator.next();
        bondBitSet = (BitSet) iterator.next();
        smallestRingSizeForAtoms = (int[]) iterator.next();
        sssrForAtoms = (int[][]) iterator.next();
    }

    // Computes the atom indices of the non-SSSR rings of the CSSR if not yet done
    private void setCSSRRingAtoms() {
        if (cssrExtraAtoms == null) {
            setCSSRRings();
            cssrExtraAtoms = SSSRCalculator.fillRingAtoms(molecule, cssrExtraRings);
        }
    }

    /**
     * The rings are computed first because the atom lists are derived from them.
     */
    private void setSSSRRingAtoms() {
        setSSSRRings();
        if (sssrAtoms == null) {
            sssrAtoms = SSSRCalculator.fillRingAtoms(molecule, sssrRings);
        }
    }

    /**
     * Only the outer arrays are copied; the returned rows are the same arrays as the inputs, so
     * changing one changes the cached data.
     */
    private static int[][] concat(final int[][]... arrays) {
        int length = 0;
        for (final int[][] array : arrays) {
            length += array.length;
        }
        final int[][] concatenated = new int[length][];
        int currentPos = 0;
        for (final int[][] array : arrays) {
            System.arraycopy(array, 0, concatenated, currentPos, array.length);
            currentPos += array.length;
        }
        return concatenated;
    }

    /**
     * Returns the SSSR count.
     *
     * @return SSSR count
     */
    public final int getSSSRCount() {
        setSSSRRings();
        return this.sssrRings.length;
    }

    /**
     * Returns the CSSR count.
     *
     * @return CSSR count
     */
    public final int getCSSRCount() {
        setCSSRRings();
        // setCSSRRings also fills sssrRings, so both arrays are non-null here.
        return this.sssrRings.length + this.cssrExtraRings.length;
    }

    /**
     * Returns the bond indices that belong to SSSR rings.
     *
     * @deprecated
     *
     * @return bond mapping in long array
     */
    @Deprecated
    public final long[] getBondSet() {
        setSSSRRings();
        return getUnionOfRings();
    }

    private long[] getUnionOfRings() {
        // One long holds 64 bond bits, so the word count is bondCount / 64 + 1; for example 130
        // bonds give 3 words. A count that is an exact multiple of 64 gets one spare word that
        // stays zero.
        long[] ringBonds = new long[molecule.getBondCount() / 64 + 1];

        int rbl = ringBonds.length;
        for (long[] sssrRing : sssrRings) {
            // Only the first rbl words of each ring map are merged, so ring maps are expected to
            // be at least that long.
            for (int i = 0; i < rbl; i++) {
                ringBonds[i] |= sssrRing[i];
            }
        }

        return ringBonds;
    }

    /**
     * Returns the bond indices that belong to SSSR rings.
     *
     * @return bond mapping in bitset
     */
    public final BitSet getBondBitSet() {
        setBondBitSet();
        return this.bondBitSet;
    }

    private void setBondBitSet() {
        if (bondBitSet == null) {
            BitSet bondBitSet = new BitSet(molecule.getBondCount());
            // When the per-ring bit sets already exist they are merged directly, which avoids
            // walking every bond through the long[] union.
            if (sssrBondsAsBitSet != null) {
                for (final BitSet ring : sssrBondsAsBitSet) {
                    bondBitSet.or(ring);
                }
            } else {
                setSSSRRings();
                long[] union = getUnionOfRings();
                for (int i = 0; i < molecule.getBondCount(); i++) {
                    if (SSSRCalculator.get(i, union)) {
                        bondBitSet.set(i);
                    }
                }
            }
            this.bondBitSet = bondBitSet;
        }
    }

    private void setSSSRRings() {
        if (sssrRings == null) {
            sssrRings = SSSRCalculator.getSSSRRings(molecule);
        }
    }

    private void setCSSRRings() {
        // The extra rings are computed only when there are at least two SSSR rings; with zero or
        // one ring the CSSR equals the SSSR, so an empty array is stored to mark the work as done.
        if (cssrExtraRings == null) {
            setSSSRRings();
            cssrExtraRings = (sssrRings.length > 1) ? SSSRCalculator.generateCSSRfromSSSR(molecule, sssrRings) : new long[0][0];
        }
    }

    /**
     * Returns the indices of the SSSR rings for each atom. The length of the returned array is equal
     * to the number of atoms in the molecule. The element of the array is an array of rings to
     * which the atom belongs to. If the atom does not belongs to any ring, the array is empty.
     * The returned array should be treated as READONLY, because it's a pointer to internal data of this object.
     *
     * @return mapping of SSSRs to atoms
     */
    public int[][] getSSSRForAtoms() {
        setSSSRForAtoms();
        return sssrForAtoms;
    }

    /**
     * Two passes: first count the rings per atom to size each row exactly, then reset the counters
     * and reuse them as write positions. Ring indices come out in ascending order within each row.
     */
    private void setSSSRForAtoms() {
        if (sssrForAtoms == null) {
            setSSSRRingAtoms();
            int sssrl = sssrAtoms.length;
            int nc = molecule.getAtomCount();
            sssrForAtoms = new int[nc][];

            int rl[] = new int[nc];
            // counts
            for (int i = 0; i < sssrl; i++) {
                int r[] = sssrAtoms[i];
                int ringl = r.length;
                for (int j = 0; j < ringl; j++) {
                    int idx = r[j];
                    rl[idx]++;
                }
            }
            // create arrays
            for (int i = 0; i < nc; i++) {
                sssrForAtoms[i] = new int[rl[i]];
                // The counter is reset so the fill pass can use it as the next free slot for this
                // atom.
                rl[i] = 0;
            }
            // fill arrays
            for (int i = 0; i < sssrl; i++) {
                int r[] = sssrAtoms[i];
                int ringl = r.length;
                for (int j = 0; j < ringl; j++) {
                    int idx = r[j];
                    sssrForAtoms[idx][rl[idx]] = i;
                    rl[idx]++;
                }
            }
        }
    }

    /**
     * Returns CSSR indices for each atom.
     *
     * @return mapping of CSSRs to atoms
     */
    public int[][] getCSSRForAtoms() {
        // The result is rebuilt on every call rather than cached, so callers get a fresh array
        // each time.
        int[][] cssr = getCSSR();
        int cssrLength = cssr.length;
        int atomCount = molecule.getAtomCount();
        int[][] cssrForAtoms = new int[atomCount][];

        int[] ringCountOfAtoms = new int[atomCount];
        for (int r = 0; r < cssrLength; r++) {
            int[] ring = cssr[r];
            int ringLength = ring.length;
            for (int a = 0; a < ringLength; a++) {
                int atomIndex = ring[a];
                ringCountOfAtoms[atomIndex]++;
            }
        }
        for (int i = 0; i < atomCount; i++) {
            cssrForAtoms[i] = new int[ringCountOfAtoms[i]];
        }

        int[] cssrForAtomsIndexes = new int[atomCount];
        for (int r=0; r < cssrLength; r++) {
            int[] ring = cssr[r];
            int ringLength = ring.length;
            for (int a = 0; a < ringLength; a++) {
                int atomIndex = ring[a];
                cssrForAtoms[atomIndex][cssrForAtomsIndexes[atomIndex]] = r;
                cssrForAtomsIndexes[atomIndex]++;
            }
        }

        return cssrForAtoms;
    }

    /**
     * Returns the smallest ring size for each atoms.
     * The size of array is the number of atom in the molecule.
     * Elements equal to zero mean atom is not in any rings.
     *
     * @return size of smallest ring for atom i
     */
    public int[] getSmallestRingSizeForAtoms() {
        setSmallestRingSizeForAtoms();
        return smallestRingSizeForAtoms;
    }

    private void setSmallestRingSizeForAtoms() {
        if (smallestRingSizeForAtoms == null) {
            setSSSRRingAtoms();
            int smallestRingSizeForAtoms[] = new int[molecule.getAtomCount()];
            int sssrl = sssrAtoms.length;
            for (int i = 0; i < sssrl; i++) {
                int r[] = sssrAtoms[i];
                int rl = r.length;
                for (int j = 0; j < rl; j++) {
                    int idx = r[j];
                    // Zero means no ring seen yet, so the first ring always sets the size, and
                    // later rings only lower it. For example, an atom in rings of 6 and 5 atoms
                    // ends with 5.
                    smallestRingSizeForAtoms[idx] = (smallestRingSizeForAtoms[idx] == 0 || smallestRingSizeForAtoms[idx] > rl) ? rl : smallestRingSizeForAtoms[idx];
                }
            }
            this.smallestRingSizeForAtoms = smallestRingSizeForAtoms;
        }
    }
}
