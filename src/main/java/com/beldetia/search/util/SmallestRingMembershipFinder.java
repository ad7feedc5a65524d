package com.beldetia.search.util;

import beldetia.common.util.ArrayTools;
import beldetia.core.calculations.BondClassifier;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
 * Smallest Ring Membership Finder
 */
public final class SmallestRingMembershipFinder
{
    private final int[] smallestRing;
    private final int max;
    private final boolean[] select;

    /**
     * Constructor.
     * Checks every ring bond. Considers all rings.
     * @param mol A beldetia.struc.MolGraph.
     */
    public SmallestRingMembershipFinder(Molecule mol) {
        this(mol, mol.getAtomCount());
    }

    /**
     * Constructor.
     * Checks every ring bonds. Considers rings up to given limit.
     * @param mol A beldetia.struc.MolGraph.
     * @param max Maximum number of bonds to form a ring.
     */
    public SmallestRingMembershipFinder(Molecule mol, int max) {
        this(mol, max, ArrayTools.createArray(mol.getBondCount(), true));
    }

    /**
     * Constructor.
     * Checks every ring bond in selection array. Considers rings up to given limit.
     * @param selection A selection of bonds for which to search smallest rings.
     * @param max Maximum number of bonds to form a ring.
     */
    public SmallestRingMembershipFinder(Molecule mol, int max, boolean[] selection) {
        this.max = max;
        this.select = selection;
        if (this.select.length != mol.getBondCount()) {
            throw new IllegalArgumentException("Given selection array should contain one boolean flag for each bond.");
        }

        int na = mol.getAtomCount();
        int nb = mol.getBondCount();
        smallestRing = new int[nb];
        // A max below 3 leaves every entry 0, so no bond reports as a ring bond.
        if (max < 3) return;

        BondClassifier classifier = new BondClassifier(mol);

        // Scratch arrays are shared across bonds; dist must be all zero before each search, which
        // the cleanup loop restores.
        int[] queue = new int[na];
        int[] ancestor = new int[na];
        int[] dist = new int[na];
        for (int sb = 0; sb < nb; sb++) {
            if (!this.select[sb]) continue;

            MolBond bond = mol.getBond(sb);
            int sa1 = mol.indexOf(bond.getAtom1());
            int sa2 = mol.indexOf(bond.getAtom2());
            if (!classifier.isRingBond(sa1, sa2)) continue;

            // The search grows from both ends of the bond, so each side needs at most half the
            // ring; this bound tightens once a ring is found.
            int lmax = max / 2; // Stop searching when ring size is surely bigger.
            int qfront = 0;
            int qback = 0;
            // Both bond atoms start at distance 1 and are their own ancestors, so a meeting
            // between the two fronts closes a ring through the bond.
            dist[sa1] = 1;
            dist[sa2] = 1;
            ancestor[sa1] = sa1;
            ancestor[sa2] = sa2;
            queue[qback++] = sa1;
            queue[qback++] = sa2;
            while (qfront < qback) {
                int t = queue[qfront++];
                MolAtom tAtom = mol.getAtom(t);
                // Atoms are dequeued in distance order, so once one is past the bound no later
                // atom can close a smaller ring.
                if (dist[t] > lmax) break;
                for (int i = 0; i < tAtom.getBondCount(); i++) {
                    // Unselected bonds are not walked, so rings found use only selected bonds.
                    if (!this.select[mol.indexOf(tAtom.getBond(i))]) continue;
                    int t2 = mol.indexOf(tAtom.getLigand(i));
                    if (dist[t2] == 0) { //new atom
                        queue[qback++] = t2;
                        ancestor[t2] = ancestor[t];
                        dist[t2] = dist[t] + 1;
                        continue;
                    }
                    // Skips reaching a start atom, meetings within one front, and the second
                    // sighting of an edge already seen from the farther end.
                    if (dist[t2] == 1 || dist[t] > dist[t2] || ancestor[t] == ancestor[t2]) continue; // Common two-membered ring
                    // Distances count atoms from each end, so their sum is the bond count of the
                    // ring; for example 2 + 2 gives a four-membered ring.
                    int ringSize = dist[t] + dist[t2];
                    if (ringSize > max) continue;
                    if (smallestRing[sb] == 0 || smallestRing[sb] > ringSize) {
                        smallestRing[sb] = ringSize;
                        // A smaller ring was found, so searching no deeper than this level can
                        // still improve it.
                        lmax = dist[t];
                    }
                }
            }
            //cleanup
            while (qback > 0) dist[queue[--qback]] = 0;
        }
    }

    /**
     * 
     * @param index of the bond, 0-based
     * @return false if bond by given index is not in the selection
     */
    public boolean isInSelection(int index) {
        if (index < 0 || index >= this.smallestRing.length) throw new IllegalArgumentException("Invalid bond index.");
        return this.select[index];
    }

    /**
     * 
     * @param index of the bond, 0-based
     * @return true iff bond by given index is chemical ring bond and smallest ring containing the bond has size no bigger than max specified in constructor
     * @throws IllegalArgumentException if bond by given index is not in the selection
     */
    public boolean isRingBond(int index) {
        if (index < 0 || index >= this.smallestRing.length) throw new IllegalArgumentException("Invalid bond index.");
        // Unselected bonds were never searched, so their stored 0 would not mean the bond is
        // acyclic.
        if (!this.select[index]) throw new IllegalArgumentException("Index is not part of the selection.");
        return this.smallestRing[index] != 0;
    }

    /**
     * 
     * @param index of the bond, 0-based
     * @return size of smallest ring containing the bond
     * @throws IllegalArgumentException if {@link #isRingBond(int)} returns false
     */
    public int smallestRingContainingBond(int index) {
        // Also throws for unselected or out-of-range indexes through isRingBond.
        if (!this.isRingBond(index)) throw new IllegalArgumentException("Bond " + index + " is not a member of any ring of size at most " + max + ".");
        return this.smallestRing[index];
    }

    /**
     * 
     * @return  max number of bonds in a ring that will be checking
     */
    public int maxConsideredRingSize() {
        return this.max;
    }
}
