/*
 * Answers ring questions about the molecule returned by cloneMoleculeWithDocument, computing the
 * aromatic and non-aromatic ring lists once, on first use, and caching them. getAromaticRings
 * sorts aromatic rings by size, and the forward and backward scans in findSmallestAraRing and
 * getLargestAraRingIndex rely on that order; the aromatic flags and counts come from the same
 * list. The non-aromatic list backs isInRing and the smallest and largest ring lookups. getAraRing
 * and getAliphaticRing read the caches directly, so the matching list method must have run first.
 */
package beldetia.calculations;

import beldetia.common.util.ArrayTools;
import beldetia.license.HasSpecialLicenseRule;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

/**
 * Aromatic ring test for atoms.
 */

@HasSpecialLicenseRule()
public class RingAnalyzer {

    private final Molecule molecule;
    private boolean[] isArom;
    /**
     * The value -1 means not yet computed; getAromaticAtomCount uses it to decide whether
     * setIsArom must run.
     */
    private int arCount = -1;
    private int[][] nonAring;
    private boolean[] isInRing;
    private int[][] aAtoms;
    private final int aromatizationType;
    /**
     * Set only by getSmallestRingIndex and read by getMultiRingCount, so it reflects the last call
     * to that method and is 0 before any call.
     */
    private int multiRing;

    public RingAnalyzer(Molecule molecule, int aromatizationType) {
        this.molecule = molecule.cloneMoleculeWithDocument();
        this.aromatizationType = aromatizationType;
    }

    private void setIsArom() {
        isArom = new boolean[this.molecule.getAtomCount()];
        int[][] aatoms = getAromaticRings();
        // Each atom is counted once even when fused rings share it: two six-membered rings sharing
        // two atoms give 10, not 12.
        arCount = 0;
        for (int i = 0; i < aatoms.length; i++) {
            for (int j = 0; j < aatoms[i].length; j++) {
                if (!isArom[aatoms[i][j]]) {
                    arCount++;
                }
                isArom[aatoms[i][j]] = true;
            }
        }
    }

    public boolean isAra(int atomIndex) {
        if (atomIndex < 0 || atomIndex >= molecule.getAtomCount()) {
            // An out-of-range index returns false without throwing and without starting the ring
            // computation.
            return false;
        }
        if (isArom == null) {
            setIsArom();
        }
        return isArom[atomIndex];
    }

    public int getAromaticAtomCount() {
        if (arCount == -1) {
            setIsArom();
        }
        return arCount;
    }

    public int[][] getNonAromaticRings() {
        if (nonAring == null) {
            // An aromatizationType of -1 selects mode 1 and any other value selects mode 2;
            // getAromaticRings uses the same mapping, so both caches come from one mode.
            int at = aromatizationType == -1 ? 1 : 2;
            // Element [1] of the result is cached here, while getAromaticRings takes element [0]
            // from a call whose second argument is true instead of false.
            nonAring = molecule.getAromaticAndAliphaticRings(at, false, false, 18, 1000)[1];
        }
        return nonAring;
    }

    public boolean[] isInRing() {
        if (isInRing == null) {
            isInRing = new boolean[molecule.getAtomCount()];
            getNonAromaticRings();
            for (int i = 0; i < nonAring.length; i++) {
                for (int j = 0; j < nonAring[i].length; j++) {
                    isInRing[nonAring[i][j]] = true;
                }
            }
        }
        // The cached array itself is returned, so writes by a caller change what later calls
        // return.
        return isInRing;
    }

    public int[] getAraRing(int rIndex) {
        // Nothing is computed here: aAtoms stays null until getAromaticRings has run, and an index
        // outside the list throws.
        return aAtoms[rIndex];
    }

    public int[] getAliphaticRing(int rIndex) {
        return nonAring[rIndex];
    }

    public int getLargestRingIndex(int atomIndex) {
        int size = 0, rInd = -1;
        for (int i = 0; i < getNonAromaticRings().length; i++) {
            for (int j = 0; j < nonAring[i].length; j++) {
                int ra = nonAring[i][j];
                if (ra == atomIndex) {
                    // The strict comparison keeps the first of several equally large rings; -1
                    // means the atom lies in no listed ring.
                    if (nonAring[i].length > size) {
                        size = nonAring[i].length;
                        rInd = i;
                    }
                }
            }
        }
        return rInd;
    }

    public int getSmallestRingIndex(int atomIndex) {
        int size = 1000, rInd = -1;
        multiRing = 0;
        for (int i = 0; i < getNonAromaticRings().length; i++) {
            for (int j = 0; j < nonAring[i].length; j++) {
                int ra = nonAring[i][j];
                if (ra == atomIndex) {
                    if (nonAring[i].length < size) {
                        size = nonAring[i].length;
                        rInd = i;
                        // This counts how often a smaller ring replaced the current best, not how
                        // many rings hold the atom: ring sizes 6 then 5 give 2, while 5 then 6
                        // give 1.
                        multiRing++;
                    }
                }
            }
        }
        return rInd;
    }

    public int getSmallestExclusiveRingIndex(int atomIndex, int index) {
        int size = 1000, rInd = -1;
        for (int i = 0; i < getNonAromaticRings().length; i++) {
            for (int j = 0; j < nonAring[i].length; j++) {
                int ra = nonAring[i][j];
                if (ra == atomIndex) {
                    // Skipping ring index lets a caller find the smallest other ring through the
                    // same atom, such as the second ring at a fusion atom.
                    if (i != index) {
                        if (nonAring[i].length < size) {
                            size = nonAring[i].length;
                            rInd = i;
                        }
                    }
                }
            }
        }
        return rInd;
    }

    public int getMultiRingCount() {
        return multiRing;
    }

    public int findSmallestAraRing(int atom) {
        for (int i = 0; i < getAromaticRings().length; i++) {
            for (int j = 0; j < aAtoms[i].length; j++) {
                if (aAtoms[i][j] == atom) {
                    // Because aAtoms is sorted by ascending size, the first ring found is the
                    // smallest one containing the atom.
                    return i;
                }
            }
        }
        return -1;
    }

    public int getLargestAraRingIndex(int atom) {
        // Scanning from the end returns the largest ring; among rings of equal size the later one
        // wins.
        for (int i = getAromaticRings().length - 1; i >= 0; i--) {
            for (int j = 0; j < aAtoms[i].length; j++) {
                if (aAtoms[i][j] == atom) {
                    return i;
                }
            }
        }
        return -1;
    }

    public int[][] getAromaticRings() {
        if (aAtoms == null) {
            int s = 18;
            int at = aromatizationType == -1 ? 1 : 2;
            if (at == 2) {
                s = 36;
            }
            int[][] aring = molecule.getAromaticAndAliphaticRings(at, true, false, 18, 1000)[0];
            int aRingNumber = aring.length;
            aAtoms = new int[aRingNumber][];
            // aromatic rings grouped by size, smallest first
            List<int[]>[] rings = ArrayTools.createArrayOfLists(molecule.getAtomCount() + 1);
            // There are atomCount + 1 slots, so every possible ring length is a valid bucket
            // index.
            for (int i = 0; i < aring.length; i++) {
                int ringLen = aring[i].length;
                if (rings[ringLen] == null) {
                    rings[ringLen] = new ArrayList<int[]>();
                }
                rings[ringLen].add(aring[i]);
            }
            int index = 0;
            for (int i = 0; i < rings.length; i++) {
                if (rings[i] != null) {
                    // Taking rings from the front keeps the search order among rings of equal
                    // length; lengths 6, 5, 6 come out as 5, 6, 6 with the two six-rings in their
                    // first order.
                    while (!rings[i].isEmpty()) {
                        aAtoms[index++] = rings[i].remove(0);
                    }
                }
            }

        }
        return aAtoms;
    }
}
