/*
 * Describes a graph by its directedness, its vertices and its edges, each edge giving an origin, a
 * destination and content of type EC.
 */
package com.beldetia.search.graphs;

import java.util.Collection;

public interface SimpleGraph<V, EC> {

    boolean isDirected();

    Collection<V> getVertices();

    Collection<Edge<V, EC>> getEdges();

    interface Edge<V, EC> {

        V getOrigin();

        V getDestination();

        EC getContent();
    }
}
