package beldetia.core.calculations;

import beldetia.struc.MoleculeGraph;

/**
 * Tells which atoms and bonds of a molecule graph lie in rings.
 */
public interface RingClassifier {

    /**
     * Classifies the atoms and bonds of the graph.
     * @param graph the molecule graph
     */
    void classify(MoleculeGraph graph);

    /**
     * @param atomIndex atom index in the classified graph
     * @return true if the atom is in a ring
     */
    boolean isRingAtom(int atomIndex);

    /**
     * @param atomIndex1 index of the first atom of the bond
     * @param atomIndex2 index of the second atom of the bond
     * @return true if the bond between the two atoms is in a ring
     */
    boolean isRingBond(int atomIndex1, int atomIndex2);
}
