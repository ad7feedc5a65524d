/*
 * Measures, for each atom of a 2D structure, the angles between its bonds and reports how far each
 * bond must turn to reach an ideal drawing layout, in radians as expected minus measured.
 * checkAngles first builds a per-atom ring table from the structure's SSSR. It then sends each
 * atom either to the ring path, which tells single-ring, fused, bridged, spiro and multi-ring
 * atoms apart, or to the chain path, which picks a rule by bond count. Both paths measure bonds as
 * angles from a reference bond vector, sort them in a TreeMap, and compare the k-th bond with the
 * k-th expected angle. Deviations above a tolerance go into a Result, together with atoms that
 * have a chain bond drawn inside a ring and a flag for atoms the checker cannot judge.
 */
package beldetia.calculations.clean.fixers.angle;

import static beldetia.calculations.clean.fixers.util.FixerUtil.getOtherAtom;
import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.toRadians;

import beldetia.calculations.clean.fixers.interfaces.BondCheckerResult;
import beldetia.calculations.clean.fixers.interfaces.Checker;
import beldetia.calculations.clean.fixers.util.FixerUtil;
import beldetia.calculations.clean.fixers.util.SetWithBitSet;
import beldetia.calculations.clean.fixers.util.Vector2D;
import beldetia.calculations.interfaces.BasicStructure;
import beldetia.calculations.interfaces.RingSearch;
import beldetia.calculations.interfaces.Structure2D;
import beldetia.struc.BondType;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Instances are single-use: each one is bound to one structure and fills one Result while
 * checkAngles runs, and both entry points create a fresh instance.
 */
public final class AngleChecker<T extends BasicStructure & Structure2D & RingSearch> implements Checker<T> {

    /**
     * Tolerance in radians (0.1, about 5.7 degrees) for the angle comparisons; differences at or
     * below it are not reported, and checkAtomInOneRing uses 1.1 times this value.
     */
    private static final double EPSILON = 0.1;

    /**
     * Share of the free angle left between the two chain ligands of a single-ring atom in
     * calculateExpectedAnglesSorted; for a ring angle of 120 degrees the free 240 degrees give
     * ligands at 206 and 274 degrees, 68 degrees apart.
     */
    static final double ANGLE_RATIO = 0.2833333333333333;

    /**
     * Structure whose atoms are checked; every location, bond and ring query goes to it.
     */
    private final T structure;

    /**
     * Atoms whose two bonds must be collinear (expected 180 degrees) whatever their bond orders;
     * read only in checkAngles.
     */
    private final BitSet sequenceElements;

    /**
     * Result filled by checkAngles; its ringInformation is also read back by
     * calculateAnglesAroundRingAtom, so initRingInfo must run before any atom is checked.
     */
    private final Result<T> result;


    /**
     * Builds a fresh checker on the given structure with no atoms forced linear, and passes only
     * if no atom needs a bond rotated; the unknown-angle flag and the inside-ring atoms do not
     * affect the outcome.
     */
    @Override
    public boolean check(final T structure) {
        final AngleChecker angleChecker = new AngleChecker(structure, new BitSet());
        return angleChecker.checkAngles().getRequiredRotationAngles().isEmpty();
    }

    /**
     * Reached only through check and collectWrongConnectionAngles; the Result starts empty here
     * and is filled by checkAngles.
     */
    private AngleChecker(final T structure, final BitSet sequenceElements) {
        this.structure = structure;
        this.sequenceElements = sequenceElements;
        result = new Result(structure);
    }


    /**
     * Runs one full pass over the structure, with the given atoms treated as linear sequence
     * elements, and returns the filled Result.
     */
    public static <T extends BasicStructure & Structure2D & RingSearch> Result<T> collectWrongConnectionAngles(
            final T structure, final BitSet sequenceElements) {
        final AngleChecker angleChecker = new AngleChecker(structure, sequenceElements);
        return angleChecker.checkAngles();
    }

    /**
     * Visits atoms in index order and stores, per atom, a map from bond index to required
     * rotation; atoms for which FixerUtil.isRelatedToMultiCenter holds, atoms with fewer than two
     * bonds and atoms without any deviation get no entry.
     */
    private Result<T> checkAngles() {
        // The ring table must exist before the loop, since the ring path looks each atom up in it.
        this.result.ringInformation = initRingInfo();
        for (int i = 0; i < structure.getNodeCount(); i++) {
            if (FixerUtil.isRelatedToMultiCenter(structure, i)) {
                continue;
            }
            final int[] connections = structure.getConnectionIndexes(i);
            if (connections.length < 2) { // 0 or 1 bond
                continue;
            }
            // Stays empty when the ring check throws, so such an atom adds no entry.
            Map<Integer, Double> connectionsAndAngleDifferences = Collections.emptyMap();
            // An atom is a ring atom exactly when some SSSR ring lists it, because initRingInfo
            // creates keys only for such atoms.
            if (result.ringInformation.containsKey(i)) {
                try {
                    connectionsAndAngleDifferences = calculateAnglesAroundRingAtom(i, connections);
                } catch (UnsupportedOperationException e) {
                    result.setHasUnknownAngles(true);
                }
            } else {
                // Two bonds that include a triple bond, or that are both double, mark a linear
                // centre (expected 180 degrees) even when the atom is not in sequenceElements.
                final boolean treatAsSequenceElement = this.sequenceElements.get(i) || (connections.length == 2 &&
                        (hasTripleBond(connections) || bothBondsAreDouble(connections)));
                connectionsAndAngleDifferences = calculateAnglesAroundChainAtom(i, connections, treatAsSequenceElement);
            }
            if (!connectionsAndAngleDifferences.isEmpty()) {
                result.requiredRotationAngles.put(i, connectionsAndAngleDifferences);
            }
        }
        return result;
    }

    /**
     * Used only for two-bond atoms; true when each bond is a double bond.
     */
    private boolean bothBondsAreDouble(final int[] connections) {
        for (final int connection : connections) {
            if (structure.getBondType(connection) != BondType.DOUBLE) {
                return false;
            }
        }
        return true;
    }

    private boolean hasTripleBond(final int[] connections) {
        for (final int connection : connections) {
            if (structure.getBondType(connection) == BondType.TRIPLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps each ring atom to one entry per SSSR ring that contains it, each entry holding the ring
     * index and the atom's two bonds in that ring; an atom shared by two rings thus gets two
     * entries, and atoms in no ring get no key.
     */
    private Map<Integer, List<int[]>> initRingInfo() {
        final Map<Integer, List<int[]>> ringInformation = new HashMap<>();
        final int[][] sssr = structure.getSSSR();
        final BitSet[] sssrBonds = structure.getSSSRBondsAsBitSet();
        for (int i = 0; i < sssr.length; i++) {
            for (final int ringAtom : sssr[i]) {
                List<int[]> connectionPairs = ringInformation.get(ringAtom);
                if (connectionPairs == null) {
                    connectionPairs = new ArrayList<>();
                    ringInformation.put(ringAtom, connectionPairs);
                }
                // Relies on the atom having two bonds in the ring's bond set, as the intersection
                // fills a two-slot array.
                final int[] ringBondIndexes = calculateIntersection(structure.getConnectionIndexes(ringAtom), sssrBonds[i]);
                connectionPairs.add(new int[] {i, ringBondIndexes[0], ringBondIndexes[1]});
            }
        }
        return ringInformation;
    }

    /**
     * Copies the atom's bonds that are set in the ring bond set, in the atom's bond order, into a
     * two-element array; slots left unfilled stay 0.
     */
    private static int[] calculateIntersection(final int[] intArray1, final BitSet bitSet) {
        final int[] result = new int[2];
        int positionInArray = 0;
        for (final int connection : intArray1) {
            if (bitSet.get(connection)) {
                result[positionInArray++] = connection;
            }
        }
        return result;
    }

    /**
     * Chain atoms with two, three or four bonds get a linear or bent, a trigonal, or a
     * cross-shaped layout check; any other bond count is not checked and yields an empty map.
     */
    private Map<Integer, Double> calculateAnglesAroundChainAtom(final int chainAtomIndex, final int[] connections,
            final boolean treatAsSequenceElement) {
        switch (connections.length) {
        case 2 :
            return calculateAnglesWithoutBranch(chainAtomIndex, connections, treatAsSequenceElement);
        case 3 :
            return caluclateAnglesOfSp2(chainAtomIndex, connections);
        case 4 :
            return caluclateAnglesOfSp3(chainAtomIndex, connections);
        default :
            return new HashMap<>();
        }
    }

    /**
     * Measures all four bonds from connections[0] and accepts any layout matched by one of the
     * three sp3 rules. Otherwise it takes as base the bond with the most partners at whole
     * 90-degree steps, rebases the others to it, and expects them at 90, 180 and 270 degrees in
     * ascending order. Example: bonds at 0, 80, 180 and 270 degrees match no rule, the 0-degree
     * bond wins with two good partners, and the 80-degree bond is reported with 10 degrees (about
     * 0.175 rad).
     */
    private Map<Integer, Double> caluclateAnglesOfSp3(final int chainAtomIndex, final int[] connections) {
        assert connections.length == 4;
        final int referenceConnection = connections[0];
        final Vector2D referenceVector = calculateReferenceVector(structure, chainAtomIndex, referenceConnection);
        SortedMap<Double, Integer> connectionsAndAngles = calculateAnglesOfConnections(structure, chainAtomIndex,
                structure.getLocation(chainAtomIndex), referenceVector, new BitSet());
        if (anSp3RuleIsMatched(connectionsAndAngles)) {
            return new HashMap<>();
        }
        final double angleOfOneSector = Math.PI / 2;
        // Returns an angle, not a vector: the measured angle of the bond chosen as the new base.
        final Double angleOfReferenceConnection = recalculateReferenceVector(connectionsAndAngles, angleOfOneSector);
        // An angle of exactly 0 means the base is already the original reference, so only that key
        // is dropped; any other base shifts all angles so the base sits at 0 and drops the base
        // itself.
        if (angleOfReferenceConnection == 0) {
            connectionsAndAngles.remove(angleOfReferenceConnection);
        } else {
            connectionsAndAngles = modifyAngles(connectionsAndAngles, angleOfReferenceConnection);
        }
        int ligandCount = 1;
        final HashMap<Integer, Double> angleDifferences = new HashMap<>();
        for (final Map.Entry<Double, Integer> entry : connectionsAndAngles.entrySet()) {
            final Double currentAngle = entry.getKey();
            final Integer connection = entry.getValue();
            // The k-th remaining bond in ascending order is expected at k sectors; the stored
            // value is expected minus measured, i.e. the rotation to apply.
            final double angleDifference = angleOfOneSector * ligandCount++ - currentAngle;
            if (abs(angleDifference) > EPSILON) {
                angleDifferences.put(connection, angleDifference);
            }
        }
        return angleDifferences;
    }

    /**
     * Requires all four bonds as distinct keys; the three other angles are taken relative to the
     * smallest one.
     */
    private boolean anSp3RuleIsMatched(final SortedMap<Double, Integer> connectionsAndAngles) {
        if (4 != connectionsAndAngles.keySet().size()) {
            return false;
        }
        final List<Double> nonReferenceAnglesInOrder = getNonReferenceAnglesInAscendingOrder(connectionsAndAngles);
        assert nonReferenceAnglesInOrder.size() == 3;
        return sp3Rule1Matched(nonReferenceAnglesInOrder)
            || sp3Rule2Matched( nonReferenceAnglesInOrder)
            || sp3Rule3Matched( nonReferenceAnglesInOrder);
    }

    /**
     * Accepts four patterns built on one free angle x, with a, b, c the three angles in order
     * (degrees): with x = a, either b = 240 - x and c = 240, or b = 120 + x and c = 120 + 2x; with
     * x = 360 - c, either a = 120 and b = 120 + x, or a = 240 - 2x and b = 240 - x. Example: a =
     * 30 gives 30, 210, 240 or 30, 150, 180.
     */
    private boolean sp3Rule3Matched( final List<Double> nonReferenceAnglesInOrder) {
        Double x = nonReferenceAnglesInOrder.get(0);
        if (sameAngle(nonReferenceAnglesInOrder.get(1), toRadians(240) - x)) {
            if (sameAngle(nonReferenceAnglesInOrder.get(2), toRadians(240))) {
                return true;
            }
        }
        if (sameAngle(nonReferenceAnglesInOrder.get(1), toRadians(120) + x)) {
            if (sameAngle(nonReferenceAnglesInOrder.get(2), toRadians(120) + 2* x)) {
                return true;
            }
        }
        x = toRadians(360.0) - nonReferenceAnglesInOrder.get(2);
        if (sameAngle(nonReferenceAnglesInOrder.get(0), toRadians(120))) {
            if (sameAngle(nonReferenceAnglesInOrder.get(1),toRadians(120) + x)) {
                return true;
            }
        }
        if (sameAngle(nonReferenceAnglesInOrder.get(0), toRadians(240) - 2*x)) {
            if (sameAngle(nonReferenceAnglesInOrder.get(1), toRadians(240) - x)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Needs all three angles near multiples of 15 degrees and no two neighbours equal. It then
     * accepts either a 120-degree bond among the first two with a 240-degree bond among the last
     * two (e.g. 60, 120, 240), or three bonds 120 degrees apart starting anywhere (e.g. 90, 210,
     * 330).
     */
    private boolean sp3Rule2Matched( final List<Double> nonReferenceAnglesInOrder) {
        if (multipleOf15(nonReferenceAnglesInOrder.get(0))
                   && multipleOf15(nonReferenceAnglesInOrder.get(1))
                   && multipleOf15(nonReferenceAnglesInOrder.get(2))) {
            if (sameAngle(nonReferenceAnglesInOrder.get(0), nonReferenceAnglesInOrder.get(1))) {
                return false;
            }
            if (sameAngle(nonReferenceAnglesInOrder.get(1), nonReferenceAnglesInOrder.get(2))) {
                return false;
            }
            if (sameAngle(toRadians(120), nonReferenceAnglesInOrder.get(0))
                    || sameAngle(toRadians(120), nonReferenceAnglesInOrder.get(1))) {
                if (sameAngle(toRadians(240), nonReferenceAnglesInOrder.get(1))
                        || sameAngle(toRadians(240), nonReferenceAnglesInOrder.get(2))) {
                    return true;
                }
            }
            if (sameAngle(nonReferenceAnglesInOrder.get(0) + toRadians(120), nonReferenceAnglesInOrder.get(1))) {
                if (sameAngle(nonReferenceAnglesInOrder.get(1) + toRadians(120), nonReferenceAnglesInOrder.get(2))) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Tests 15 to 345 degrees in 15-degree steps within EPSILON, so 0 and 360 do not count and 80
     * degrees passes as 75 (5 degrees off).
     */
    private boolean multipleOf15(final double angle) {
        for (int i = 1; i < 24; i++) {
            if (sameAngle(toRadians(i * 15), angle)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The plain cross: the other three bonds at 90, 180 and 270 degrees from the base.
     */
    private boolean sp3Rule1Matched(final List<Double> nonReferenceAnglesInOrder) {
        return (sameAngle(nonReferenceAnglesInOrder.get(0), toRadians(90))
            &&  sameAngle(nonReferenceAnglesInOrder.get(1), toRadians(180))
            &&  sameAngle(nonReferenceAnglesInOrder.get(2), toRadians(270)));
    }

    private boolean sameAngle(final double one, final double other) {
        return abs(one - other) < EPSILON;
    }

    /**
     * The first key of the sorted map, the smallest angle, is the base, so the returned
     * differences come out ascending and number one less than the map size.
     */
    private List<Double> getNonReferenceAnglesInAscendingOrder(final SortedMap<Double, Integer> connectionsAndAngles) {
        final ArrayList<Double> result = new ArrayList<>();
        Double referenceAngle = null;
        for (final Double angle: connectionsAndAngles.keySet()) {
            if (null == referenceAngle) {
                referenceAngle = angle;
                continue;
            }
            result.add(angle - referenceAngle);
        }
        return result;
    }

    /**
     * Same procedure as the four-bond case with 120-degree sectors and no accepted alternatives:
     * after rebasing, the two other bonds are expected at 120 and 240 degrees. Example: bonds at
     * 0, 120 and 250 degrees give good-partner counts 1, 1, 0, the first maximum picks the
     * 0-degree bond, and the 250-degree bond is reported with -10 degrees (about -0.175 rad).
     */
    private Map<Integer, Double> caluclateAnglesOfSp2(final int chainAtomIndex, final int[] connections) {
        assert connections.length == 3;
        final double angleOfOneSector = 2 * Math.PI / 3;
        final int referenceConnection = connections[0];
        final Vector2D referenceVector = calculateReferenceVector(structure, chainAtomIndex, referenceConnection);
        SortedMap<Double, Integer> connectionsAndAngles = calculateAnglesOfConnections(structure, chainAtomIndex,
                structure.getLocation(chainAtomIndex), referenceVector, new BitSet());
        final Double angleOfReferenceConnection = recalculateReferenceVector(connectionsAndAngles, angleOfOneSector);
        if (angleOfReferenceConnection == 0) {
            connectionsAndAngles.remove(angleOfReferenceConnection);
        } else {
            connectionsAndAngles = modifyAngles(connectionsAndAngles, angleOfReferenceConnection);
        }
        int ligandCount = 1;
        final HashMap<Integer, Double> angleDifferences = new HashMap<>();
        for (final Map.Entry<Double, Integer> entry : connectionsAndAngles.entrySet()) {
            final Double currentAngle = entry.getKey();
            final Integer connection = entry.getValue();
            // The sign carries direction: a negative value means the bond lies beyond its expected
            // angle.
            final double angleDifference = angleOfOneSector * ligandCount++ - currentAngle;
            if (abs(angleDifference) > EPSILON) {
                angleDifferences.put(connection, angleDifference);
            }
        }
        return angleDifferences;
    }

    /**
     * Measures the second bond from the first and reports only the second bond. Linear centres
     * expect 180 degrees; otherwise an angle more than EPSILON past 180 expects 240 and anything
     * else expects 120, which keeps the bend on the side where it is drawn. Example: 170 degrees
     * gives 120 - 170 = -50 degrees (about -0.87 rad), and 200 degrees gives +40 degrees.
     */
    private Map<Integer, Double> calculateAnglesWithoutBranch(final int chainAtomIndex, final int[] connections,
            final boolean treatAsSequenceElement) {
        final HashMap<Integer, Double> angleDifferences = new HashMap<>();
        final Vector2D referenceVector = calculateReferenceVector(structure, chainAtomIndex, connections[0]);
        final double angle = calculateAngle(structure, referenceVector, chainAtomIndex, connections[1]);
        final double angleDifference = treatAsSequenceElement
            ? PI - angle
            : (angle - PI) > EPSILON  ? (4 * PI / 3) - angle : (PI / 3 * 2) - angle;
        if (abs(angleDifference) > EPSILON) {
            angleDifferences.put(connections[1], angleDifference);
        }
        return angleDifferences;
    }

    /**
     * Rebases angles so the base becomes 0: angles below the base wrap to 2π minus the gap, angles
     * above keep their gap, and angles within EPSILON of the base, the base included, are dropped.
     * Example with base 1.0: 0.5 becomes 2π - 0.5 ≈ 5.78 and 2.0 becomes 1.0.
     */
    private static SortedMap<Double, Integer> modifyAngles(final SortedMap<Double, Integer> connectionsAndAngles,
                                                           final Double angleOfReferenceConnection) {
        final SortedMap<Double, Integer> connectionsAndAnglesNew = new TreeMap<>();
        for (final Map.Entry<Double, Integer> entry : connectionsAndAngles.entrySet()) {
            final Double oldAngle = entry.getKey();
            final Integer connection = entry.getValue();
            final double angleDifference = angleOfReferenceConnection - oldAngle;
            if (angleDifference > EPSILON) {
                final double newAngle = 2 * PI - angleDifference;
                connectionsAndAnglesNew.put(newAngle, connection);
            } else if (angleDifference < -EPSILON) {
                final double newAngle = - angleDifference;
                connectionsAndAnglesNew.put(newAngle, connection);
            }
        }
        return connectionsAndAnglesNew;
    }

    /**
     * Chooses, among the measured angles in ascending order, the one with the most other angles at
     * whole multiples of angleOfOneSector from it; on a tie the smallest angle wins, because
     * maximalSearch keeps the first maximum.
     */
    private static Double recalculateReferenceVector(final SortedMap<Double, Integer> connectionsAndAngles,
            final double angleOfOneSector) {
        final List<Double> angles = new ArrayList<>((int) (connectionsAndAngles.size() / 0.75 + 2));
        angles.addAll(connectionsAndAngles.keySet());
        final int[] properAngleCount = calculateProperAngleCount(angles, angleOfOneSector);
        final int indexOfMax = maximalSearch(properAngleCount);
        return angles.get(indexOfMax);
    }

    /**
     * Index of the first largest count; the array must be non-empty, since element 0 is read
     * unconditionally.
     */
    private static int maximalSearch(final int[] goodAngleCount) {
        int indexOfMax = 0;
        int max = goodAngleCount[0];
        for (int i = 1; i < goodAngleCount.length; i++) {
            if (goodAngleCount[i] > max) {
                max = goodAngleCount[i];
                indexOfMax = i;
            }
        }
        return indexOfMax;
    }

    /**
     * For each angle i, counts the angles j lying (j - i) sectors away, using sorted positions as
     * the expected step count. For j < i the pair is measured across a full turn: 2π is added to
     * the gap and size sectors to the target, which equals the plain check when size sectors make
     * one full turn, as with three 120-degree or four 90-degree sectors.
     */
    private static int[] calculateProperAngleCount(final List<Double> angles, final double angleOfOneSector) {
        final int[] properAngleCount = new int[angles.size()];
        for (int i = 0; i < angles.size(); i++) {
            for (int j = 0; j < angles.size(); j++) {
                if (i < j) {
                    final double angleDifference = angles.get(j) - angles.get(i);
                    if (abs(angleDifference - (j - i) * angleOfOneSector) < EPSILON) {
                        properAngleCount[i]++;
                    }
                }
                else if (i > j) {
                    final double angleDifference = (2 * PI) + angles.get(i) - angles.get(j);
                    if (abs(angleDifference - ((angles.size() - j + i) * angleOfOneSector)) < EPSILON) {
                        properAngleCount[i]++;
                    }
                }
            }
        }
        return properAngleCount;
    }

    /**
     * Angle, as given by Vector2D.getAngle, from the reference vector to the vector pointing from
     * referenceAtom to its neighbour across the given bond.
     */
    private static <T extends BasicStructure & Structure2D> double calculateAngle(final T structure,
            final Vector2D referenceVector, final int referenceAtom, final int connection) {
        final Vector2D vector = new Vector2D(structure.getLocation(referenceAtom),
                structure.getLocation(getOtherAtom(structure, connection, referenceAtom)));
        return Vector2D.getAngle(referenceVector, vector);
    }

    /**
     * Vector from the atom to its neighbour across the given bond; the other bonds' angles are
     * measured from it.
     */
    private static <T extends BasicStructure & Structure2D> Vector2D calculateReferenceVector(final T structure,
            final int referenceAtom, final int referenceConnection) {
        final int otherAtom = getOtherAtom(structure, referenceConnection, referenceAtom);
        return new Vector2D(structure.getLocation(referenceAtom), structure.getLocation(otherAtom));
    }

    /**
     * Chooses the ring rule from how many SSSR rings hold the atom and how many distinct ring
     * bonds they have at it: two rings with three ring bonds are fused, with two are bridged (both
     * rings use the same two bonds), and the remaining case, four, is spiro. Apart from spiro
     * atoms, which are also checked for how their rings face each other, an atom whose bonds all
     * lie in its rings gets an empty map.
     */
    private Map<Integer, Double> calculateAnglesAroundRingAtom(final int ringAtomIndex, final int[] connections) {
        final List<int[]> ringsAndRingBonds = result.ringInformation.get(ringAtomIndex);
        if (ringsAndRingBonds.size() == 1) {
            if (connections.length == 2) { // ring atom without chain ligand
                return Collections.emptyMap();
            }
            return checkAtomInOneRing(ringAtomIndex, ringsAndRingBonds.get(0));
        } else if (ringsAndRingBonds.size() == 2) {
            final BitSet ringBonds = collectRingBonds(ringsAndRingBonds);
            if (ringBonds.cardinality() == 3) { // fused
                if (connections.length == 3) { // fusion atom without chain ligand
                    return Collections.emptyMap();
                }
                return checkAtomInFusedRings(ringAtomIndex, connections, ringsAndRingBonds, ringBonds);
            } else if (ringBonds.cardinality() == 2) { // bridged ring atom
                if (connections.length == 2) { // bridged ring atom (no chain subst.)
                    return Collections.emptyMap();
                }
                // Both rings share these two bonds, so the first ring's pair serves as the
                // reference.
                return checkAtomInOneRing(ringAtomIndex, ringsAndRingBonds.get(0));
            } else { // spiro ring atom
                return checkSpiroAtom(ringAtomIndex, connections, ringsAndRingBonds, ringBonds);
            }
        } else if (ringsAndRingBonds.size() > 2) {
            final BitSet ringBonds = collectRingBonds(ringsAndRingBonds);
            // With three or more rings, a chain ligand's ideal direction depends on the whole ring
            // system, so it is left unjudged through the exception caught in checkAngles.
            if (hasChainLigand(ringAtomIndex, ringBonds)) {
                throw new UnsupportedOperationException("The checker can not tell whether a chain ligand of an"
                        + " atom in more than 3 rings angles the required angle as it depends on the whole"
                        + " (ring) system");
            } else {
                return Collections.emptyMap(); // can not be changed by any rotation of bonds
            }
        }
        // Not reached from checkAngles, which routes only atoms with at least one ring entry here.
        throw new IllegalArgumentException("An atom contained by zero rings should not be checked here");
    }

    /**
     * True as soon as one of the atom's bonds is outside the given ring bond set.
     */
    private boolean hasChainLigand(final int atom, final BitSet ringBonds) {
        for (final int connection : structure.getConnectionIndexes(atom)) {
            if (!ringBonds.get(connection)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Union of the two ring bonds stored per ring entry; shared bonds count once, which lets the
     * caller tell fused, bridged and spiro atoms apart by cardinality.
     */
    private BitSet collectRingBonds(final List<int[]> ringIndexAndRingBondPair) {
        final BitSet ringBonds = new BitSet(structure.getConnectionCount());
        for (final int[] ringInfo : ringIndexAndRingBondPair) {
            ringBonds.set(ringInfo[1]);
            ringBonds.set(ringInfo[2]);
        }
        return ringBonds;
    }

    /**
     * Takes a common reference from the two rings' reference bonds, measures chain bonds from it,
     * and treats the largest ring-bond angle as the sector covered by the rings. Chain bonds
     * inside that sector flag the atom; the rest of the turn is split evenly, so the k-th chain
     * bond is expected at referenceAngle + k * (2π - referenceAngle) / (chains + 1). Example:
     * rings spanning 240 degrees with one chain bond expect it at 300 degrees.
     */
    private Map<Integer, Double> checkAtomInFusedRings(final int ringAtomIndex, final int[] connections,
            final List<int[]> ringsAndRingBonds, final BitSet ringConnections) {
        final Point2D ringAtomLocation = structure.getLocation(ringAtomIndex);
        final int[] ringAndRingBonds1 = ringsAndRingBonds.get(0);
        final int[] ringAndRingBonds2 = ringsAndRingBonds.get(1);
        final Vector2D referenceVectorInRing1 = calculateRingReferenceBond(structure, ringAtomIndex, ringAtomLocation,
                ringAndRingBonds1[1], ringAndRingBonds1[2]);
        final Vector2D referenceVectorInRing2 = calculateRingReferenceBond(structure, ringAtomIndex, ringAtomLocation,
                ringAndRingBonds2[1], ringAndRingBonds2[2]);
        final Vector2D referenceVector = getBaseForSmallerPositiveAngle(referenceVectorInRing1, referenceVectorInRing2);
        final SortedMap<Double, Integer> anglesOfChainConnections = calculateChainLigandAngles(structure,
                ringAtomIndex, connections, ringConnections, referenceVector);
        final double referenceAngle = getReferenceAngle(structure, ringAtomIndex, ringAtomLocation, ringConnections,
                referenceVector);
        if (checkWrongOrientedConnections(anglesOfChainConnections.keySet(), referenceAngle)) {
            result.atomsWithBondInsideOfRing.set(ringAtomIndex);
        }
        // The ring bond count comes from the union, so a bond shared by both rings is subtracted
        // once.
        final int chainLigandCount = connections.length - ringConnections.cardinality();
        final double angleDifference = ((2 * PI) - referenceAngle) / (chainLigandCount + 1);
        final Map<Integer, Double> connectionsAndAngleDifferences = new HashMap<Integer, Double>();
        int chainLigand = 1;
        for (final Map.Entry<Double, Integer> angleAndBond: anglesOfChainConnections.entrySet()) {
            final double angle = angleAndBond.getKey();
            final Integer connection = angleAndBond.getValue();
            final double differenceFromExpected = referenceAngle + angleDifference * chainLigand++ - angle;
            if (abs(differenceFromExpected) > EPSILON) {
                connectionsAndAngleDifferences.put(connection, differenceFromExpected);
            }
        }
        return connectionsAndAngleDifferences;
    }

    /**
     * Largest angle from the reference vector among the given ring bonds, never below 0; with the
     * reference along one ring bond, this is the angle to the farthest ring bond, i.e. the sector
     * the rings cover at the atom.
     */
    private static <T extends BasicStructure & Structure2D & RingSearch> double getReferenceAngle(final T structure,
            final int ringAtomIndex, final Point2D ringAtomLocation, final BitSet ringConnections,
            final Vector2D referenceVector) {
        double referenceAngle = 0;
        for (int i = ringConnections.nextSetBit(0); i >= 0; i = ringConnections.nextSetBit(i + 1)) {
            final Point2D locationRingBond1OtherAtom = structure.getLocation(getOtherAtom(structure, i, ringAtomIndex));
            final Vector2D vectorBond = new Vector2D(ringAtomLocation, locationRingBond1OtherAtom);
            final double angle = Vector2D.getAngle(referenceVector, vectorBond);
            if (angle > referenceAngle) {
                referenceAngle = angle;
            }
        }
        return referenceAngle;
    }

    /**
     * Angles of the bonds not in ringConnections; equal angles are nudged up one ulp at a time
     * until unique, so two bonds drawn in the same direction both stay in the TreeMap instead of
     * one replacing the other.
     */
    private static <T extends BasicStructure & Structure2D & RingSearch> SortedMap<Double, Integer> calculateChainLigandAngles(
            final T structure, final int ringAtomIndex, final int[] connections, final BitSet ringConnections,
            final Vector2D referenceVector) {
        final SortedMap<Double, Integer> anglesOfChainConnections = new TreeMap<>();
        for (final int connection : connections) {
            if (!ringConnections.get(connection)) {
                double angle = calculateAngle(structure, referenceVector, ringAtomIndex, connection);
                while (anglesOfChainConnections.containsKey(angle)) {
                    angle += Math.ulp(angle);
                }
                anglesOfChainConnections.put(angle, connection);
            }
        }
        return anglesOfChainConnections;
    }

    /**
     * Expects the two rings to face away from each other: with ideal ring angles π(n-2)/n, the
     * second ring's reference bond should lie at π + r1/2 - r2/2 from the first ring's, which puts
     * the rings' bisectors opposite. Example: a five-ring (108 degrees) and a six-ring (120
     * degrees) give 180 + 54 - 60 = 174 degrees. A deviation is charged to the second ring's first
     * stored bond. Chain bonds are then split into the gap before the second ring and the gap
     * after it.
     */
    private Map<Integer, Double> checkSpiroAtom(final int ringAtomIndex, final int[] connections,
            final List<int[]> ringsAndRingBonds, final BitSet ringConnections) {
        final Point2D ringAtomLocation = structure.getLocation(ringAtomIndex);
        final int[] ringAndRingBonds1 = ringsAndRingBonds.get(0);
        final int[] ringAndRingBonds2 = ringsAndRingBonds.get(1);
        final int ringSize1 = structure.getSSSR()[ringAndRingBonds1[0]].length;
        final int ringSize2 = structure.getSSSR()[ringAndRingBonds2[0]].length;
        final double ringAngle1 = Math.PI * (ringSize1 - 2) / ringSize1;
        final double ringAngle2 = Math.PI * (ringSize2 - 2) / ringSize2;
        final Vector2D referenceVectorInRing1 = calculateRingReferenceBond(structure, ringAtomIndex, ringAtomLocation,
                ringAndRingBonds1[1], ringAndRingBonds1[2]);
        final Vector2D referenceVectorInRing2 = calculateRingReferenceBond(structure, ringAtomIndex, ringAtomLocation,
                ringAndRingBonds2[1], ringAndRingBonds2[2]);
        final double ringReferenceConnectionAngle = Vector2D.getAngle(referenceVectorInRing1, referenceVectorInRing2);
        final double expectedAngle = PI + ringAngle1 / 2 - ringAngle2 / 2;
        final Map<Integer, Double> connectionsAndAngleDifferences = new HashMap<>();
        final double differenceFromExpected = expectedAngle - ringReferenceConnectionAngle;
        if (abs(differenceFromExpected) > EPSILON) {
            connectionsAndAngleDifferences.put(ringAndRingBonds2[1], differenceFromExpected);
        }
        // A spiro atom has four ring bonds, two per ring, so any further bonds are chain ligands.
        final int chainLigandCount = connections.length - 4;
        if (chainLigandCount == 0) {
            return connectionsAndAngleDifferences;
        }
        final SortedMap<Double, Integer> anglesOfChainConnections = calculateChainLigandAngles(structure, ringAtomIndex,
                connections, ringConnections, referenceVectorInRing1);
        if (checkWrongOrientedConnectionsAroundSpiroAtom(anglesOfChainConnections.keySet(), ringAngle1, ringAngle2,
                ringReferenceConnectionAngle)) {
            result.atomsWithBondInsideOfRing.set(ringAtomIndex);
        }
        // Angles are ascending, so counting stops at the first chain bond at or beyond the
        // expected start of the second ring.
        int chainLigandCountInSlice1 = 0;
        for (final double angle: anglesOfChainConnections.keySet()) {
            if (!(angle < expectedAngle)) {
                break;
            }
            chainLigandCountInSlice1++;
        }
        final int chainLigandCountInSlice2 = chainLigandCount - chainLigandCountInSlice1;
        final double[] expectedAngles = calculateExpectedAnglesAroundSpiroAtom(ringAngle1, expectedAngle, ringAngle2,
                chainLigandCountInSlice1, chainLigandCountInSlice2);
        int positionInArray = 0;
        for (final Map.Entry<Double, Integer> angleAndBond: anglesOfChainConnections.entrySet()) {
            final double angle = angleAndBond.getKey();
            final Integer connection = angleAndBond.getValue();
            final double differenceFromExpectedInner = expectedAngles[positionInArray++] - angle;
            if (abs(differenceFromExpectedInner) > EPSILON) {
                connectionsAndAngleDifferences.put(connection, differenceFromExpectedInner);
            }
        }
        return connectionsAndAngleDifferences;
    }

    /**
     * Flags a chain bond lying within the first ring's ideal sector, or within the second ring's
     * ideal sector measured from its actual start.
     */
    private static boolean checkWrongOrientedConnectionsAroundSpiroAtom(final Set<Double> angles,
            final double ringAngle1, final double ringAngle2, final double angleOfRingReferenceConnections) {
        for (final double angle: angles) {
            if (angle < ringAngle1 || angle > angleOfRingReferenceConnections
                    && angle < angleOfRingReferenceConnections + ringAngle2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Spreads slice-1 bonds evenly between the end of the first ring (ringAngle1) and the expected
     * start of the second ring, and slice-2 bonds evenly between the end of the second ring and a
     * full turn. Example with two six-rings and one bond per slice: 150 and 330 degrees.
     */
    private static double[] calculateExpectedAnglesAroundSpiroAtom(final double ringAngle1, final double expectedAngle,
            final double ringAngle2, final int chainLigandCountInSlice1, final int chainLigandCountInSlice2) {
        final double[] expectedAngles = new double[chainLigandCountInSlice1 + chainLigandCountInSlice2];
        double baseAngle = ringAngle1;
        double angleDifference = (expectedAngle - baseAngle) / (chainLigandCountInSlice1 + 1);
        for (int i = 0; i < chainLigandCountInSlice1; i++) {
            expectedAngles[i] = baseAngle + angleDifference * (i + 1);
        }
        baseAngle = expectedAngle + ringAngle2;
        angleDifference = ((2 * PI) - baseAngle) / (chainLigandCountInSlice2 + 1);
        for (int i = 0; i < chainLigandCountInSlice2; i++) {
            expectedAngles[i + chainLigandCountInSlice1] = baseAngle + angleDifference * (i + 1);
        }
        return expectedAngles;
    }

    /**
     * Uses one ring bond as reference, takes the ring's angle at the atom as the excluded sector,
     * and compares the chain bonds in ascending order with calculateExpectedAnglesSorted, here
     * with a tolerance of 1.1 * EPSILON.
     */
    private Map<Integer, Double> checkAtomInOneRing(final int ringAtomIndex, final int[] ringAndRingBonds) {
        final Point2D ringAtomLocation = structure.getLocation(ringAtomIndex);
        final int ringBond1 = ringAndRingBonds[1];
        final int ringBond2 = ringAndRingBonds[2];
        final Vector2D referenceVector = calculateRingReferenceBond(structure, ringAtomIndex, ringAtomLocation,
                ringBond1, ringBond2);
        final BitSet ringBonds = new BitSet(structure.getConnectionCount());
        ringBonds.set(ringBond1);
        ringBonds.set(ringBond2);
        final double innerAngleOfRing = getReferenceAngle(structure, ringAtomIndex, ringAtomLocation, ringBonds,
                referenceVector);
        final SortedMap<Double, Integer> anglesOfBonds = calculateAnglesOfConnections(structure, ringAtomIndex,
                ringAtomLocation, referenceVector, ringBonds);
        // Any chain bond measured below the ring angle points into the ring's sector and flags the
        // atom.
        if (checkWrongOrientedConnections(anglesOfBonds.keySet(), innerAngleOfRing)) {
            result.atomsWithBondInsideOfRing.set(ringAtomIndex);
        }
        final Map<Integer, Double> connectionsAndAngleDifferences = new HashMap<>();
        final double[] expectedAngles = calculateExpectedAnglesSorted(innerAngleOfRing, anglesOfBonds.size());
        int i = 0;
        for (final Map.Entry<Double, Integer> angleAndBondIndex: anglesOfBonds.entrySet()) {
            final double differenceFromExpected = expectedAngles[i++] - angleAndBondIndex.getKey();
            if (abs(differenceFromExpected) > 1.1 * EPSILON) {
                connectionsAndAngleDifferences.put(angleAndBondIndex.getValue(), differenceFromExpected);
            }
        }
        return connectionsAndAngleDifferences;
    }

    private static boolean checkWrongOrientedConnections(final Set<Double> angles, final double minimalAngle) {
        for (final double angle: angles) {
            if (angle < minimalAngle) {
                return true;
            }
        }
        return false;
    }

    /**
     * Of the two vectors from the ring atom to its ring neighbours, returns the one from which the
     * other is reached by a positive-signed turn, so the same bond is chosen whichever order the
     * two are passed in, unless they are collinear.
     */
    private static <T extends BasicStructure & Structure2D> Vector2D calculateRingReferenceBond(final T structure,
            final int ringAtomIndex, final Point2D ringAtomLocation, final int ringBond1, final int ringBond2) {
        final Point2D locationRingBond1OtherAtom = structure.getLocation(getOtherAtom(structure, ringBond1, ringAtomIndex));
        final Vector2D vectorBond1 = new Vector2D(ringAtomLocation, locationRingBond1OtherAtom);
        final Point2D locationRingBond2OtherAtom = structure.getLocation(getOtherAtom(structure, ringBond2, ringAtomIndex));
        final Vector2D vectorBond2 = new Vector2D(ringAtomLocation, locationRingBond2OtherAtom);
        return getBaseForSmallerPositiveAngle(vectorBond1, vectorBond2);
    }

    /**
     * A zero cross product counts as positive, so collinear vectors return the first argument.
     */
    private static Vector2D getBaseForSmallerPositiveAngle(final Vector2D vectorBond1, final Vector2D vectorBond2) {
        final int crossSign = calculateCrossProductSign(vectorBond1, vectorBond2);
        final Vector2D referenceVector;
        if (crossSign > 0) {
            referenceVector = vectorBond1;
        } else {
            referenceVector = vectorBond2;
        }
        return referenceVector;
    }

    /**
     * Expected chain-bond angles after a ring sector of excludedAngle. One bond sits at π +
     * excludedAngle/2, opposite the middle of the ring sector; two bonds sit symmetric about that
     * direction with ANGLE_RATIO of the free angle between them; three or more split the free
     * angle evenly. Zero bonds give an empty array.
     */
    private static double[] calculateExpectedAnglesSorted(final double excludedAngle, final int ligandCount) {
        final double[] expectedAngles = new double[ligandCount];
        if (ligandCount == 1) {
            expectedAngles[0] = PI + excludedAngle / 2;
        } else if (ligandCount == 2) {
            final double freeAngle = 2 * PI - excludedAngle;
            expectedAngles[0] = excludedAngle + freeAngle * (1 - ANGLE_RATIO) / 2;
            expectedAngles[1] = excludedAngle + freeAngle * (1 + ANGLE_RATIO) / 2;
        } else {
            final double difference = (2 * PI - excludedAngle) / (ligandCount + 1);
            for (int i = 0; i < ligandCount; i++) {
                expectedAngles[i] = excludedAngle + difference * (i + 1);
            }
        }
        return expectedAngles;
    }

    /**
     * Angles of each bond of the atom that is not in excludedBonds, keyed by angle and made unique
     * by ulp steps as in calculateChainLigandAngles.
     */
    private static <T extends BasicStructure & Structure2D> SortedMap<Double, Integer> calculateAnglesOfConnections(
            final T structure, final int referenceAtom, final Point2D referenceAtomLocation,
            final Vector2D referenceVector, final BitSet excludedBonds) {
        final SortedMap<Double, Integer> angleAndBond = new TreeMap<>();
        for (final int connection : structure.getConnectionIndexes(referenceAtom)) {
            if (excludedBonds.get(connection)) {
                continue;
            }
            final Point2D otherAtomLocation = structure.getLocation(getOtherAtom(structure, connection,
                    referenceAtom));
            final Vector2D vector = new Vector2D(referenceAtomLocation, otherAtomLocation);
            double angle = Vector2D.getAngle(referenceVector, vector);
            while (angleAndBond.containsKey(angle)) {
                angle += Math.ulp(angle);
            }
            angleAndBond.put(angle, connection);
        }
        return angleAndBond;
    }

    /**
     * Sign of the z-component of the 2D cross product; zero is mapped to +1.
     */
    private static int calculateCrossProductSign(final Vector2D vector1, final Vector2D vector2) {
        return (vector1.getX() * vector2.getY() - vector1.getY() * vector2.getX()) >= 0 ? 1 : -1;
    }

    /**
     * Output of one checking pass, shared with the package: rotations per atom and bond, the ring
     * table, atoms with a chain bond drawn inside a ring, and the unknown-angle flag.
     */
    public static final class Result<T extends BasicStructure & Structure2D> implements BondCheckerResult<T> {

        private final T structure;

        /**
         * Atom index to (bond index to expected-minus-measured angle in radians); only atoms with
         * at least one deviation have an entry, and a bond may appear under both of its atoms.
         */
        private final Map<Integer, Map<Integer, Double>> requiredRotationAngles;

        /**
         * Atom index to entries {SSSR ring index, ring bond, ring bond}; set by checkAngles before
         * any atom is visited.
         */
        private Map<Integer, List<int[]>> ringInformation;

        /**
         * Atoms with a chain bond measured inside a ring sector; set by the ring checks
         * independently of the rotation map.
         */
        private final BitSet atomsWithBondInsideOfRing;

        /**
         * Cache for getInvalidBonds; null until the first call.
         */
        private Set<Integer> invalidBonds = null;

        private boolean hasUnknownAngles = false;

        private Result(final T structure) {
            this.structure = structure;
            this.requiredRotationAngles = new HashMap<>();
            this.atomsWithBondInsideOfRing = new BitSet(structure.getNodeCount());
        }

        Map<Integer, List<int[]>> getRingInformation() {
            return this.ringInformation;
        }

        public Map<Integer, Map<Integer, Double>> getRequiredRotationAngles() {
            return this.requiredRotationAngles;
        }

        /**
         * Computed on the first call and cached, so changes made to the rotation map afterwards
         * are not seen.
         */
        @Override
        public Set<Integer> getInvalidBonds() {
            if (invalidBonds == null) {
                invalidBonds = collectInvalidBonds(requiredRotationAngles);
            }
            return invalidBonds;
        }

        /**
         * Union of bond indexes across all atoms; a bond reported at both of its ends appears
         * once.
         */
        private Set<Integer> collectInvalidBonds(final Map<Integer, Map<Integer, Double>> connectionsAndAngleDifferences) {
            final Set<Integer> invalidBonds = new SetWithBitSet(structure.getConnectionCount());
            for (final Map<Integer, Double> connectionsAndAngleDifference : connectionsAndAngleDifferences.values()) {
                invalidBonds.addAll(connectionsAndAngleDifference.keySet());
            }
            return invalidBonds;
        }

        @Override
        public T getStructure() {
            return this.structure;
        }

        BitSet getAtomsWithBondInsideOfRing() {
            return this.atomsWithBondInsideOfRing;
        }

        /**
         * If a ring atom is contained by more than two rings there may be chain ligands which angles are not trivial,
         * as the whole (ring) system has to be taken into account. This is not implemented. If there are such ring
         * atoms then this method returns with {@code true}.
         *
         * @return whether there are atoms and/or their connections which arrangement has not been checked
         */
        public boolean hasUnknownAngles() {
            return this.hasUnknownAngles;
        }

        void setHasUnknownAngles(final boolean unknownAngles) {
            this.hasUnknownAngles = unknownAngles;
        }
    }
}
