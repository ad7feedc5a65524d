package beldetia.sss.search.model;

/**
 * The bonds of a prepared molecule as directed edges, built by {@link BondDataBuilder}: for each
 * atom its neighbours and outgoing edges in insertion order, and every edge by its global index.
 */
public class SearchBondData {

    private final int[][] bTo;
    private final DirectedEdge[][] edgesByVertex;
    private final DirectedEdge[] edgesByIndex;

    SearchBondData(int[][] bTo, DirectedEdge[][] edgesByVertex, DirectedEdge[] edgesByIndex) {
        this.bTo = bTo;
        this.edgesByVertex = edgesByVertex;
        this.edgesByIndex = edgesByIndex;
    }

    /**
     * @return the neighbours of an atom, in the order their edges were added
     */
    public int[] getNeighbors(int atomIdx) {
        return bTo[atomIdx];
    }

    /**
     * @return the edge of the given global index
     */
    public DirectedEdge getEdge(int edgeIndex) {
        return edgesByIndex[edgeIndex];
    }

    /**
     * @return the number of directed edges (two for each bond)
     */
    public int getEdgeCount() {
        return edgesByIndex.length;
    }

    /**
     * @return the edges starting at an atom
     */
    public DirectedEdge[] getOutgoingEdgesOfAtom(int fromIndex) {
        return edgesByVertex[fromIndex];
    }

    /**
     * @return the edge from one atom to another, null if they are not bonded
     */
    public DirectedEdge getEdgeTo(int from, int to) {
        for (DirectedEdge e : edgesByVertex[from]) {
            if (e.to() == to) {
                return e;
            }
        }
        return null;
    }
}
