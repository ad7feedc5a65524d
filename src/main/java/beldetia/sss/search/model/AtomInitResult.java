package beldetia.sss.search.model;

import beldetia.marvin.modules.smarts.SimpleNode;
import beldetia.sss.search.AtomRearranger;
import beldetia.sss.search.InitializationIndicator;
import beldetia.struc.Molecule;

/**
 * What the atom initialization of a query or target gives: the (possibly rearranged) molecule,
 * the rearranger, the SMARTS trees of the query atoms and the properties the search must compute.
 */
public class AtomInitResult {

    private Molecule molecule;
    private AtomRearranger atomRearranger;
    private SimpleNode[] smartsAtomTrees;
    private InitializationIndicator initializationIndicator;

    public Molecule getMolecule() {
        return molecule;
    }

    public void setMolecule(Molecule molecule) {
        this.molecule = molecule;
    }

    /** @return the rearranger of the query atoms, or null if the order was kept */
    public AtomRearranger getAtomRearranger() {
        return atomRearranger;
    }

    public void setAtomRearranger(AtomRearranger atomRearranger) {
        this.atomRearranger = atomRearranger;
    }

    /** @return the SMARTS tree of each atom, or null */
    public SimpleNode[] getSmartsAtomTrees() {
        return smartsAtomTrees;
    }

    public void setSmartsAtomTrees(SimpleNode[] smartsAtomTrees) {
        this.smartsAtomTrees = smartsAtomTrees;
    }

    public InitializationIndicator getInitializationIndicator() {
        return initializationIndicator;
    }

    public void setInitializationIndicator(InitializationIndicator initializationIndicator) {
        this.initializationIndicator = initializationIndicator;
    }
}
