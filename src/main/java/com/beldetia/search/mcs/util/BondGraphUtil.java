package com.beldetia.search.mcs.util;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Internal utility class for the bond graph (line graph) of a molecule, in which two bonds are
 * adjacent if they share an atom.
 */
public final class BondGraphUtil {
    private BondGraphUtil() {
    }

    /**
     * Returns the bond-to-bond distance matrix: 0 for a bond and itself, 1 for bonds sharing an
     * atom, and so on. Bonds farther apart than the given limit, or in different fragments, get
     * -1.
     *
     * @param mol the molecule
     * @param extremalDist the largest distance to compute
     * @return the distance matrix indexed by bond indexes
     */
    public static int[][] getDistanceMatrix(Molecule mol, int extremalDist) {
        int n = mol.getBondCount();
        int[][] dist = new int[n][n];
        int[][] neighbors = new int[n][];
        for (int i = 0; i < n; i++) {
            neighbors[i] = getNeighboringBonds(mol.getBond(i)).stream().mapToInt(mol::indexOf).toArray();
        }
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        for (int s = 0; s < n; s++) {
            int[] d = dist[s];
            Arrays.fill(d, -1);
            d[s] = 0;
            queue.add(s);
            while (!queue.isEmpty()) {
                int b = queue.poll();
                if (d[b] >= extremalDist) {
                    continue;
                }
                for (int c : neighbors[b]) {
                    if (d[c] < 0) {
                        d[c] = d[b] + 1;
                        queue.add(c);
                    }
                }
            }
        }
        return dist;
    }

    /**
     * Returns the bonds sharing an atom with the given bond, the bond itself excluded. The
     * returned list is a new one, which the caller may change.
     *
     * @param bond the bond
     * @return the neighboring bonds, those of the first atom first
     */
    public static List<MolBond> getNeighboringBonds(MolBond bond) {
        List<MolBond> result = new ArrayList<>();
        for (MolAtom atom : new MolAtom[] { bond.getAtom1(), bond.getAtom2() }) {
            for (MolBond b : atom.bonds()) {
                if (b != bond) {
                    result.add(b);
                }
            }
        }
        return result;
    }
}
