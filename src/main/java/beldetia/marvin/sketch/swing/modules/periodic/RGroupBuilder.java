/*
 * Turns text such as "R3" or "3" into a one-atom molecule carrying that R-group number. An empty
 * number gives an empty molecule, and unparsable or out-of-range text gives null.
 */
package beldetia.marvin.sketch.swing.modules.periodic;

import beldetia.marvin.MoleculeDrawingUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

public class RGroupBuilder implements CustomPropertyBuilder {

    @Override
    public Molecule buildMolecule(String input, int dim) {
        final String sufix = getSufixOfDefinition(input);
        if ("".equals(sufix)) {
            return new Molecule();
        }
        try {
            int n = Integer.parseInt(sufix);
            // Accepts 0 to Short.MAX_VALUE, so "R-1" and "40000" give null, while "r" alone
            // already returned an empty Molecule.
            if (n < 0 || n > Short.MAX_VALUE) {
                return null;
            }
            final MolAtom ra = new MolAtom(134);
            ra.setRgroup(n);
            return MoleculeDrawingUtil.createMolFromAtom(ra);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Drops one leading r or R and otherwise returns the input unchanged, e.g. "r12" gives "12",
     * while "x1" stays "x1" and fails to parse.
     */
    protected String getSufixOfDefinition(String input) {
        String sufix = input;
        if (input.length() > 0 && "r".equalsIgnoreCase(input.substring(0, 1))) {
            sufix = input.substring(1);
        }
        return sufix;
    }

    @Override
    public Molecule buildRepresentativeMolecule() {
        return buildMolecule("1", 2);
    }
}
