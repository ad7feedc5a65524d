/*
 * Exposes a MoleculeGraph through the index-based structure interfaces the fixers use, with atoms
 * as nodes and bonds as connections. Every index refers to the graph union taken in the
 * constructor, and indexOf converts atoms and bonds back into indexes. Ring data and stereo come
 * straight from that graph, and a parity type of 0 is reported as no parity.
 */
package beldetia.calculations.clean.fixers;

import beldetia.calculations.interfaces.BasicStructure;
import beldetia.calculations.interfaces.RingSearch;
import beldetia.calculations.interfaces.Structure2D;
import beldetia.calculations.interfaces.StructureWithStereo;
import beldetia.struc.AtomProperty;
import beldetia.struc.BondPropertyType;
import beldetia.struc.BondType;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.Parity;

import java.awt.geom.Point2D;
import java.util.BitSet;

public class MoleculeAdapter implements BasicStructure, Structure2D, RingSearch, StructureWithStereo {

    private final MoleculeGraph moleculeGraph;

    public MoleculeAdapter(MoleculeGraph mg) {
        // The graph union puts every fragment of the molecule into one index space, so the fixers
        // see all atoms and bonds together.
        this.moleculeGraph = mg.getGraphUnion();
    }

    public MoleculeGraph getMoleculeGraph() {
        return moleculeGraph;
    }

    @Override
    public int getNodeCount() {
        return moleculeGraph.getAtomCount();
    }

    @Override
    public int getConnectionCount() {
        return moleculeGraph.getBondCount();
    }

    @Override
    public int getAtomicNumber(int nodeIndex) {
        return moleculeGraph.getAtom(nodeIndex).getAtno();
    }

    @Override
    public BondType getBondType(int connectionIndex) {
        return moleculeGraph.getBond(connectionIndex).getBondType();
    }

    @Override
    public int getImplicitHCount(int atomIndex) {
        return moleculeGraph.getAtom(atomIndex).getImplicitHcount();
    }

    @Override
    public AtomProperty.Radical getRadical(int atomIndex) {
        return moleculeGraph.getAtom(atomIndex).getRadicalValue();
    }

    @Override
    public int getCharge(int atomIndex) {
        return moleculeGraph.getAtom(atomIndex).getCharge();
    }

    @Override
    public int getIsotope(int atomIndex) {
        return moleculeGraph.getAtom(atomIndex).getMassno();
    }

    @Override
    public int[] getNeighbors(int nodeIndex) {
        // Row nodeIndex of the connection table lists the neighbour atom indexes.
        return moleculeGraph.getCtab()[nodeIndex];
    }

    @Override
    public int getConnectionBetween(int node1, int node2) {
        // Returns -1 when the two atoms are not bonded, for example for two atoms in separate
        // fragments.
        MolBond bond = moleculeGraph.getAtom(node1).getBondTo(moleculeGraph.getAtom(node2));
        return bond == null ? -1 : moleculeGraph.indexOf(bond);
    }

    @Override
    public int[] getConnectionIndexes(int nodeIndex) {
        // The bond indexes follow the order of the atom's own bond array, not the order of the
        // graph's bonds.
        MolBond[] bonds = moleculeGraph.getAtom(nodeIndex).getBondArray();
        int[] bondIndexes = new int[bonds.length];
        for (int i = 0; i < bondIndexes.length; i++) {
            bondIndexes[i] = moleculeGraph.indexOf(bonds[i]);
        }
        return bondIndexes;
    }

    @Override
    public int getEndPoint1(int connectionIndex) {
        MolBond bond = moleculeGraph.getBond(connectionIndex);
        // The bond's atom is mapped back to its index in the graph union.
        return moleculeGraph.indexOf(bond.getAtom1());
    }

    @Override
    public int getEndPoint2(int connectionIndex) {
        MolBond bond = moleculeGraph.getBond(connectionIndex);
        return moleculeGraph.indexOf(bond.getAtom2());
    }

    @Override
    public Point2D getLocation(int nodeIndex) {
        // A new point is built on each call, so changing it does not move the atom; coordinates
        // are written back through setXY.
        return new Point2D.Double(moleculeGraph.getAtom(nodeIndex).getX(),
                moleculeGraph.getAtom(nodeIndex).getY());
    }

    @Override
    public int[][] getSSSR() {
        return moleculeGraph.getSSSR();
    }

    @Override
    public int[][] getSSSRBonds() {
        return moleculeGraph.getSSSRBonds();
    }

    @Override
    public BitSet[] getSSSRBondsAsBitSet() {
        return moleculeGraph.getSSSRBondsAsBitSet();
    }

    @Override
    public boolean isRingBond(int bondIndex) {
        return moleculeGraph.isRingBond(bondIndex);
    }

    @Override
    public Parity getGlobalParity(int atomIndex) {
        int parityType = moleculeGraph.getParityType(atomIndex);
        // A parity type of 0 means the atom carries no parity; otherwise the type and the graph's
        // global parity value are combined into one Parity.
        return parityType == 0 ? Parity.NO_PARITY : Parity.parity(parityType, moleculeGraph.getParity(atomIndex));
    }

    @Override
    public Parity getLocalParity(int atomIndex) {
        int parityType = moleculeGraph.getParityType(atomIndex);
        // Same as the global form, but using the graph's local parity value for the atom.
        return parityType == 0 ? Parity.NO_PARITY : Parity.parity(parityType, moleculeGraph.getLocalParity(atomIndex));
    }

    @Override
    public BondPropertyType.DoubleBondStereo getLocalDoubleBondStereo(int bondIndex, int ligand1Index, int ligand2Index) {
        // The bond and both ligand indexes are turned into objects for getStereo2, and its integer
        // result is mapped to the enum.
        return BondPropertyType.DoubleBondStereo.forInt(moleculeGraph.getStereo2(moleculeGraph.getBond(bondIndex),
                moleculeGraph.getAtom(ligand1Index), moleculeGraph.getAtom((ligand2Index))));
    }
}
