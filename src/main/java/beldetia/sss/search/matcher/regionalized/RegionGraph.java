package beldetia.sss.search.matcher.regionalized;

import com.beldetia.search.graphs.SimpleGraph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

/**
 * an undirected graph with nodes and edges where each edge has a content.
 *
 * @param <V> vertex type
 * @param <EC> edge content type
 */
public class RegionGraph<V, EC> implements SimpleGraph<V, EC> {

    private final Collection<V> nodes = new HashSet<>();
    /**
     * Edges are kept in a list, so duplicates are allowed; lookups are linear scans returning the
     * first match.
     */
    private final Collection<Edge<V, EC>> edges = new ArrayList<>();

    /**
     * @return true if the graph is directed, false otherwise
     */
    public boolean isDirected() {
        return false;
    }

    /**
     * returns with the vertices of the graph
     *
     * @return the vertices of the graph
     */
    public Collection<V> getVertices() {
        return Collections.unmodifiableCollection(nodes);
    }

    /**
     * Returns with the edges of the graph
     *
     * @return the edges of the graph
     */
    public Collection<Edge<V, EC>> getEdges() {
        return Collections.unmodifiableCollection(edges);
    }

    /**
     * Finds the {@link Edge} having the edgeContent then returns with the origin of the {@link Edge}.
     *
     * @param edgeContent the content of the edge to look for
     * @return the origin V node of the {@link Edge}, or null if there is no {@link Edge}
     *                   containing the edgeContent.
     */
    public V getOriginOfEdgeHavingContent(EC edgeContent) {
        Edge<V, EC> graphEdge = findGraphEdgeByContent(edgeContent);
        return graphEdge == null ? null : graphEdge.getOrigin();
    }

    /**
     * Finds the {@link Edge} having the edgeContent then returns with the destination of the {@link Edge}.
     *
     * @param edgeContent the content of the edge to look for
     * @return the destination V node of the {@link Edge}, or null if there is no {@link Edge}
     *                   containing the edgeContent.
     */
    public V getDestinationOfEdgeHavingContent(EC edgeContent) {
        Edge<V, EC> graphEdge = findGraphEdgeByContent(edgeContent);
        return graphEdge == null ? null : graphEdge.getDestination();
    }

    /**
     * Finds the {@link Edge} having the edgeContent or null.
     *
     * @param edgeContent the content of the edge to look for (compared by identity)
     * @return returns with the {@link Edge} having the edgeContent or null
     */
    protected Edge<V, EC> findGraphEdgeByContent(EC edgeContent) {
        Edge<V, EC> graphEdge = null;
        for (Edge<V, EC> currentEdge : edges) {
            // Contents are compared by identity, not equals, so an equal but distinct content
            // object is not found.
            if (edgeContent == currentEdge.getContent()) {
                graphEdge = currentEdge;
                break;
            }
        }
        return graphEdge;
    }


    /**
     * Returns the material of an edge from origin to destination.
     *
     * @param origin - the origin of the edge (origin--destination).
     * @param destination - the destination of the edge (origin--destination).
     * @return - the material of the edge which has the origin--destination direction
     */
    public EC getEdgeContentBetween(V origin, V destination) {
        EC edgeMaterial = null;
        for (Edge<V, EC> edge : edges) {
            // Direction matters here: an edge b-a is not returned for (a, b), even though the
            // graph reports itself as undirected.
            if (edge.getOrigin().equals(origin) && edge.getDestination().equals(destination)) {
                edgeMaterial = edge.getContent();
                break;
            }
        }
        return edgeMaterial;
    }

    /**
     * Returns with the contents of {@link Edge}s having v among its origin or destination.
     * @param v - the node the edges of which to be returned from.
     * @return - the {@code EC}s of the edges of the input node.
     */
    public Collection<EC> getAllEdgeContentsOf(V v) {
        // Both directions count, and the contents are collected in a set, so duplicate contents
        // appear once.
        Collection<EC> edgesOf = new HashSet<>();
        for (Edge<V, EC> edge : edges) {
            if (edge.getOrigin().equals(v) || edge.getDestination().equals(v)) {
                edgesOf.add(edge.getContent());
            }
        }
        return Collections.unmodifiableCollection(edgesOf);
    }

    /**
     * Adds a vertex to the graph vertices.
     *
     * @param vertex - the vertex to be added
     */
    public void addVertex(V vertex) {
        nodes.add(vertex);
    }

    /**
     * Removes a vertex from the graph
     * @param vertex the vertex to be removed from the vertices
     */
    public void removeVertex(V vertex) {
        // Edges touching the removed vertex are kept.
        nodes.remove(vertex);
    }

    /**
     * adds an edge to the graph given its content, origin, and destination.
     *
     * @param edgeContentToAdd - the content of the new edge
     * @param origin - one of the endpoints of the new edge to be added
     * @param destination - the other endpoint of the new edge to be added
     */
    public void addEdge(EC edgeContentToAdd, V origin, V destination) {
        edges.add(new Edge<>() {
            public EC getContent() {
                return edgeContentToAdd;
            }

            public V getOrigin() {
                return origin;
            }

            public V getDestination() {
                return destination;
            }
        });
    }
    
    /**
     * Only the first edge with this identical content is removed; returning right after the
     * removal avoids iterating a list that has just changed.
     */
    public void removeEdgeHavingContent(EC edgeContentToRemove) {
        for (Edge<V, EC> edge : edges) {
            if (edge.getContent() == edgeContentToRemove) {
                edges.remove(edge);
                return;
            }
        }
    }

    public boolean containsVertex(V vertex) {
        return nodes.contains(vertex);
    }
}
