/*
 * Builds a one-atom molecule whose atom has atomic number 0 and carries the input as its extra
 * label; dim is ignored, and "X" serves as the representative.
 */
package beldetia.marvin.sketch.swing.modules.periodic;

import beldetia.marvin.MoleculeDrawingUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

public class ValueBuilder implements CustomPropertyBuilder {

    @Override
    public Molecule buildMolecule(String input, int dim) {
        MolAtom atom = new MolAtom(0);
        atom.setExtraLabel(input);
        return MoleculeDrawingUtil.createMolFromAtom(atom);
    }

    @Override
    public Molecule buildRepresentativeMolecule() {
        return buildMolecule("X", 2);
    }

}
