/*
 * Computes per-atom hash codes and bond counts for circular neighborhoods of growing radius around
 * each atom. calculateNeighborhoodHashCodes builds one row of hashes per atom, radius by radius,
 * from the atom's own hash and its neighbors' hashes at the previous radius.
 * calculateExtendedAtomHashCodes folds each row into a single int. calculateNeighborhoodBondCounts
 * follows the same layering with bond sets instead of hashes. Atom and bond indexes come from
 * mol.indexOf, so the input arrays must follow the molecule's atom and bond order.
 */
package com.beldetia.search.util;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.Arrays;
import java.util.BitSet;

/**
 * Calculates hash codes for circular substructures used by ECFP fingerprints.
 */
public final class EcfpHashCalculator {
    public static int[] calculateExtendedAtomHashCodes(Molecule mol, int[] atomHashCodes, int[] bondHashCodes,
            int maxRadius) {
        // Each row holds radii 0 to maxRadius; Arrays.hashCode makes the result depend on every
        // entry and on its position.
        int[][] neighborhoodHashCodes = calculateNeighborhoodHashCodes(mol, atomHashCodes, bondHashCodes, maxRadius);
        int[] extendedAtomHashCodes = new int[neighborhoodHashCodes.length];
        for (int i = 0; i < neighborhoodHashCodes.length; i++) {
            extendedAtomHashCodes[i] = Arrays.hashCode(neighborhoodHashCodes[i]);
        }
        return extendedAtomHashCodes;
    }

    public static int[][] calculateNeighborhoodHashCodes(Molecule mol,
                                                         int[] atomHashCodes,
                                                         int[] bondHashCodes,
                                                         int maxRadius) {
        if (atomHashCodes == null || atomHashCodes.length != mol.getAtomCount())
            throw new IllegalArgumentException("Illegal atom hash code array.");
        if (bondHashCodes == null || bondHashCodes.length != mol.getBondCount())
            throw new IllegalArgumentException("Illegal bond hash code array.");
        // A radius of 0 is allowed and yields rows that hold only the given atom hash.
        if (maxRadius < 0 || maxRadius > mol.getAtomCount())
            throw new IllegalArgumentException("Maximum radius must be between 0 and the atom count.");

        final int aCount = mol.getAtomCount();
        final int[][] hashCodes = new int[aCount][maxRadius + 1];

        for (int i = 0; i < aCount; i++) {
            hashCodes[i][0] = atomHashCodes[i];
        }

        // Radius 0 is the atom itself.
        // Radius k shows the hash code of the neighborhood up to k bonds from the central atom.
        final int k1 = 571; // Prime number
        // Each radius reads only values from radius - 1, so every atom must be finished at one
        // radius before the next radius starts, which the outer loop ensures.
        for (int radius = 1; radius <= maxRadius; radius++) {
            for (int i = 0; i < aCount; i++) {
                MolAtom atom = mol.getAtom(i);
                final int bondCount = atom.getBondCount();
                // Multiplication binds tighter than ^, so this is (bondCount * 571) ^ radius; for
                // example, 2 bonds at radius 1 give 1142 ^ 1 = 1143, which the next line
                // multiplies by 571 to get 652653 before XOR with the atom's previous hash.
                int h = bondCount * k1 ^ radius;
                h = h * k1 ^ hashCodes[i][radius - 1];
                for (int j = 0; j < bondCount; j++) {
                    // getLigand(j) and getBond(j) are taken together as the neighbor and the bond
                    // that leads to it.
                    int neighborHash = hashCodes[mol.indexOf(atom.getLigand(j))][radius - 1];
                    int bondHash = bondHashCodes[mol.indexOf(atom.getBond(j))];
                    // Neighbor terms are added, so the sum does not depend on bond order; int
                    // overflow wraps around.
                    h += neighborHash ^ (bondHash * k1);
                }
                hashCodes[i][radius] = h;
            }
        }

        return hashCodes;
    }

    public static int[][] calculateNeighborhoodBondCounts(Molecule mol, int maxRadius) {
        if (maxRadius < 0 || maxRadius > mol.getAtomCount()) {
            throw new IllegalArgumentException("Maximum radius must be between 0 and the atom count.");
        }

        final int aCount = mol.getAtomCount();
        final int[][] bondCounts = new int[aCount][maxRadius + 1];

        // Radius 0 is the atom itself
        for (int i = 0; i < aCount; i++) {
            bondCounts[i][0] = 0;
        }

        // BitSet lists the bonds in the given neighborhood (incident or within the
        // ligand neighborhood).
        BitSet[] currBonds = newBitSetArray(aCount);
        for (int radius = 1; radius <= maxRadius; radius++) {
            BitSet[] prevBonds = currBonds; // radius - 1 atomic bond neighborhoods
            currBonds = newBitSetArray(aCount); // radius atomic bond neighborhoods

            for (int i = 0; i < aCount; i++) {
                MolAtom atom = mol.getAtom(i);
                BitSet bonds = currBonds[i];

                // Incident bonds of the ligands
                for (int j = 0; j != atom.getBondCount(); j++) {
                    int bondIndex = mol.indexOf(atom.getBond(j));
                    int ligandIndex = mol.indexOf(atom.getLigand(j));
                    // The set for radius r is the atom's own bonds plus each neighbor's set at r -
                    // 1, and a bond reached twice counts once. In a chain A-B-C at radius 1, A
                    // counts 1 bond and B counts 2; at radius 2, A takes its own bond plus B's two
                    // and counts 2.
                    bonds.set(bondIndex);
                    // Incident bonds of the ligand's ligand
                    bonds.or(prevBonds[ligandIndex]);
                }
                bondCounts[i][radius] = bonds.cardinality();
            }
        }

        return bondCounts;
    }

    private static BitSet[] newBitSetArray(int count) {
        BitSet[] result = new BitSet[count];
        for (int i = 0; i < result.length; i++) {
            result[i] = new BitSet();
        }
        return result;
    }
}
