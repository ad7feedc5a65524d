package com.beldetia.search.util;

import beldetia.struc.MoleculeGraph;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Optional;

/**
 * Shortest paths between the atoms of a molecule graph, counted in bonds. All pairs are computed
 * on construction by a breadth first search from each atom.
 */
public final class ShortestPath {
    /**
     * dist[i][j] is the bond count of a shortest path from atom i to atom j, -1 if there is none.
     */
    private final int[][] dist;
    /**
     * prev[i][j] is the atom before atom j on a shortest path from atom i.
     */
    private final int[][] prev;

    public ShortestPath(MoleculeGraph mol) {
        int n = mol.getAtomCount();
        int[][] ctab = mol.getCtab();
        dist = new int[n][n];
        prev = new int[n][n];
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        for (int s = 0; s < n; s++) {
            int[] d = dist[s];
            Arrays.fill(d, -1);
            d[s] = 0;
            prev[s][s] = -1;
            queue.add(s);
            while (!queue.isEmpty()) {
                int a = queue.poll();
                for (int b : ctab[a]) {
                    if (d[b] < 0) {
                        d[b] = d[a] + 1;
                        prev[s][b] = a;
                        queue.add(b);
                    }
                }
            }
        }
    }

    /**
     * @return the distance matrix; an entry is -1 for atoms in different fragments
     */
    public int[][] getDistanceMatrix() {
        return dist;
    }

    /**
     * @param i index of the first atom
     * @param j index of the second atom
     * @return the number of bonds on a shortest path, or empty if the atoms are not connected
     */
    public Optional<Integer> getDistance(int i, int j) {
        return dist[i][j] < 0 ? Optional.empty() : Optional.of(dist[i][j]);
    }

    /**
     * @param i index of the first atom
     * @param j index of the second atom
     * @return the atom indexes of a shortest path from i to j, both included, or empty if the
     *         atoms are not connected
     */
    public Optional<int[]> getPath(int i, int j) {
        if (dist[i][j] < 0) {
            return Optional.empty();
        }
        int[] path = new int[dist[i][j] + 1];
        for (int k = path.length - 1, a = j; k >= 0; k--, a = prev[i][a]) {
            path[k] = a;
        }
        return Optional.of(path);
    }
}
