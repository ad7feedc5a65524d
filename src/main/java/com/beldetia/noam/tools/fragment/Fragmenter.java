/*
 * Splits a molecule into its connected parts: each atom not yet reached seeds a breadth-first walk
 * over ordinary, position-variation and complex coordinate bonds, and the atoms reached, with the
 * bonds and groups among them, form a new molecule. The walk relies on per-call state held in
 * instance fields (the source molecule, its bond collections, the visited set and the id
 * generator), which fragment sets before any helper runs, so calls on one instance must not
 * overlap. Molecule-level properties are copied onto the fragments only when more than one part is
 * found.
 */
package com.beldetia.noam.tools.fragment;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.AtomNature;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.ComplexCoordinateBond;
import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.PositionVariationBond;
import com.beldetia.noam.model.internal.DefaultComponentFactory;
import com.beldetia.noam.model.utility.IdGenerator;
import com.beldetia.noam.tools.model.group.MoleculesAtomFinder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class Fragmenter {

    private Collection<Bond> bonds;
    private IdGenerator idGenerator;
    private Set<Atom> visitedVertexes;
    private Collection<PositionVariationBond> posVarBonds;
    private Collection<ComplexCoordinateBond> complexCoordinateBonds;
    private Molecule original;

    /**
     * Splits molecule up to one or more fragments
     *
     * @param molecule the molecule to split
     * @return the fragments, or the molecule itself if it is a single fragment
     */
    public List<Molecule> fragment(Molecule molecule) {
        this.original = molecule;
        String baseId = Objects.requireNonNull(original).getReferenceId();
        // Fragment ids come from a generator seeded with the source reference id plus an
        // underscore, counting from 1.
        idGenerator = new IdGenerator(baseId + "_", 1);

        // An atomless molecule yields one new empty molecule with a fresh id, not the source
        // object.
        if(original.getAtoms().findAny().isEmpty()) {
            Molecule fragment = DefaultComponentFactory.INSTANCE.createEmptyMolecule(idGenerator.generateNextId());
            return Collections.singletonList(fragment);
        }

        visitedVertexes = new HashSet<>();
        bonds = molecule.getBonds();
        posVarBonds = molecule.getPositionVariationBonds();
        complexCoordinateBonds = molecule.getComplexCoordinateBonds();

        // The stream handles one atom at a time, so the filter sees atoms already marked by
        // earlier walks, and each atom seeds at most one fragment.
        var fragments = molecule.getAtoms()
            .filter(x -> !visitedVertexes.contains(x))
            .map(x -> createAFragment(molecule, x))
            .collect(Collectors.toList());

        // A single connected part returns the source molecule itself, unchanged; the fragment just
        // built and its id are dropped.
        if(fragments.size() == 1) {
            return List.of(original);
        }
        copyOverProperties(molecule, fragments);
        return fragments;
    }

    /**
     * Copies molecule-level settings onto every fragment, and gives each R atom the ligand order
     * it had in the source molecule.
     */
    private void copyOverProperties(Molecule molecule, List<Molecule> fragments) {
        for (Molecule fragment : fragments) {
            fragment.setNature(molecule.getNature());
            molecule.getMarkushRole().ifPresent(fragment::setMarkushRole);
            fragment.setDimension(molecule.getDimension());
            molecule.getName().ifPresent(fragment::setName);
            molecule.getReactionComponent().ifPresent(fragment::setReactionComponent);
            fragment.setChiralityInterpretation(molecule.getChiralityInterpretation());
            fragment.getAtoms()
                    .filter(atom -> AtomNature.R_ATOM == atom.getNature())
                    .forEach(rAtom-> fragment.setLigandOrder(rAtom, molecule.getNeighboursInLigandOrderOf(rAtom)));
        }
    }

    private Molecule createAFragment(Molecule original, Atom next) {

        Molecule fragment = DefaultComponentFactory.INSTANCE.createEmptyMolecule(idGenerator.generateNextId());

        List<Atom> neighbours = new ArrayList<>();
        neighbours.add(next);

        while(!neighbours.isEmpty()) {
            // Taking from the front makes the list a FIFO queue, so atoms are added in
            // breadth-first order.
            Atom vertex = neighbours.remove(0);
            fragment.addAtom(vertex);
            visitedVertexes.add(vertex);
            for (Atom neighbor : getNeighbours(vertex)) {

                // Only unvisited atoms are queued, but the bond lookups below still run for
                // visited neighbours, so a bond is picked up from whichever end is processed.
                if(!visitedVertexes.contains(neighbor)) {
                    neighbours.add(neighbor);
                }

                original
                        .getBondOf(vertex, neighbor)
                        .ifPresent(fragment::addBond);

                // A position-variation bond joins this fragment once both the vertex and the
                // neighbour touch it; the contains check keeps it from being added twice.
                posVarBonds.stream()
                        .filter(posVarBond -> posVarBond.isConnectedTo(neighbor))
                        .filter(posVarBond -> posVarBond.isConnectedTo(vertex))
                        .filter(posVarBond -> !fragment.getPositionVariationBonds().contains(posVarBond))
                        .forEach(fragment::addPositionVariationBond);

                complexCoordinateBonds.stream()
                        .filter(ccBond -> isForming(ccBond, neighbor))
                        .filter(ccBond -> isForming(ccBond, vertex))
                        .filter(ccBond -> !fragment.getComplexCoordinateBonds().contains(ccBond))
                        .forEach(fragment::addComplexCoordinateBond);

            }
        }
        // Groups are attached only after the walk, so every atom of the fragment is present for
        // the lookup.
        addGroups(fragment, original.getGroups());
        return fragment;
    }

    /**
     * For each fragment atom, finds the groups holding it in the source molecule and adds the
     * matching entry from allGroups, at most once per group.
     */
    private void addGroups(Molecule fragment, Collection<Group> allGroups) {
        fragment.getAtoms()
                .forEach(atom -> new MoleculesAtomFinder(atom, List.of(original))
                        .getGroupsForAtom()
                        .forEach(group -> {
                            // Groups are matched by reference id, so the instance added is the one
                            // from allGroups, not the one the finder returned.
                            Optional<Group> optionalGroup = allGroups
                                    .stream()
                                    .filter(g -> g.getReferenceId().equals(group.getReferenceId()))
                                    .findFirst();
                            optionalGroup.filter(g -> !fragment.contains(g)).ifPresent(fragment::addGroup);
                        }));
    }

    /**
     * Gathers atoms across both ends of ordinary bonds and all atoms of any position-variation or
     * complex coordinate bond touching the atom; the atom itself can appear, but it is already
     * visited when this runs.
     */
    private List<Atom> getNeighbours(Atom atom) {
        List<Atom> neighbours = new ArrayList<>();
        neighbours.addAll(
            bonds.stream().filter(x -> x.getStart().equals(atom)).map(Bond::getEnd).toList());
        neighbours.addAll(
            bonds.stream().filter(x -> x.getEnd().equals(atom)).map(Bond::getStart).toList());
        posVarBonds.stream().filter(posVarBond -> posVarBond.isConnectedTo(atom))
            .forEach(posVarBond -> {
                neighbours.addAll(posVarBond.getStartAtoms());
                neighbours.addAll(posVarBond.getEndAtoms());
        });
        complexCoordinateBonds.stream().filter(ccBond -> isForming(ccBond, atom))
            .forEach(ccBond -> {
                neighbours.addAll(ccBond.getStartAtoms());
                neighbours.add(ccBond.getEndAtom());
        });

        // Filtering the source atoms removes duplicates and returns neighbours in the molecule's
        // own atom order.
        return original.getAtoms().filter(neighbours::contains).collect(Collectors.toList());
    }

    private boolean isForming(ComplexCoordinateBond ccBond, Atom atom) {
        // Start atoms are matched with contains, the end atom by identity.
        return ccBond.getStartAtoms().contains(atom) || ccBond.getEndAtom() == atom;
    }



}
