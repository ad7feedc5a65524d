/*
 * Holds one connected piece of a structure, its bond indexes and the rings lying wholly inside it,
 * and ranks such pieces against each other. Fragmenter fills a Builder for each piece, and
 * WholeMoleculeTransformer picks the highest-ranked piece through compareTo.
 */
package beldetia.calculations.clean.fixers.transformer;

import beldetia.calculations.clean.fixers.util.SetWithBitSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Fragment implements Comparable<Fragment>{
    
    /**
     * A bond count must exceed 1.3 times the other's to win outright; e.g. 10 bonds beat 7 (10 >
     * 9.1), but 9 against 7 falls through to the ring counts.
     */
    private static final double BOND_VS_RING_COUNT_SCALE = 1.3;
    private final Collection<Integer> bondReferences;
    private final int[][] rings;
    
    private Fragment(Builder builder) {
        // The bond collection is kept as the same object the builder held, while the ring list is
        // copied into an exactly sized array.
        bondReferences = builder.bondReferences;
        rings = new int[builder.rings.size()][];
        builder.rings.toArray(rings);
    }
    
    public Collection<Integer> getBondReferences() { return bondReferences; }
    
    public int[][] getRings() {
        return rings;
    }
    
    public static Builder builder() {
        return new Builder();
    }

    @Override
    public int compareTo(Fragment other) {
        int bondCount = bondReferences.size();
        int selectedBondCount = other.bondReferences.size();
        int ringCount = rings.length;
        int selectedRingCount = other.rings.length;
        
        // Ranking order: having any rings beats having none, then a clearly larger bond count
        // wins, then more rings, then the plain bond count difference. Two ringless fragments
        // compare by bond count alone.
        if (selectedRingCount == 0) {
            if (ringCount == 0) return bondCount - selectedBondCount;
            return 1;
        }
        // Likewise a ringless fragment loses to any other with rings.
        if (ringCount == 0) {
            return -1;
        }
        
        if (bondCount > BOND_VS_RING_COUNT_SCALE * selectedBondCount) {
            return 1;
        }
        
        if (selectedBondCount > BOND_VS_RING_COUNT_SCALE * bondCount) {
            return -1;
        }
        
        if (ringCount > selectedRingCount) {
            return 1;
        }
        if (selectedRingCount > ringCount) return -1;
        return bondCount - selectedBondCount;
        
    }
    
    static class Builder {
        private Collection<Integer> bondReferences = new SetWithBitSet();
        private final List<int[]> rings = new ArrayList<>();

        void setOKBonds(Collection<Integer> bondReferences) {
            this.bondReferences = bondReferences;
        }

        void addContainedRing(int[] ring) {
            rings.add(ring);
        }

        Fragment build() {
            return new Fragment(this);
        }
    }
}
