/*
 * A dimension-0 cleaner: clean() only marks the graph as dimension 0, moves no coordinates, and
 * always returns true.
 */
package beldetia.calculations.clean;

import beldetia.struc.MoleculeGraph;

class Cleaner0D implements CleanerFunction {

    private final MoleculeGraph moleculeGraph;

    Cleaner0D(MoleculeGraph moleculeGraph) {
        this.moleculeGraph = moleculeGraph;
    }

    @Override
    public boolean clean() {
        moleculeGraph.setDim(0);
        return true;
    }
}
