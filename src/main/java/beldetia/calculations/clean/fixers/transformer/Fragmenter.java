/*
 * Splits a structure into connected pieces once the excluded connections are taken out, and wraps
 * each piece as a Fragment. calculateConnectedFragments runs a breadth-first search from the
 * lowest unvisited node and collects each reached connection once. createFragment then attaches
 * the SSSR rings accepted by the piece's connection set, as ascending bond-index arrays from
 * convertToIntArray. getOtherNode crosses a connection from its known end.
 */
package beldetia.calculations.clean.fixers.transformer;

import beldetia.calculations.clean.fixers.util.SetWithBitSet;
import beldetia.calculations.interfaces.BasicStructure;
import beldetia.calculations.interfaces.RingSearch;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Queue;

public final class Fragmenter {

    public static <T extends BasicStructure & RingSearch> Collection<Fragment> calculateConnectedFragments(T structure,
            Collection<Integer> excludedConnections) {
        Collection<Fragment> fragments = new ArrayList<>();
        int N = structure.getNodeCount();
        BitSet notProcessedNodes = new BitSet(N);
        notProcessedNodes.set(0, N);
        // Each pass of this loop visits one whole component and clears every node it polls, so
        // there is one pass per component, isolated nodes included.
        while (notProcessedNodes.cardinality() > 0) {
            Queue<Integer> nodesToBeProcessed = new ArrayDeque<>();
            Integer startNode = notProcessedNodes.nextSetBit(0);
            nodesToBeProcessed.add(startNode);
            SetWithBitSet connectionsOfTheFragment = new SetWithBitSet(structure.getConnectionCount());
            BitSet nodesOfFragment = new BitSet(N);
            nodesOfFragment.set(startNode);
            while (!nodesToBeProcessed.isEmpty()) {
                Integer currentNode = nodesToBeProcessed.poll();
                for (int connection : structure.getConnectionIndexes(currentNode)) {
                    // A connection already collected was reached from its other end, so skipping
                    // it keeps each bond once per fragment; excluded connections act as cuts
                    // between fragments.
                    if (excludedConnections.contains(connection)
                            || connectionsOfTheFragment.contains(connection)) {
                        continue;
                    }
                    Integer otherNode = getOtherNode(structure, connection, currentNode);
                    // Nodes are marked when queued rather than when polled, so a node reachable
                    // over several bonds enters the queue only once.
                    if (!nodesOfFragment.get(otherNode)) {
                        nodesToBeProcessed.add(otherNode);
                        nodesOfFragment.set(otherNode);
                    }
                    connectionsOfTheFragment.add(connection);
                }
                notProcessedNodes.clear(currentNode);
            }
            // A component with no usable connection, such as a lone node, yields no fragment.
            if (!connectionsOfTheFragment.isEmpty()) fragments.add(
                    createFragment(structure.getSSSRBondsAsBitSet(),
                    connectionsOfTheFragment));
        }
        return fragments;
    }

    private static Fragment createFragment(BitSet[] sssrBonds, SetWithBitSet connections) {
        Fragment.Builder builder = Fragment.builder();
        builder.setOKBonds(connections);
        // Each SSSR ring is tested against the fragment's connections as a whole bond set; the
        // accepted ones become the fragment's rings.
        for (BitSet ringBonds : sssrBonds) {
            if (connections.contains(ringBonds)) {
                builder.addContainedRing(convertToIntArray(ringBonds));
            }
        }
        return builder.build();
    }

    private static int[] convertToIntArray(BitSet bitSet) {
        int[] intArray = new int[bitSet.cardinality()];
        int bCount = 0;
        // Walks the set bits in ascending order; e.g. bits {2, 5, 7} give [2, 5, 7].
        for (int i = bitSet.nextSetBit(0); i >= 0; i = bitSet.nextSetBit(i + 1)) {
            intArray[bCount++] = i;
        }
        return intArray;
    }

    private static <T extends BasicStructure> Integer getOtherNode(T structure, int connection,
            Integer referenceNode) {
        int endNode1 = structure.getEndPoint1(connection);
        int endNode2 = structure.getEndPoint2(connection);
        // The comparison unboxes referenceNode; a connection that does not touch it is a caller
        // error and throws.
        if (endNode1 == referenceNode) {
            return endNode2;
        }
        if (endNode2 == referenceNode) {
            return endNode1;
        }
        throw new IllegalArgumentException("The given connection does not contain the given node");
    }
}
