package beldetia.sss.search.model;

import java.util.Objects;

/**
 * Outgoing parts of bond mapped with the bond index.
 * <p>
 * Edges can be used for storing bond properties and their requirements of the inner graph based matching process.
 *
 * <p/>
 * {@link SearchBondData}
 */
public final class DirectedEdge {
    private final int from;
    /**
     * Direction matters: a bond is stored once from each end, so from and to are not
     * interchangeable.
     */
    private final int to;
    private final int type; // BondType
    private final int topology; // BondStereo
    /**
     * Global position used by SearchBondData to look the edge up by index.
     */
    private final int edgeIndex;
    private final String queryString;
    /**
     * <B>exactMatchflags</B> are used for exact bond matching
     */
    private final int exactMatchflags;

    public DirectedEdge(int edgeIndex, int from, int to, int type, int topology, int exactMatchflags, String queryString) {
        this.from = from;
        this.to = to;
        this.type = type;
        this.topology = topology;
        this.edgeIndex = edgeIndex;
        this.exactMatchflags = exactMatchflags;
        this.queryString = queryString;
    }

    public int to() {
        return to;
    }

    public int from() {
        return from;
    }


    @Override
    public boolean equals(Object obj) {
        // Two edges with the same ends, type and topology are equal even when their indices
        // differ.
        if (this == obj) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        DirectedEdge that = (DirectedEdge) obj;
        return this.from == that.from
                && this.to == that.to
                && this.type == that.type
                && this.topology == that.topology;
    }

    @Override
    public int hashCode() {
        return Objects.hash(from, to, type, topology);
    }

    public int getType() {
        return type;
    }

    public int getTopology() {
        return topology;
    }

    public int getEdgeIndex() {
        return edgeIndex;
    }

    public String getQueryString() {
        return queryString;
    }

    /**
     * Checks if both bond can be matched exactly
     *
     * <p/>
     * if: <br> * both topology is equal <br>  * both exactMatchFlags is equal
     *
     * @param targetBond target bond
     * @return true if matches exactly, otherwise false
     */
    public boolean exactMatch(final DirectedEdge targetBond) {
        // Bond type is not compared here; only topology and exact match flags decide.
        if (this.getTopology() != targetBond.getTopology()) {
            return false;
        }
        if (this.exactMatchflags != targetBond.exactMatchflags) {
            return false;
        }

        return true;
    }

}
