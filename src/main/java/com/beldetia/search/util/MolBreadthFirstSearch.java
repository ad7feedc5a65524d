package com.beldetia.search.util;

import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Optional;

/**
 * Breadth first search over the atoms of a molecule graph. Excluded atoms are never entered, so
 * the search does not go through them. The distances of reached atoms are the bond counts along
 * the shortest paths from the start atom.
 */
public final class MolBreadthFirstSearch {
    private final MoleculeGraph mol;
    private final boolean[] excluded;
    private final int[] distance;

    public MolBreadthFirstSearch(MoleculeGraph mol) {
        this.mol = mol;
        this.excluded = new boolean[mol.getAtomCount()];
        this.distance = new int[mol.getAtomCount()];
        Arrays.fill(distance, -1);
    }

    /**
     * Excludes an atom from the search; it is not reached and no path leads through it.
     *
     * @param atom the atom to exclude
     */
    public void exclude(MolAtom atom) {
        excluded[mol.indexOf(atom)] = true;
    }

    /**
     * Runs the search from the given atom and reaches every atom connected to it.
     *
     * @param start the start atom
     */
    public void run(MolAtom start) {
        run(start, null);
    }

    /**
     * Runs the search from the start atom until the goal atom is reached.
     *
     * @param start the start atom
     * @param goal the atom to stop at, or null to reach every connected atom
     * @return true if the goal was reached
     */
    public boolean run(MolAtom start, MolAtom goal) {
        Arrays.fill(distance, -1);
        int s = mol.indexOf(start);
        if (excluded[s]) {
            return false;
        }
        ArrayDeque<MolAtom> queue = new ArrayDeque<>();
        distance[s] = 0;
        queue.add(start);
        while (!queue.isEmpty()) {
            MolAtom atom = queue.poll();
            if (atom == goal) {
                return true;
            }
            int d = distance[mol.indexOf(atom)];
            for (int i = 0; i < atom.getBondCount(); i++) {
                MolAtom ligand = atom.getLigand(i);
                int l = mol.indexOf(ligand);
                if (l >= 0 && !excluded[l] && distance[l] < 0) {
                    distance[l] = d + 1;
                    queue.add(ligand);
                }
            }
        }
        return false;
    }

    /**
     * @param atom an atom of the molecule
     * @return true if the last run reached the atom
     */
    public boolean isReached(MolAtom atom) {
        int i = mol.indexOf(atom);
        return i >= 0 && distance[i] >= 0;
    }

    /**
     * @param atom an atom of the molecule
     * @return the distance of the atom from the start atom, or empty if it was not reached
     */
    public Optional<Integer> getDistance(MolAtom atom) {
        return isReached(atom) ? Optional.of(distance[mol.indexOf(atom)]) : Optional.empty();
    }
}
