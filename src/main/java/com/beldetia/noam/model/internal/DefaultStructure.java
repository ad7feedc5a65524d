/*
 * Serves as the base for atom-and-bond containers. Ordinary atoms and bonds live in a pluggable
 * graph connector, while position-variation bonds, complex coordinate bonds and groups are kept in
 * separate lists. Group lookups span the top-level groups together with whatever each of them
 * reports from getGroups, and group identity is decided by reference id.
 */
package com.beldetia.noam.model.internal;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.ComplexCoordinateBond;
import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.PositionVariationBond;
import com.beldetia.noam.model.Structure;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public abstract class DefaultStructure implements Structure {

    protected final GraphImplementationConnector<Atom, Bond> graph;
    /**
     * Kept outside the graph: adding one here does not add an edge, so getBonds lists only bonds
     * added through addBond.
     */
    private final List<PositionVariationBond> positionVariationBonds = new ArrayList<>();
    private final List<ComplexCoordinateBond> complexCoordinateBonds = new ArrayList<>();

    protected final List<Group> groups = new ArrayList<>();

    /**
     * Defaults to a new BasicGraph when no connector is supplied.
     */
    public DefaultStructure() {
        this(new BasicGraph());
    }

    public DefaultStructure(final GraphImplementationConnector<Atom, Bond> graph) {
        this.graph = graph;
    }

    @Override
    public void addAtom(Atom atom) {
        graph.addVertex(atom);
    }

    @Override
    public Stream<Atom> getAtoms() {
        return graph.getAllVertex().stream();
    }

    @Override
    public List<Atom> getAtomList() {
        return graph.getAllVertex();
    }

    @Override
    public int atomCount() {
        return graph.vertexCount();
    }

    @Override
    public void addBond(Bond bond) {
        graph.addEdge(bond);
    }

    @Override
    public List<Bond> getBonds() {
        return graph.getAllEdges();
    }

    @Override
    public void addPositionVariationBond(PositionVariationBond positionVariationBond) {
        positionVariationBonds.add(positionVariationBond);
    }

    @Override
    public List<PositionVariationBond> getPositionVariationBonds() {
        return new ArrayList<>(positionVariationBonds);
    }

    @Override
    public void addComplexCoordinateBond(ComplexCoordinateBond complexCoordinateBond) {
        complexCoordinateBonds.add(complexCoordinateBond);
    }

    @Override
    public List<ComplexCoordinateBond> getComplexCoordinateBonds() {
        return new ArrayList<>(complexCoordinateBonds);
    }

    @Override
    public void addGroup(Group group) {
        getAllGroups()
                .filter(g -> g.getReferenceId().equals(group.getReferenceId()))
                .findFirst()
                .ifPresent(g -> {
                    throw new IllegalArgumentException(String.format("Group with referenceId %s already exists.", group.getReferenceId()));
                });
        groups.add(group);
    }

    @Override
    public List<Group> getGroups() {
        return new ArrayList<>(groups);
    }

    @Override
    public Stream<Group> getAllGroups() {
        return getAllGroupsAsList().stream();
    }

    private List<Group> getAllGroupsAsList() {
        // Starts from the top-level groups and appends each one's getGroups result; only groups
        // held directly by this structure are expanded here.
        List<Group> allGroups = new ArrayList<>(groups);

        for (final Group group : groups) {
            allGroups.addAll(group.getGroups());
        }
        return allGroups;
    }

    @Override
    public boolean contains(Group group) {
        return getAllGroups().anyMatch(g -> g.getReferenceId().equals(group.getReferenceId()));
    }

    @Override
    public boolean contains(Atom atom) {
        return graph.getAllVertex().contains(atom);
    }
}
