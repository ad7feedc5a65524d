package com.beldetia.noam.model.internal;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

/**
 * An Adapter between the Model implementation and the specific graph
 * implementation in the structure.
 *
 * @param <V> vertex type.
 * @param <E> edge type.
 */
public interface GraphImplementationConnector<V, E> {

    /**
     * Add a new edge to the Graph.
     *
     * @param edge the new edge.
     */
    void addEdge(E edge);


    /**
     * Remove an edge from the Graph
     *
     * @param edge the edge to remove.
     */
    void removeEdge(E edge);

    /**
     * Adds a new Vertex to the Graph.
     *
     * @param vertex the vertex.
     */
    void addVertex(V vertex);


    /**
     * Remove a vertex from the graph.
     *
     * @param vertex the vertex to remove.
     */
    void removeVertex(V vertex);

    /**
     * Get all vertex of the graph.
     *
     * @return the list of vertex of the graph.
     */
    List<V> getAllVertex();

    /**
     * Count atoms.
     *
     * @return the number of atoms.
     */
    int vertexCount();


    /**
     * Get all edges of the structure.
     *
     * @return the list of edges of the graph.
     */
    List<E> getAllEdges();

    /**
     * Neighbours of an Atom.
     *
     * @param vertex the atom.
     * @return the neighbours of the Atom.
     */
    List<V> getNeighbours(V vertex);


    /**
     * List of edges of an atom.
     *
     * @param vertex the atom.
     * @return the edges of the atom.
     */
    List<E> getEdgesOf(V vertex);


    /**
     * Undirected edge between two specific vertex if exists.
     *
     * @param vertexA first vertex.
     * @param vertexB second vertex.
     * @return the edge between them or null.
     */
    E getUndirectedEdgeFor(V vertexA, V vertexB);


    /**
     * Creates a new, separate graph of the same kind for group content.
     */
    GraphImplementationConnector<V, E> createGroup();

    /**
     * Finds the first element matching the predicate.
     *
     * @param predicate the condition to match
     * @return the first element matching the predicate or an empty optional if there is none
     */
    default Optional<V> findFirstVertex(Predicate<V> predicate) {
        return getAllVertex().stream()
                .filter(predicate)
                .findFirst();
    }

    /**
     * Finds the first element matching the predicate.
     *
     * @param predicate the condition to match
     * @return the first element matching the predicate or an empty optional if there is none
     */
    default Optional<E> findFirstEdge(Predicate<E> predicate) {
        return getAllEdges().stream()
                .filter(predicate)
                .findFirst();
    }
}
