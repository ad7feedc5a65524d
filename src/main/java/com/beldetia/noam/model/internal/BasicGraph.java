/*
 * Keeps atoms as vertexes and bonds as edges in a simple graph backed by two insertion-ordered
 * lists, and answers adjacency queries by scanning the bond list. A graph made by createGroup
 * keeps a reference to its parent. Each vertex or edge added to such a child is first added to the
 * parent, which passes it on to its own parent, so a parent always holds what its children were
 * given. Removals act on the receiving graph only and are not passed to the parent.
 */
package com.beldetia.noam.model.internal;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Bond;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 *
 * Basic Graph/simple Graph implementation to hold vertexes and edges.
 * A graph created by {@link #createGroup()} also adds its vertexes and edges to its base graph.
 */
class BasicGraph implements GraphImplementationConnector<Atom, Bond> {

    private final List<Atom> vertexes = new ArrayList<>();
    private final List<Bond> edges = new ArrayList<>();
    /**
     * Parent graph that receives forwarded additions; null for a root graph made with the
     * no-argument constructor.
     */
    private final BasicGraph base;

    BasicGraph() {
        base = null;
    }

    BasicGraph(final BasicGraph base) {
        this.base = base;
    }

    @Override
    public int hashCode() {
        // Leaves out base, which keeps it consistent with equals because equal graphs always have
        // equal lists.
        return 31 * vertexes.hashCode() + edges.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BasicGraph other)) {
            return false;
        }
        // The base is compared by identity. Two child graphs with the same contents but different
        // parents are therefore not equal, while two root graphs (both base null) with equal lists
        // are.
        return other.vertexes.equals(this.vertexes)
                && other.edges.equals(this.edges)
                && other.base == this.base;
    }


    @Override
    public void addEdge(Bond edge) {
        // The contains check keeps the list free of duplicates, and the parent runs the same
        // check, so an edge it already holds is not added twice there. Adding an edge does not add
        // its atoms as vertexes.
        if (!edges.contains(edge)) {
            if (base != null) {
                base.addEdge(edge);
            }
            edges.add(edge);
        }
    }

    @Override
    public void removeEdge(Bond edge) {
        edges.remove(edge);
    }

    @Override
    public void addVertex(Atom vertex) {
        if (!vertexes.contains(vertex)) {
            if (base != null) {
                base.addVertex(vertex);
            }
            vertexes.add(vertex);
        }
    }

    @Override
    public void removeVertex(Atom vertex) {
        // Edges that touch the vertex are removed first, so no edge in this graph is left pointing
        // at a removed vertex.
        getEdgesOf(vertex).forEach(this::removeEdge);
        vertexes.remove(vertex);
    }

    @Override
    public List<Atom> getAllVertex() {
        // Returns a copy, so changing the result does not change the graph.
        return new ArrayList<>(vertexes);
    }

    @Override
    public int vertexCount() {
        return vertexes.size();
    }

    @Override
    public List<Bond> getAllEdges() {
        return new ArrayList<>(edges);
    }

    @Override
    public List<Atom> getNeighbours(Atom vertex) {

        // Neighbours are first collected from the edges, then filtered through the vertex list.
        // The result therefore follows vertex insertion order, holds each atom once even if
        // several edges join it, and leaves out an edge end that is not a vertex of this graph.
        final List<Atom> neighbours = edges.stream()
                .filter(edge -> isEdgeOfVertex(edge, vertex))
                .map(edge -> getOtherVertexForEdge(edge, vertex))
                .toList();

        // keep the order of the vertex list
        return vertexes.stream()
                .filter(neighbours::contains)
                .collect(Collectors.toList());

    }

    private boolean isEdgeOfVertex(Bond edge, Atom vertex) {
        return edge.getEnd().equals(vertex) || edge.getStart().equals(vertex);
    }

    private Atom getOtherVertexForEdge(Bond edge, Atom vertex) {
        if (edge.getStart().equals(vertex)) {
            return edge.getEnd();
        } else if (edge.getEnd().equals(vertex)) {
            return edge.getStart();
        }
        // Reached only when the vertex is neither end of the edge. getNeighbours filters edges
        // with isEdgeOfVertex first, so it never gets here.
        throw new IllegalArgumentException("Given vertex(" + vertex.getReferenceId() + ") "
                + "is not a vertex of the given edge(" + edge.getReferenceId() + ")");
    }

    @Override
    public List<Bond> getEdgesOf(Atom vertex) {
        return edges.stream()
                .filter(x -> x.getStart().equals(vertex)
                        || x.getEnd().equals(vertex))
                .collect(Collectors.toList());
    }

    @Override
    public Bond getUndirectedEdgeFor(Atom vertex1, Atom vertex2) {
        // Returns the first matching edge in insertion order regardless of direction, or null when
        // the two atoms are not joined.
        return edges.stream()
                .filter(x -> (x.getStart().equals(vertex1) && x.getEnd().equals(vertex2))
                        || (x.getEnd().equals(vertex1) && x.getStart().equals(vertex2)))
                .findFirst()
                .orElse(null);
    }

    @Override
    public GraphImplementationConnector<Atom, Bond> createGroup() {
        return new BasicGraph(this);
    }
}
