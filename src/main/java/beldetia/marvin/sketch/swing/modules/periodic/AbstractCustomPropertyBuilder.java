/*
 * Builds a one-atom molecule whose atom type comes from the subclass and whose alias is the input
 * text. ShortTeX-formatted input also stores its formatted form as a non-visible atom property and
 * uses the de-formatted text as the alias; empty input gives an empty molecule.
 */
package beldetia.marvin.sketch.swing.modules.periodic;

import beldetia.common.util.tex.shorttex.ShortTeXDocument;
import beldetia.marvin.MoleculeDrawingUtil;
import beldetia.marvin.paint.internal.properties.NonVisiblePropertyKey;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

abstract class AbstractCustomPropertyBuilder implements CustomPropertyBuilder {

    @Override
    public Molecule buildMolecule(String input, int dim) {
        // Empty input returns a molecule with no atoms, before any parsing.
        if ("".equals(input)) {
            return new Molecule();
        }
        MolAtom atom = new MolAtom(getAtomType());
        addAtomSymAndFormattedLabel(input, atom);
        return MoleculeDrawingUtil.createMolFromAtom(atom);
    }
    
    protected abstract int getAtomType(); 

    private void addAtomSymAndFormattedLabel(String input, MolAtom atom) {
        ShortTeXDocument stxd = new ShortTeXDocument(input);
        if (stxd.isFormatted()) {
            atom.putProperty(NonVisiblePropertyKey.GRAPHICAL_PROPERTY_FORMATTED_LABEL.toString(), stxd.toString()); 
            atom.setAliasstr(stxd.getDeFormattedContent());
        } else {
            atom.setAliasstr(input);
        }
    }
    
    @Override
    public Molecule buildRepresentativeMolecule() {
        // The preview molecule is the single-atom result for the text "X".
        return buildMolecule("X", 2);
    }
}
