/*
 * Collects the directed edges of a search graph atom by atom and packs them into a SearchBondData
 * of neighbour indexes, per-atom edge rows and a flat edge table. Callers size each atom's row
 * with setBondCount, call addBond once per outgoing edge, and then call build. addBond numbers
 * edges globally in call order, and build files each edge under that number, so every row must be
 * sized and completely filled before build.
 */
package beldetia.sss.search.model;

import beldetia.common.util.ArrayTools;

public class BondDataBuilder {

    private final int[][] bTo;

    private DirectedEdge[] edgesByIndex;

    private final DirectedEdge[][] edgesByVertex;

    private int currentEdgeIndex;

    private final int[] currentEdgeIndexByVertex;

    public BondDataBuilder(int atomsInSearch) {
        this.bTo = new int[atomsInSearch][];
        this.edgesByVertex = new DirectedEdge[atomsInSearch][];
        this.currentEdgeIndexByVertex = ArrayTools.createArray(atomsInSearch, 0);
    }

    public void setBondCount(int initializedAtomCount, int bondCountOfAtom) {
        bTo[initializedAtomCount] = new int[bondCountOfAtom];
        edgesByVertex[initializedAtomCount] = new DirectedEdge[bondCountOfAtom];
    }

    public void addBond(int fromAtomIdx, int toAtomIdx, int type, int topology, int exactMatchFlags, String queryString) {
        // Each call fills the next free slot of the from-atom's row and takes the next global edge
        // index. For example, addBond(0,..), addBond(1,..), addBond(0,..) give edges 0, 1 and 2,
        // and atom 0's row holds edges 0 and 2.
        bTo[fromAtomIdx][currentEdgeIndexByVertex[fromAtomIdx]] = toAtomIdx;

        final DirectedEdge newEdge = new DirectedEdge(currentEdgeIndex, fromAtomIdx, toAtomIdx, type, topology, exactMatchFlags, queryString);

        currentEdgeIndex++;

        edgesByVertex[fromAtomIdx][currentEdgeIndexByVertex[fromAtomIdx]] = newEdge;
        currentEdgeIndexByVertex[fromAtomIdx]++;
    }

    public SearchBondData build() {
        int edgeCount = 0;
        for (int atomInd = 0; atomInd < edgesByVertex.length; atomInd++) {
            edgeCount += edgesByVertex[atomInd].length;
        }
        this.edgesByIndex = new DirectedEdge[edgeCount];

        for (int atomInd = 0; atomInd < edgesByVertex.length; atomInd++) {
            for (int bondInd = 0; bondInd < edgesByVertex[atomInd].length; bondInd++) {
                final DirectedEdge edge = edgesByVertex[atomInd][bondInd];
                this.edgesByIndex[edge.getEdgeIndex()] = edge;
            }
        }

        return new SearchBondData(bTo, edgesByVertex, edgesByIndex);
    }
}
