package beldetia.marvin.sketch.swing.modules.periodic;

import beldetia.struc.Molecule;

/**
 * Turns the text the user types for a custom atom property into the molecule (a single atom)
 * that the sketcher places.
 */
public interface CustomPropertyBuilder {

    /**
     * @param input the text typed
     * @param dim the dimension of the sketch
     * @return the molecule, an empty molecule for empty input, or null for invalid input
     */
    Molecule buildMolecule(String input, int dim);

    /**
     * @return a sample molecule, used to find out whether the property may be used
     */
    Molecule buildRepresentativeMolecule();
}
