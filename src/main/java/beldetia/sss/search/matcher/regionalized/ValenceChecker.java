/*
 * Models a region of a molecule's bonds as a graph, with atoms as nodes and bonds as edges, and
 * estimates how many electrons can still be placed on the bonds that are not yet fixed. The
 * constructor builds the graph from bond endpoint records. fixRegionBond checks valence at both
 * ends, then removes the edge and any node left without edges, logging the removal.
 * getMaxRemainingElectronCount resets the mutable node degrees and edge estimates, peels terminal
 * nodes to assign bond orders, and adds a cyclic bound for edges left unassigned. The code uses
 * one atom index for the same atom in the generic, Kekulé and evolving molecules.
 */
package beldetia.sss.search.matcher.regionalized;

import beldetia.common.util.Pair;
import beldetia.core.calculations.BondClassifier;
import beldetia.sss.search.matcher.BondAromaticityMarker;
import beldetia.sss.search.matcher.RegionMatchingLogger;
import beldetia.struc.BondType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.search.graphs.SimpleGraph;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ValenceChecker {

    /**
     * Its molecule holds the partly fixed bond types; it is read for remaining valence and for
     * counting ANY bonds.
     */
    private final EvolvingGenericTautomerHandler evolvingGenericTautomerHandler;

    /**
     * One region atom, keyed by its atom index; remainingRegionDegree is -1 until resetRegionGraph
     * sets it to the atom's remaining valence, then falls as bond orders are assigned, and 0 marks
     * the node as processed.
     */
    static class RegionNode {
        final int origGraphIndex;
        int remainingRegionDegree = -1;

        RegionNode(int origGraphIndex) {
            this.origGraphIndex = origGraphIndex;
        }

        @Override
        public String toString() {
            return String.format(" o-%d d-%d", origGraphIndex, remainingRegionDegree);
        }

        /**
         * Uses only the index, so nodes that are equal, which must share the index, always hash
         * alike.
         */
        @Override
        public int hashCode() {
            return origGraphIndex;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            RegionNode that = (RegionNode) o;
            return origGraphIndex == that.origGraphIndex &&
                    remainingRegionDegree == that.remainingRegionDegree;
        }
    }

    /**
     * One region bond, keyed by its bond index; estimatedBondType 0 means the peeling pass has not
     * assigned an order yet.
     */
    public static class RegionEdge {
        private final int origBondIdx;
        int estimatedBondType = 0;

        public RegionEdge(int bIdx) {
            this.origBondIdx = bIdx;
        }

        @Override
        public int hashCode() {
            return origBondIdx;
        }

        @Override
        public String toString() {
            return origBondIdx + " e-" + estimatedBondType;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            RegionEdge that = (RegionEdge) o;
            return origBondIdx == that.origBondIdx &&
                    estimatedBondType == that.estimatedBondType;
        }
    }

    /**
     * Holds only bonds not yet fixed; fixRegionBond shrinks it, and each estimate pass runs over
     * what is left.
     */
    private final RegionGraph<RegionNode, RegionEdge> remainingRegionGraph = RegionGraphCreatorFactory.INSTANCE.createRegionGraph();
    /**
     * Filled once in initRegionGraph; entries stay after their edges leave the graph.
     */
    private Map<Integer, RegionEdge> bondIdx2Edge;
    /**
     * Supplies charge, valence, element number and Kekulé bond types for each atom index.
     */
    private final Molecule kekuleOrigMol;
    private final BondClassifier classifier;
    private final Molecule originalGenericTautomer;
    private final TautomerRegionMatcher matcher;
    /**
     * Bonds flagged aromatic by BondAromaticityMarker, counted as aromatic alongside bonds typed
     * AROMATIC.
     */
    private final Set<MolBond> markedAromaticBonds;


    public ValenceChecker(HashSet<MoleculeTautomerRegionAdministrator.BondEndPoints> regionBondIndexes,
                          Molecule targetValenceGraph, Molecule kekuleOrigMol,
                          EvolvingGenericTautomerHandler evolvingGenericTautomerObj, TautomerRegionMatcher matcher) {

        this.originalGenericTautomer = targetValenceGraph;
        this.matcher = matcher;

        this.markedAromaticBonds = BondAromaticityMarker.AROMATIC.getMarkedBonds(originalGenericTautomer);
        this.kekuleOrigMol = kekuleOrigMol;
        this.evolvingGenericTautomerHandler = evolvingGenericTautomerObj;

        // Ring membership is computed once on the evolving molecule and then queried by atom index
        // pairs from the region.
        classifier = new BondClassifier();
        classifier.classify(evolvingGenericTautomerObj.getMol());

        initRegionGraph(regionBondIndexes);
    }

    private void initRegionGraph(HashSet<MoleculeTautomerRegionAdministrator.BondEndPoints> regionBondIndexes) {
        // The first pass makes one node per distinct endpoint, so bonds sharing an atom share a
        // node before any edge is added.
        Map<Integer, RegionNode> orig2RegionNode = new HashMap<>();

        for (MoleculeTautomerRegionAdministrator.BondEndPoints bondEndp : regionBondIndexes) {
            for (int origRegionIndex : new int[]{bondEndp.smaller, bondEndp.larger}) {
                if (orig2RegionNode.get(origRegionIndex) == null) {
                    RegionNode newNode = new RegionNode(origRegionIndex);
                    orig2RegionNode.put(origRegionIndex, newNode);
                    remainingRegionGraph.addVertex(newNode);
                }
            }
        }

        bondIdx2Edge = new HashMap<>();
        for (MoleculeTautomerRegionAdministrator.BondEndPoints bondEndp : regionBondIndexes) {
            RegionEdge newEdge = new RegionEdge(bondEndp.bIdx);
            // Each edge runs from the smaller to the larger endpoint index.
            remainingRegionGraph.addEdge(newEdge, orig2RegionNode.get(bondEndp.smaller), orig2RegionNode.get(bondEndp.larger));
            bondIdx2Edge.put(bondEndp.bIdx, newEdge);
        }
    }

    /**
     * Returns false and leaves the graph unchanged when an endpoint's remaining valence is below
     * its count of ANY bonds, e.g. remaining valence 1 with two ANY bonds; otherwise drops the
     * bond's edge.
     */
    public boolean fixRegionBond(int tBondIdx, int fixedType) {
        MolBond genTautBond = originalGenericTautomer.getBond(tBondIdx);

        for (MolAtom endPoint : new MolAtom[]{genTautBond.getAtom1(), genTautBond.getAtom2()}) {
            int remainingValence = calcRemainingValenceCountForAtom(originalGenericTautomer.indexOf(endPoint));
            int notYetFixedBondCount = getNotYetFixedBondCount(endPoint);

            if (remainingValence < notYetFixedBondCount) {
                return false;
            }
        }

        // The bond must belong to the region, since a bond index outside it has no entry here.
        RegionEdge valenceGraphEdge = bondIdx2Edge.get(tBondIdx);

        RegionNode node1 = remainingRegionGraph.getOriginOfEdgeHavingContent(valenceGraphEdge);
        RegionNode node2 = remainingRegionGraph.getDestinationOfEdgeHavingContent(valenceGraphEdge);
        // The endpoints are read before removal because the log entry needs them once the edge is
        // gone.
        remainingRegionGraph.removeEdgeHavingContent(valenceGraphEdge);
        matcher.getLogOut().addChange(RegionMatchingLogger.createEdgeRemovalChange(remainingRegionGraph, valenceGraphEdge, node1, node2));

        // A node left without edges is dropped so later terminal and degree-sum counts ignore it.
        if (remainingRegionGraph.getAllEdgeContentsOf(node1).isEmpty()) {
            remainingRegionGraph.removeVertex(node1);
        }
        if (remainingRegionGraph.getAllEdgeContentsOf(node2).isEmpty()) {
            remainingRegionGraph.removeVertex(node2);
        }
        return true;
    }

    /**
     * Counts the ANY-typed bonds on the same-index atom of the evolving molecule.
     */
    private int getNotYetFixedBondCount(MolAtom endPoint) {
        return (int) evolvingGenericTautomerHandler.getMol().getAtom(originalGenericTautomer.indexOf(endPoint)).bonds()
                .stream().filter(b -> b.getBondType() == BondType.ANY).count();
    }

    /**
     * Nodes are taken from the end of the list, so it acts as a stack. A terminal with one
     * unprocessed neighbour gets an order and adds two electrons per order. Example: terminal
     * degree 2, neighbour degree 3 with one other unprocessed neighbour gives min(2, 3-2+1)=2,
     * adding 4 and leaving the neighbour at 1.
     */
    public int getMaxRemainingElectronCount() {
        resetRegionGraph();

        int eCount = 0;
        LinkedList<RegionNode> terminalNodes = initTerminalNodes();

        while (!terminalNodes.isEmpty()) {
            RegionNode node = terminalNodes.removeLast();
            // A limit of 2 is enough to tell exactly one neighbour from several.
            List<Pair<RegionNode, RegionEdge>> neighbours = getNonProcessedNeighbours(node, 2);

            if (neighbours.size() == 1) {
                Pair<RegionNode, RegionEdge> neighbour = neighbours.get(0);
                RegionEdge neighbourEdge = neighbour.right();
                RegionNode neighbourNode = neighbour.left();

                int bondTypeOfTerminalBond = calculateBondTypeOfTerminalBond(node, neighbourNode, neighbourEdge);

                neighbourEdge.estimatedBondType = bondTypeOfTerminalBond;

                eCount += bondTypeOfTerminalBond * 2;
                node.remainingRegionDegree = 0;
                neighbourNode.remainingRegionDegree -= bondTypeOfTerminalBond;

                // The neighbour joins the stack once only one unprocessed neighbour remains.
                if (getNonProcessedNeighbourCount(neighbourNode, 2) == 1) {
                    terminalNodes.add(neighbourNode);
                }
            } else {
                node.remainingRegionDegree = 0;
            }

            // When the stack empties, the ring pass may refill it and the loop goes on.
            if (terminalNodes.isEmpty()) {
                eCount = addRingAtomsWithOnlySingleBonds(eCount, terminalNodes);
            }
        }

        // Edges whose order is still 0 are covered by the cyclic bound.
        eCount = eCount + getRemainingCyclicECount();
        return eCount;
    }

    /**
     * For a ring bond, an aromatic bond with an end carrying more than two aromatic bonds gets 2.
     * Otherwise the basic order is capped at 2 and lowered to 1 when it would cumulate double ring
     * bonds. A non-ring bond takes the uncapped basic order.
     */
    private int calculateBondTypeOfTerminalBond(RegionNode terminalNode, RegionNode neighbour, RegionEdge edgeToNeighbour) {
        if (classifier.isRingBond(terminalNode.origGraphIndex, neighbour.origGraphIndex)) {
            if (isAromaticBond(originalGenericTautomer.getBond(edgeToNeighbour.origBondIdx))) {
                if (originalAtomAromaticBondCount(terminalNode.origGraphIndex) > 2 ||
                        originalAtomAromaticBondCount(neighbour.origGraphIndex) > 2) {
                    return 2;
                }
            }

            int bondTypeOfTerminalBond = Math.min(calculateBasicBondTypeOfTerminalBond(terminalNode, neighbour), 2);
            if (isCumulatedDoubleRingBond(terminalNode, edgeToNeighbour, bondTypeOfTerminalBond)) {
                bondTypeOfTerminalBond = 1;
            }
            return bondTypeOfTerminalBond;
        }

        return calculateBasicBondTypeOfTerminalBond(terminalNode, neighbour);
    }

    private int calculateBasicBondTypeOfTerminalBond(RegionNode terminalNode, RegionNode neighbour) {
        // Counting up to degree+1 suffices, as a larger count already drives the second term below
        // 1.
        int neighbourConnCount = getNonProcessedNeighbourCount(neighbour, neighbour.remainingRegionDegree + 1);
        // Reserves one order for each other unprocessed neighbour of the neighbour. Example:
        // neighbour degree 4 with three unprocessed neighbours allows 4-3+1=2.
        return Math.min(terminalNode.remainingRegionDegree, neighbour.remainingRegionDegree - neighbourConnCount + 1);
    }

    /**
     * True only for carbon or nitrogen (atomic number 6 or 7) getting order above 1 while another
     * of its edges already has order above 1 on a ring bond.
     */
    private boolean isCumulatedDoubleRingBond(RegionNode terminalNode, RegionEdge edgeToNeighbour, int bondTypeOfTerminalBond) {
        if (bondTypeOfTerminalBond > 1) {
            MolAtom origTerminalAtom = kekuleOrigMol.getAtom(terminalNode.origGraphIndex);

            if (origTerminalAtom.getAtno() > 7 || origTerminalAtom.getAtno() < 6) {
                return false;
            }

            for (RegionEdge edgeOfNode : remainingRegionGraph.getAllEdgeContentsOf(terminalNode)) {
                if (edgeOfNode != edgeToNeighbour) {
                    if (edgeOfNode.estimatedBondType > 1) {
                        RegionNode node1 = remainingRegionGraph.getOriginOfEdgeHavingContent(edgeOfNode);
                        RegionNode node2 = remainingRegionGraph.getDestinationOfEdgeHavingContent(edgeOfNode);

                        RegionNode edgeOtherEnd = node1 == terminalNode ? node2 : node1;
                        if (classifier.isRingBond(terminalNode.origGraphIndex, edgeOtherEnd.origGraphIndex)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * A node whose unprocessed neighbour count equals its remaining degree can give each bond only
     * order 1. Example: degree 2 with two such neighbours adds 4. The node is closed, each
     * neighbour loses one degree, and neighbours with at most one unprocessed neighbour are
     * pushed. Closed nodes match with 0 and add nothing.
     */
    private int addRingAtomsWithOnlySingleBonds(int eCount,
                                                LinkedList<RegionNode> terminalNodes) {
        for (RegionNode nodeRing : remainingRegionGraph.getVertices()) {
            List<Pair<RegionNode, RegionEdge>> ringNeighbours = getNonProcessedNeighbours(nodeRing, nodeRing.remainingRegionDegree + 1);
            if (ringNeighbours.size() == nodeRing.remainingRegionDegree) {
                eCount += nodeRing.remainingRegionDegree * 2;
                nodeRing.remainingRegionDegree = 0;

                for (Pair<RegionNode, RegionEdge> ringNeighbour : ringNeighbours) {
                    RegionNode regionNode = ringNeighbour.left();
                    regionNode.remainingRegionDegree--;
                    if (getNonProcessedNeighbourCount(regionNode, 2) <= 1) {
                        terminalNodes.add(regionNode);
                    }
                }
            }
        }
        return eCount;
    }

    /**
     * Seeds are nodes with exactly one incident edge, whatever their remaining degree.
     */
    private LinkedList<RegionNode> initTerminalNodes() {
        LinkedList<RegionNode> terminalNodes = new LinkedList<>();
        for (RegionNode node : remainingRegionGraph.getVertices()) {
            Collection<RegionEdge> incidentEdges = remainingRegionGraph.getAllEdgeContentsOf(node);
            if (incidentEdges.size() == 1) {
                terminalNodes.add(node);
            }
        }
        return terminalNodes;
    }

    /**
     * Both counts are upper bounds, so the smaller is used.
     */
    private int getRemainingCyclicECount() {
        int nodeDegreeEstimate = getNodeDegreeBasedEstimate();

        int edgeCountBasedEstimate = getEdgeCountBasedEstimate();

        return Math.min(edgeCountBasedEstimate, nodeDegreeEstimate);
    }

    /**
     * Only edges still at order 0 count: ring edges give 2 each plus 2 per pair, others 4.
     * Example: 5 ring and 1 acyclic give 10+4+4=18.
     */
    private int getEdgeCountBasedEstimate() {
        int cyclicEdgeCount = 0;
        int acyclicEdgeCount = 0;

        for (SimpleGraph.Edge<RegionNode, RegionEdge> edge : remainingRegionGraph.getEdges()) {
            if (edge.getContent().estimatedBondType == 0) {
                int origSourceIndex = edge.getOrigin().origGraphIndex;
                int origTargetIndex = edge.getDestination().origGraphIndex;

                if (classifier.isRingBond(origSourceIndex, origTargetIndex)) {
                    cyclicEdgeCount++;
                } else {
                    acyclicEdgeCount++;

                }
            }
        }

        return cyclicEdgeCount * 2 + (cyclicEdgeCount / 2) * 2 + (acyclicEdgeCount) * 4;
    }

    /**
     * Sums the remaining degrees; closed nodes add 0.
     */
    private int getNodeDegreeBasedEstimate() {
        int nodeDegreeEstimate = 0;
        for (RegionNode node : remainingRegionGraph.getVertices()) {
            nodeDegreeEstimate += node.remainingRegionDegree;
        }
        return nodeDegreeEstimate;
    }

    /**
     * Restores degrees from the current fixed state so each call starts afresh.
     */
    private void resetRegionGraph() {
        for (RegionNode node : remainingRegionGraph.getVertices()) {
            node.remainingRegionDegree = calcRemainingValenceCountForAtom(node.origGraphIndex);
        }
        for (SimpleGraph.Edge<RegionNode, RegionEdge> edge : remainingRegionGraph.getEdges()) {
            edge.getContent().estimatedBondType = 0;
        }
    }

    /**
     * A negative charge raises the getValence value by its size; a positive charge leaves it. Then
     * each bond to a non-hydrogen neighbour in the evolving molecule subtracts its type, or 1 for
     * type 4 and above. Example: neutral valence 4 with one double and one ANY bond gives 4-2-1=1.
     */
    private int calcRemainingValenceCountForAtom(int atomIndex) {
        int chargeCorrection = Math.min(kekuleOrigMol.getAtom(atomIndex).getCharge(), 0);
        int valence = kekuleOrigMol.getAtom(atomIndex).getValence() - chargeCorrection;

        // An aromatic atom whose aromatic bonds were all single in the Kekulé form is given
        // valence 4 before bonds are subtracted.
        if (originalAtomHasAromaticBond(atomIndex) && aromaticBondsWereSingleInKekule(atomIndex)) {
            valence = 4;
        }

        MolAtom atom = evolvingGenericTautomerHandler.getAtom(atomIndex);
        for (MolBond bond : atom.getBondArray()) {
            if (bond.getOtherAtom(atom).getAtno() != 1) {
                if (bond.getType() < 4) {
                    valence -= bond.getType();
                } else { //ANY or AROMATIC still
                    //it is either possible that we are looking for H but we find only
                    //heavy atoms or it is possible that we are looking only for heavy atoms
                    //anyway it does not worth counting exactly the number of hydrogens
                    //in the target meaning of this method is somewhat different in this case
                    //but it will be handled in the next level
                    valence--;
                }
            }
        }

        return valence;
    }

    /**
     * Maps each aromatic bond of the generic molecule, through the other atom's index, to the
     * Kekulé bond between the same atoms and requires all of them to be single.
     */
    private boolean aromaticBondsWereSingleInKekule(int atomIndex) {
        MolAtom genTautAtom = originalGenericTautomer.getAtom(atomIndex);
        MolAtom kekuleAtom = kekuleOrigMol.getAtom(atomIndex);
        return genTautAtom.bonds().
                stream().
                filter(b -> b.getBondType() == BondType.AROMATIC).
                map(b -> b.getOtherAtom(genTautAtom)).
                map(otherAtom -> originalGenericTautomer.indexOf(otherAtom)).
                map(otherAtomInd -> kekuleAtom.getBondTo(kekuleOrigMol.getAtom(otherAtomInd))).
                allMatch(kekuleBond -> kekuleBond.getBondType() == BondType.SINGLE);
    }

    private boolean originalAtomHasAromaticBond(int atomIndex) {
        return originalAtomAromaticBondCount(atomIndex) != 0;
    }

    /**
     * Counted on the generic molecule, with marked bonds included through isAromaticBond.
     */
    private int originalAtomAromaticBondCount(int atomIndex) {
        return (int) Arrays.stream(originalGenericTautomer.getAtom(atomIndex).getBondArray()).
                filter(this::isAromaticBond).
                count();
    }

    private boolean isAromaticBond(MolBond origBond) {
        return origBond.getType() == MolBond.AROMATIC || markedAromaticBonds.contains(origBond);
    }

    /**
     * Collects neighbours across edges whose other end still has positive degree, returning as
     * soon as upperLimit are found, so the result size is capped at upperLimit.
     */
    private List<Pair<RegionNode, RegionEdge>> getNonProcessedNeighbours(RegionNode node, int upperLimit) {
        List<Pair<RegionNode, RegionEdge>> neighbours = new LinkedList<>();
        for (RegionEdge edge : remainingRegionGraph.getAllEdgeContentsOf(node)) {
            RegionNode node1 = remainingRegionGraph.getOriginOfEdgeHavingContent(edge);
            RegionNode node2 = remainingRegionGraph.getDestinationOfEdgeHavingContent(edge);

            if (node1 == node) {
                if (node2.remainingRegionDegree > 0) {
                    neighbours.add(new Pair<>(node2, edge));
                }
            } else {
                if (node1.remainingRegionDegree > 0) {
                    neighbours.add(new Pair<>(node1, edge));
                }
            }

            if (neighbours.size() >= upperLimit) {
                return neighbours;
            }
        }
        return neighbours;
    }

    /**
     * Same rule and cap as getNonProcessedNeighbours, counting without building a list.
     */
    private int getNonProcessedNeighbourCount(RegionNode node, int upperLimit) {
        int count = 0;
        for (RegionEdge edge : remainingRegionGraph.getAllEdgeContentsOf(node)) {
            RegionNode node1 = remainingRegionGraph.getOriginOfEdgeHavingContent(edge);
            RegionNode node2 = remainingRegionGraph.getDestinationOfEdgeHavingContent(edge);

            if (node1 == node) {
                if (node2.remainingRegionDegree > 0) {
                    count++;
                }
            } else {
                if (node1.remainingRegionDegree > 0) {
                    count++;
                }
            }

            if (count >= upperLimit) {
                return count;
            }
        }
        return count;
    }
}
