/*
 * Rebuilds each ring flagged by RingChecker as a regular polygon with the expected bond length,
 * then shifts the atoms hanging off each moved ring atom by the same offset. The static
 * calculateCorrectCoordinates makes an instance that captures the checker result and the
 * structure's coordinates. It runs isFixPossible first and throws when that fails. For every
 * flagged ring, calculateRingCoordinates keeps one end of the reference bond fixed and walks
 * around the ring by rotation. collectExcludedConnections decides which ring bonds bound the
 * fragment translated with each atom.
 */
package beldetia.calculations.clean.fixers.ring;

import beldetia.calculations.clean.fixers.MoleculeAdapter;
import beldetia.calculations.clean.fixers.util.FixerUtil;
import beldetia.calculations.clean.fixers.util.Vector2D;
import beldetia.common.util.IntVector;
import beldetia.struc.BondPropertyType;
import beldetia.struc.BondType;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Calculates correct coordinates for a molecule if RingChecker.Result is given and returns the new coordinates.
 */
public final class RingFixer<T extends MoleculeAdapter> {

	/**
	 * Per-axis tolerance under which a ring atom counts as unmoved, so its fragment is left alone.
	 */
	private static final double EPSILON = 0.0001;
	private final RingChecker.Result<T> ringCheckerResult;
	private final T structure;
	private final double expectedConnectionLength;
	private final Map<Integer, Integer> ringIndexesAndReferenceConnections;
	/**
	 * Filled once from the structure and returned by calculateCorrectCoordinates; every ring
	 * computation reads it.
	 */
	private final Point2D[] currentCoordinates;
	private final Map<Integer, IntVector> fusedConnections;

	private RingFixer(RingChecker.Result<T> ringCheckerResult) {
		this.ringCheckerResult = ringCheckerResult;
		this.structure = ringCheckerResult.getStructure();
		this.expectedConnectionLength = ringCheckerResult.getExpectedConnectionLength();
		this.ringIndexesAndReferenceConnections = ringCheckerResult.getReferenceBonds();
		this.currentCoordinates = FixerUtil.getCoordinates(structure);
		this.fusedConnections = ringCheckerResult.getFusedBonds();
	}

	private Point2D[] calculateCorrectCoordinates() {
		if ( !isFixPossible(ringCheckerResult) )
			throw new UnsupportedOperationException("RingFixer can not perform structure fix on the given checker result");
		// Rings are handled one after another in HashMap order, each computed from
		// currentCoordinates as it stands at that point.
		for ( Map.Entry<Integer, Integer> ringIndexAndReferenceConnection : ringIndexesAndReferenceConnections.entrySet() ) {
			int ringIndex  = ringIndexAndReferenceConnection.getKey();
			Map<Integer, Point2D> newRingCoords = calculateRingCoordinates(ringIndex,
					ringIndexAndReferenceConnection.getValue());

			for ( Map.Entry<Integer, Point2D> atomAndNewCoordinate : newRingCoords.entrySet() ) {
				Integer atomIndex = atomAndNewCoordinate.getKey();
				Point2D newCoordinate = atomAndNewCoordinate.getValue();
				Point2D oldCoordinate = currentCoordinates[atomIndex];
				double translationX = newCoordinate.getX() - oldCoordinate.getX();
				double translationY = newCoordinate.getY() - oldCoordinate.getY();
				if ( Math.abs( translationX ) < EPSILON && Math.abs( translationY ) < EPSILON )
					continue;
				// Bonds from this atom into its own ring, and into rings sharing a fused bond with
				// it, bound the fragment, so getFragment collects the atom's substituents instead
				// of walking around the ring.
				int[] excludedRingConnections = collectExcludedConnections(ringIndex, atomIndex);
				BitSet fragment = FixerUtil.getFragment( structure, atomIndex, excludedRingConnections );
				// The list holds the same Point2D objects as currentCoordinates, the array this
				// method returns.
				List<Point2D> coordinatesOfFragment = new ArrayList<Point2D>();
				for ( int atom = fragment.nextSetBit(0); atom >= 0; atom = fragment.nextSetBit(atom + 1) ) {
					coordinatesOfFragment.add( currentCoordinates[atom] );
				}
				AffineTransform transformation = AffineTransform.getTranslateInstance(translationX, translationY);
				FixerUtil.transform(coordinatesOfFragment, transformation);
			}
		}
		return currentCoordinates;
	}

	/**
	 * Returns the atom's bonds that lie in ringIndex or in any ring reached through one of the
	 * atom's fused bonds, trimmed to their count; for an atom in only one ring this is its two
	 * bonds in that ring.
	 */
	private int[] collectExcludedConnections(int ringIndex, int atomIndex) {
		BitSet ringIndexes = collectRingIndexesOfFusedConnections(atomIndex);
		ringIndexes.set(ringIndex);
		int[] ringConnectionsOfAtom = new int[structure.getConnectionIndexes( atomIndex ).length];
		int ringConnectionCount = 0;
		for ( int connection : structure.getConnectionIndexes( atomIndex ) ) {
			if ( structure.isRingBond( connection ) && contains(ringIndexes, connection) )
				ringConnectionsOfAtom[ringConnectionCount++] = connection;
		}
		ringConnectionsOfAtom = Arrays.copyOf(ringConnectionsOfAtom, ringConnectionCount);
		return ringConnectionsOfAtom;
	}

	/**
	 * For every bond of the atom found in the fused-bond map, sets all ring indexes listed for
	 * that bond.
	 */
	private BitSet collectRingIndexesOfFusedConnections(int atomIndex) {
		BitSet ringsWithFuseConnections = new BitSet();
		for ( int connection : structure.getConnectionIndexes(atomIndex) ) {
			if ( fusedConnections.containsKey( connection ) ) {
				IntVector ringIndexes = fusedConnections.get( connection );
				for ( int i = 0; i < ringIndexes.size(); i++ ) {
					ringsWithFuseConnections.set( ringIndexes.get(i) );
				}
			}
		}
		return ringsWithFuseConnections;
	}

	/**
	 * True when the bond belongs to at least one of the rings whose indexes are set.
	 */
	private boolean contains(BitSet ringIndexes, int connection) {
		BitSet[] ringBonds = structure.getSSSRBondsAsBitSet();
		for ( int ringIndex = ringIndexes.nextSetBit( 0 ); ringIndex >= 0; ringIndex = ringIndexes.nextSetBit( ringIndex+1 ) ) {
			if(ringBonds[ringIndex].get(connection))
				return true;
		}
		return false;
	}

	public static <T extends MoleculeAdapter> Point2D[] calculateCorrectCoordinates(RingChecker.Result<T> ringCheckerResult) {
		return new RingFixer<T>( ringCheckerResult ).calculateCorrectCoordinates();
	}

	/**
	 * Checks every flagged ring and rejects the whole result as soon as one ring fails a
	 * condition.
	 */
	public static <T extends MoleculeAdapter> boolean isFixPossible( RingChecker.Result<T> ringCheckerResult ) {
		Map<Integer, Integer> ringIndexesAndReferenceConnections = ringCheckerResult.getReferenceBonds();
		for ( Map.Entry<Integer, Integer> ringIndexAndReferenceConnection : ringIndexesAndReferenceConnections.entrySet() ) {
			int ringIndex = ringIndexAndReferenceConnection.getKey();
			int referenceConnectionIndex = ringIndexAndReferenceConnection.getValue();
			// The reference bond's length is the divisor when calculateRingCoordinates rescales
			// that bond, so a near-zero one is refused.
			if ( ringCheckerResult.getZeroLengthBonds().get(referenceConnectionIndex) )
				return false;
			// fusedBondCounts has an entry for every key of referenceBonds, so this lookup is
			// never null; a ring with more than one fused bond is refused.
			if ( ringCheckerResult.getFusedBondCounts().get( ringIndex ) > 1 )
				return false;
			if ( hasTransDoubleBonds( ringCheckerResult.getStructure(), ringIndex ) )
				return false;
		}
		return true;
	}

	/**
	 * For each double bond in the ring, takes at each end the ring neighbour reached by another
	 * bond and asks for the local stereo relative to those two ligands.
	 */
	private static <T extends MoleculeAdapter> boolean hasTransDoubleBonds( T result, int ringIndex ) {
		int[] ring = result.getSSSRBonds()[ringIndex];
		for ( int bond : ring ) {
			if( result.getBondType( bond ).equals( BondType.DOUBLE ) ) {
				int ligand1Index = getConnectingAtomInRing(result, ringIndex, bond, result.getEndPoint1(bond));
				int ligand2Index = getConnectingAtomInRing(result, ringIndex, bond, result.getEndPoint2(bond));
				if ( result.getLocalDoubleBondStereo( bond, ligand1Index, ligand2Index ).equals( BondPropertyType.DoubleBondStereo.TRANS ) )
					return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first atom in the ring's SSSR list that is joined to atom by a bond other than
	 * bond, or -1 when there is none.
	 */
	private static <T extends MoleculeAdapter> int getConnectingAtomInRing( T result, int ringIndex, int bond, int atom ) {
		int[] ring = result.getSSSR()[ringIndex];
		for ( int ai : ring ) {
			int connectionBetween = result.getConnectionBetween(atom, ai);
			if ( connectionBetween > -1 && connectionBetween != bond )
				return ai;
		}
		return -1;
	}


	/**
	 * Keeps the first end of the reference bond in place and moves the second end along the bond
	 * so it lies exactly expectedConnectionLength away. Each remaining atom is then placed by
	 * rotating the previously placed point about the last placed one by the interior angle, so
	 * every new bond has the same length. For a hexagon with length 1.54, ends at (0,0) and
	 * (1.54,0) and an angle of +120 degrees, the first end's other neighbour lands at (-0.77,
	 * 1.334).
	 */
	private Map<Integer, Point2D> calculateRingCoordinates(Integer ringIndex, Integer referenceConnection) {
		if ( referenceConnection == -1 )
			throw new UnsupportedOperationException( "Ring does not have a reference bond having correct length," +
					"fixer can not fix it." );
		HashMap<Integer, Point2D> ringCoordinates    = new HashMap<Integer, Point2D>();
		BitSet                    usedRingAtoms      = new BitSet( structure.getNodeCount() );
		BitSet                    ringConnections    = structure.getSSSRBondsAsBitSet()[ringIndex];
		int                       ringLength         = structure.getSSSR()[ringIndex].length;
		Integer startPoint1             = (Integer)structure.getEndPoint1( referenceConnection );
		Integer startPoint2             = (Integer)structure.getEndPoint2( referenceConnection );
		double  expectedAngle     = calculateExpectedAngle( ringIndex, startPoint1, startPoint2 );
		Point2D startPoint1Coords = currentCoordinates[startPoint1];
		// Stored as the same object as in currentCoordinates, so the caller sees a zero
		// translation for this atom and skips it.
		ringCoordinates.put( startPoint1, startPoint1Coords );
		Point2D startPoint2Coords = currentCoordinates[startPoint2];
		Vector2D vector = new Vector2D(
				startPoint2Coords.getX() - startPoint1Coords.getX(),
				startPoint2Coords.getY() - startPoint1Coords.getY()
		);
		double newXCoord = startPoint1Coords.getX() + vector.getX() * expectedConnectionLength / vector.length();
		double newYCoord = startPoint1Coords.getY() + vector.getY() * expectedConnectionLength / vector.length();
		startPoint2Coords = new Point2D.Double( newXCoord, newYCoord );
		ringCoordinates.put(startPoint2, startPoint2Coords );
		usedRingAtoms.set( startPoint1 );
		usedRingAtoms.set( startPoint2 );
		Point2D toBeRotated      = startPoint2Coords;
		Point2D rotationCenter   = startPoint1Coords;
		Integer lastAtom             = startPoint1;
		Integer lastRingConnection   = referenceConnection;
		// Stops once as many atoms are placed as the ring has; each pass adds one atom, reached
		// from the last atom over its other ring bond.
		while ( usedRingAtoms.cardinality() < ringLength ) {
			Integer nextConnection = FixerUtil.getOtherRingBondOfAtom( structure, lastRingConnection, lastAtom, ringConnections );
			Integer nextAtom = FixerUtil.getOtherAtom(structure, nextConnection, lastAtom);
			AffineTransform transformation = AffineTransform.getRotateInstance(
					expectedAngle,
					rotationCenter.getX(),
					rotationCenter.getY()
			);
			Point2D newCoord = new Point2D.Double( toBeRotated.getX(), toBeRotated.getY() );
			transformation.transform( newCoord, newCoord );
			ringCoordinates.put( nextAtom, newCoord );
			usedRingAtoms.set( nextAtom );
			// Shifts the pair: the old center becomes the point to rotate and the new atom becomes
			// the center, so the walk moves on around the ring.
			toBeRotated    = rotationCenter;
			rotationCenter = newCoord;
			lastAtom           = nextAtom;
			lastRingConnection = nextConnection;
		}
		return ringCoordinates;
	}

	/**
	 * Interior angle of a regular polygon, pi*(n-2)/n, which is 108 degrees for n=5 and 120 for
	 * n=6. Its sign is reversed when Vector2D.getAngle from the reference bond to the current ring
	 * centroid exceeds pi, so the walk's direction depends on where the centroid lies.
	 */
	private double calculateExpectedAngle( Integer ringIndex, Integer baseAtom1, Integer baseAtom2 ) {
		int    ringLength    = structure.getSSSR()[ringIndex].length;
		double expectedAngle = Math.PI * (ringLength - 2) / ringLength;
		Point2D ringCenter = calculateRingCenter( ringIndex );
		Point2D basePoint1 = currentCoordinates[baseAtom1];
		Point2D basePoint2 = currentCoordinates[baseAtom2];
		Vector2D baseVector = new Vector2D(
				basePoint2.getX() - basePoint1.getX(),
				basePoint2.getY() - basePoint1.getY()
		);
		Vector2D vectorToTheCenter = new Vector2D(
				ringCenter.getX() - basePoint1.getX(),
				ringCenter.getY() - basePoint1.getY()
		);
		double angle = Vector2D.getAngle( baseVector, vectorToTheCenter );
		if ( angle > Math.PI )
			expectedAngle *= -1;
		return expectedAngle;
	}

	/**
	 * Unweighted mean of the ring atoms' current coordinates.
	 */
	private Point2D calculateRingCenter( Integer ringIndex ) {
		int[] ringAtoms  = structure.getSSSR()[ringIndex];
		double xSum = 0;
		double ySum = 0;
		for ( int atomIndex : ringAtoms ) {
			Point2D location = currentCoordinates[atomIndex];
			xSum += location.getX();
			ySum += location.getY();
		}
		return new Point2D.Double( xSum / ringAtoms.length, ySum / ringAtoms.length );
	}

}
