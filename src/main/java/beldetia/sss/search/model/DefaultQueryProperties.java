package beldetia.sss.search.model;

import beldetia.sss.search.util.LazyIntVector;

import java.util.BitSet;

/**
 * {@link QueryProperties} over the vectors collected by a {@link QueryPropertiesBuilder}.
 */
class DefaultQueryProperties implements QueryProperties {

    private final LazyIntVector connectionCounts;
    private final LazyIntVector bondTopology;
    private final LazyIntVector ringCounts;
    private final BitSet isInRings;
    private final BitSet isNotInRings;
    private final LazyIntVector smallestRingSizes;
    private final LazyIntVector ringBondCounts;
    private final BitSet hasRingBondCountAsDrawn;
    private final LazyIntVector hydrogens;
    private final LazyIntVector hydrogenGreaterRelations;
    private final LazyIntVector implicitHs;
    private final LazyIntVector valenceMins;
    private final LazyIntVector valenceMaxs;
    private final BitSet implicitHCountUnDeterminable;

    DefaultQueryProperties(LazyIntVector connectionCounts, LazyIntVector bondTopology, LazyIntVector ringCounts,
            BitSet isInRings, BitSet isNotInRings, LazyIntVector smallestRingSizes, LazyIntVector ringBondCounts,
            BitSet hasRingBondCountAsDrawn, LazyIntVector hydrogens, LazyIntVector hydrogenGreaterRelations,
            LazyIntVector implicitHs, LazyIntVector valenceMins, LazyIntVector valenceMaxs,
            BitSet implicitHCountUnDeterminable) {
        this.connectionCounts = connectionCounts;
        this.bondTopology = bondTopology;
        this.ringCounts = ringCounts;
        this.isInRings = isInRings;
        this.isNotInRings = isNotInRings;
        this.smallestRingSizes = smallestRingSizes;
        this.ringBondCounts = ringBondCounts;
        this.hasRingBondCountAsDrawn = hasRingBondCountAsDrawn;
        this.hydrogens = hydrogens;
        this.hydrogenGreaterRelations = hydrogenGreaterRelations;
        this.implicitHs = implicitHs;
        this.valenceMins = valenceMins;
        this.valenceMaxs = valenceMaxs;
        this.implicitHCountUnDeterminable = implicitHCountUnDeterminable;
    }

    private static boolean has(LazyIntVector v) {
        return v != null && v.hasRealData();
    }

    private static int get(LazyIntVector v, int index) {
        return v == null ? -1 : v.get(index);
    }

    @Override
    public boolean containsConnectionCount() {
        return has(connectionCounts);
    }

    @Override
    public int getConnectionCount(int atomIndex) {
        return get(connectionCounts, atomIndex);
    }

    @Override
    public int getBondTopology(int edgeIndex) {
        return bondTopology == null ? 0 : bondTopology.get(edgeIndex);
    }

    @Override
    public boolean containsRingCount() {
        return has(ringCounts);
    }

    @Override
    public int getRingCount(int atomIndex) {
        return get(ringCounts, atomIndex);
    }

    @Override
    public boolean containsIsInRing() {
        return isInRings != null && !isInRings.isEmpty();
    }

    @Override
    public boolean isInRing(int atomIndex) {
        return isInRings != null && isInRings.get(atomIndex);
    }

    @Override
    public boolean containsIsNotInRing() {
        return isNotInRings != null && !isNotInRings.isEmpty();
    }

    @Override
    public boolean isNotInRing(int atomIndex) {
        return isNotInRings != null && isNotInRings.get(atomIndex);
    }

    @Override
    public boolean containsSmallestRingSize() {
        return has(smallestRingSizes);
    }

    @Override
    public int getSmallestRingSize(int atomIndex) {
        return get(smallestRingSizes, atomIndex);
    }

    @Override
    public boolean containsRingBondCount() {
        return has(ringBondCounts);
    }

    @Override
    public int getRingBondCount(int atomIndex) {
        return get(ringBondCounts, atomIndex);
    }

    @Override
    public boolean hasRingBondCountAsDrawn(int atomIndex) {
        return hasRingBondCountAsDrawn != null && hasRingBondCountAsDrawn.get(atomIndex);
    }

    @Override
    public boolean containsHydrogenCount() {
        return has(hydrogens);
    }

    @Override
    public int getHydrogenCount(int atomIndex) {
        return get(hydrogens, atomIndex);
    }

    @Override
    public int getHydrogenGreaterRelation(int atomIndex) {
        return get(hydrogenGreaterRelations, atomIndex);
    }

    @Override
    public boolean containsImplicitHydrogenCount() {
        return has(implicitHs);
    }

    @Override
    public int getImplicitHydrogenCount(int atomIndex) {
        return get(implicitHs, atomIndex);
    }

    @Override
    public boolean containsValence() {
        return has(valenceMins) || has(valenceMaxs);
    }

    @Override
    public int getValenceMin(int atomIndex) {
        return get(valenceMins, atomIndex);
    }

    @Override
    public int getValenceMax(int atomIndex) {
        return get(valenceMaxs, atomIndex);
    }

    @Override
    public boolean isImplicitHCountDeterminable(int atomIndex) {
        return implicitHCountUnDeterminable == null || !implicitHCountUnDeterminable.get(atomIndex);
    }
}
