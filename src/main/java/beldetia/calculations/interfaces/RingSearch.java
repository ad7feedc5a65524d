/*
 * Declares ring queries: SSSR rings as atom indices, as bond indices or as BitSets, and a
 * ring-bond test.
 */
package beldetia.calculations.interfaces;

import java.util.BitSet;

public interface RingSearch {

    public int[][] getSSSR();

    public int[][] getSSSRBonds();

    public BitSet[] getSSSRBondsAsBitSet();

    public boolean isRingBond(int bondIdx);
}
