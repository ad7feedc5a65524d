package com.beldetia.noam.importers.thomson.vmn.internal.generator;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Molecule;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Bean-like class to collect neighbors of a ligand
 */
class LigandOrderInfo {

    private final Atom rAtom;
    private final int rAtomIndex;
    private final Molecule molecule;
    private final int groupIndex;
    /**
     * Insertion order matters: it is handed over as the ligand order.
     */
    private final List<Atom> neighbours;

    /**
     * Constructor
     * @param rAtom the rAtom in which this ligand order belongs to
     * @param rAtomIndex the index of this atom in the `group` molecule
     * @param molecule molecule where this rAtom belongs to
     * @param groupIndex the group (molecule) index in the VMN representation
     */
    LigandOrderInfo(Atom rAtom, int rAtomIndex, Molecule molecule, int groupIndex) {
        this.rAtom = rAtom;
        this.rAtomIndex = rAtomIndex;
        this.molecule = molecule;
        this.groupIndex = groupIndex;
        neighbours = new LinkedList<>();
    }

    Atom getrAtom() {
        return rAtom;
    }

    int getrAtomIndex() {
        return rAtomIndex;
    }

    Molecule getMolecule() {
        return molecule;
    }

    int getGroupIndex() {
        return groupIndex;
    }

    int getNeighbourCount() {
        return neighbours.size();
    }

    /**
     * Adds a neighbour to the r-atom
     * @param neighbour the neighbour to be added
     */
    void addNeighbour(Atom neighbour) {
        neighbours.add(neighbour);
    }

    /**
     * Validates if the collected neighbours equals to the list of the neighbours in the molecule
     * @return true if the collected neighbour set seems to be valid
     */
    boolean validateNeighbours() {
        // Comparing as sets ignores order and duplicates; a repeated neighbour still passes if the
        // set matches.
        Set<Atom> inMolecule = new HashSet<>(molecule.getNeighboursOf(rAtom));
        Set<Atom> addedAtoms = new HashSet<>(neighbours);

        return inMolecule.equals(addedAtoms);
    }

    /**
     * Sets neighbours into the molecule
     */
    void applyNeighbourOrder() {
        molecule.setLigandOrder(rAtom, neighbours);
    }
}
