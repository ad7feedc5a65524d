/*
 * Holds one candidate mapping of a query bond onto a target bond, along with the query and target
 * indices of both end atoms. Equality and hashing use only the two bond indices.
 */
package beldetia.sss.search.matcher;

public class BondPair {
    public int qBondIdx;
    public int tBondIdx;
    public int qAtom1Idx, tAtom1Idx, qAtom2Idx, tAtom2Idx;


    public BondPair(int qBondIdx, int tBondIdx, int qAtom1Idx, int tAtom1Idx, int qAtom2Idx, int tAtom2Idx) {
        this.qBondIdx = qBondIdx;
        this.tBondIdx = tBondIdx;
        this.qAtom1Idx = qAtom1Idx;
        this.tAtom1Idx = tAtom1Idx;
        this.qAtom2Idx = qAtom2Idx;
        this.tAtom2Idx = tAtom2Idx;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof BondPair) {
            BondPair bondPair2 = (BondPair) obj;
            return qBondIdx == bondPair2.qBondIdx && tBondIdx == bondPair2.tBondIdx;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Example: query bond 2 with target bond 5 hashes to 2005; distinct pairs may share a
        // hash, and equals tells them apart.
        return this.qBondIdx * 1000 + tBondIdx;
    }
}
