/*
 * Finds ring bonds in a 2D structure whose length differs from an expected value, and gathers what
 * a fixer needs to repair them. collectWrongRings first gets the fused-bond map from
 * findFusedBonds. It then walks every SSSR ring and compares each bond's squared length with the
 * squared expected length. For every ring holding a bad bond it records a reference bond and a
 * fused-bond count. check runs this with the default length and passes when no bond is invalid,
 * and Result hands everything to RingFixer through package-private getters.
 */
package beldetia.calculations.clean.fixers.ring;

import beldetia.calculations.clean.fixers.interfaces.BondCheckerResult;
import beldetia.calculations.clean.fixers.interfaces.Checker;
import beldetia.calculations.clean.fixers.util.FixerUtil;
import beldetia.calculations.clean.fixers.util.SetWithBitSet;
import beldetia.calculations.interfaces.BasicStructure;
import beldetia.calculations.interfaces.RingSearch;
import beldetia.calculations.interfaces.Structure2D;
import beldetia.common.util.IntVector;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 2D Checker, which returns true if the given molecule 2D structure has
 * the same bond length in all rings. If not it returns false.
 *
 */
public final class RingChecker<T extends BasicStructure & Structure2D & RingSearch> implements Checker<T> {

	/**
	 * Expected bond length used by check; Result stores whichever length was passed to
	 * collectWrongRings.
	 */
	private static final double DEFAULT_LENGTH = 1.54;

	/**
	 * Squared-length threshold below which an out-of-tolerance bond is also marked as zero length.
	 */
	private static final double EPSILON_ZERO_LENGTH = 0.01;

	@Override
	public boolean check(T structure) {
		return collectWrongRings(structure, DEFAULT_LENGTH).getInvalidBonds().isEmpty();
	}

	/**
	 * Collects wrong ring bonds and reference bonds and fusedBonds and the expected bond length
	 */
	public static <T extends BasicStructure & Structure2D & RingSearch> Result<T> collectWrongRings(T structure, double expectedConnectionLength) {
		double expectedLengthSquare = Math.pow( expectedConnectionLength, 2 );
		// The tolerance is 4% of the squared length and is applied to squared values: for 1.54 the
		// square is 2.3716, and a bond passes while its squared length is within 0.094864 of that,
		// roughly lengths 1.509 to 1.570.
		double acceptedEpsilon = 0.04 * expectedLengthSquare;
		Set<Integer> invalidBondSet = new SetWithBitSet(structure.getConnectionCount());
		Map<Integer, Integer> referenceBonds = new HashMap<Integer, Integer>();
		Map<Integer, Integer> fusedBondCounts = new HashMap<Integer, Integer>();
		BitSet[] ringBonds = structure.getSSSRBondsAsBitSet();
		Map<Integer, IntVector> fusedBonds = findFusedBonds(structure);
		BitSet zeroLengthBonds = new BitSet(structure.getConnectionCount());
		for ( int ringIdx=0; ringIdx < ringBonds.length; ringIdx++ ) {
			boolean hasWrongLengthConnection = false;
			BitSet ring = ringBonds[ringIdx];
			// Stays -1 only for a ring with no bonds; otherwise it ends as the last fused bond met
			// in the ring, or as the ring's lowest-index bond when the ring has no fused bond.
			int referenceBond = -1;
			int fusedBondCount = 0;
			for ( int bondIdx = ring.nextSetBit( 0 ); bondIdx >= 0; bondIdx = ring.nextSetBit(bondIdx + 1) ) {
				double bondLength = FixerUtil.getBondLengthSquare(structure, bondIdx);
				if ( fusedBonds.containsKey(bondIdx) ) {
					fusedBondCount++;
					referenceBond = bondIdx;
				} else if ( referenceBond == -1 ) {
					referenceBond = bondIdx;
				}
				if ( Math.abs( bondLength - expectedLengthSquare ) > acceptedEpsilon ) {
					// invalidBondSet is a set, so a bond shared by two bad rings is stored once.
					invalidBondSet.add(bondIdx);
					hasWrongLengthConnection = true;
					// Only bonds already out of tolerance can be marked zero length; isFixPossible
					// refuses a ring whose reference bond is among them.
					if ( bondLength < EPSILON_ZERO_LENGTH )
						zeroLengthBonds.set(bondIdx);
				}
			}
			// Rings whose bonds are all correct get no entry, so referenceBonds and
			// fusedBondCounts always share the same key set, the rings to be fixed.
			if ( hasWrongLengthConnection ) {
				referenceBonds.put( ringIdx, referenceBond );
				fusedBondCounts.put( ringIdx, fusedBondCount );
			}
		}
		return new Result<T>( structure, expectedConnectionLength, referenceBonds, fusedBonds,
				fusedBondCounts, invalidBondSet, zeroLengthBonds );
	}

	/**
	 * Maps each fused bond to the indexes of the SSSR rings containing it. XOR over all rings
	 * leaves the bonds that occur in an odd number of rings. XOR with the union of all rings then
	 * keeps the ring bonds that occur in an even number: a bond shared by two rings is kept, while
	 * a bond in one ring is dropped.
	 */
	private static <T extends BasicStructure & Structure2D & RingSearch> Map<Integer, IntVector> findFusedBonds( T structure ) {
		Map<Integer, IntVector> fusedConnectionsAndRings = new HashMap<Integer, IntVector>();
		BitSet[] ringBonds = structure.getSSSRBondsAsBitSet();
		BitSet fusedBonds = new BitSet(structure.getConnectionCount());
		BitSet allRingBonds = new BitSet(structure.getConnectionCount());
		for ( BitSet ring : ringBonds ) {
			fusedBonds.xor(ring);
			allRingBonds.or(ring);
		}
		fusedBonds.xor(allRingBonds);
		if ( !fusedBonds.isEmpty() ) {
			for ( int ringIndex=0; ringIndex < ringBonds.length; ringIndex++ ) {
				BitSet ring = ringBonds[ringIndex];
				BitSet fusedInRing = (BitSet)ring.clone();
				fusedInRing.and(fusedBonds);
				for ( int bond = fusedInRing.nextSetBit(0); bond >= 0; bond = fusedInRing.nextSetBit(bond + 1) ) {
					addRingIndex( fusedConnectionsAndRings, bond, ringIndex );
				}
			}
		}
		return fusedConnectionsAndRings;
	}

	/**
	 * Appends ringIndex to the bond's list, creating the list on first use.
	 */
	private static void addRingIndex(Map<Integer, IntVector> fusedConnectionsAndRings, int bond, int ringIndex) {
		IntVector ringIndexes = fusedConnectionsAndRings.get(bond);
		if ( ringIndexes == null ) {
			ringIndexes = new IntVector();
			fusedConnectionsAndRings.put(bond, ringIndexes);
		}
		ringIndexes.add(ringIndex);
	}

	/**
	 * Holder whose fields are set once by collectWrongRings; the getters return the stored objects
	 * themselves, and the package-private ones are read by RingFixer.
	 */
	public static final class Result<T extends BasicStructure & Structure2D & RingSearch>
			implements BondCheckerResult<T> {

		private final T structure;
		private final double expectedConnectionLength;
		private final Map<Integer, Integer> referenceBonds;
		private final Map<Integer, IntVector> fusedBonds;
		private final Map<Integer, Integer> fusedBondCounts;
		private final Set<Integer> invalidBonds;
		private final BitSet zeroLengthBonds;

		Result( T structure, double expectedConnectionLength, Map<Integer, Integer> referenceBonds,
				Map<Integer, IntVector> fusedBonds, Map<Integer, Integer> fusedBondCounts,
				Set<Integer> invalidBonds, BitSet zeroLengthBonds
		) {
			super();
			this.structure = structure;
			this.expectedConnectionLength = expectedConnectionLength;
			this.referenceBonds = referenceBonds;
			this.fusedBonds = fusedBonds;
			this.fusedBondCounts = fusedBondCounts;
			this.invalidBonds = invalidBonds;
			this.zeroLengthBonds = zeroLengthBonds;
		}

		@Override
		public Set<Integer> getInvalidBonds() {
			return invalidBonds;
		}

		Map<Integer, Integer> getReferenceBonds() {
			return referenceBonds;
		}

		public double getExpectedConnectionLength() {
			return expectedConnectionLength;
		}

		@Override
		public T getStructure() {
			return structure;
		}

		BitSet getZeroLengthBonds() {
			return zeroLengthBonds;
		}

		Map<Integer, IntVector> getFusedBonds() {
			return fusedBonds;
		}

		Map<Integer, Integer> getFusedBondCounts() {
			return fusedBondCounts;
		}
	}
}
