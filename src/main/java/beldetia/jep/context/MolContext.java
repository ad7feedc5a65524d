package beldetia.jep.context;

import beldetia.struc.Molecule;

/**
 * Evaluation context of a Chemical Terms expression: the molecule its functions are calculated on.
 */
public class MolContext {

    private final Molecule molecule;

    public MolContext(Molecule molecule) {
        this.molecule = molecule;
    }

    public Molecule getMolecule() {
        return molecule;
    }
}
