/*
 * One helper returns a clone whose given atoms sit in a new green atom set. The other reports
 * whether any bond is a position-variation bond.
 */
package com.beldetia.calculations.topology;

import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import java.awt.Color;
import java.util.Set;

public final class Utils {

    private Utils() {
    }
    
    public static Molecule coloredMolecule(Molecule mol, Set<Integer> indexes) {
        var m = mol.clone();
        var mDoc = new MDocument(m);
        int atomSetIndex = mDoc.getFreeAtomSetIndex();
        mDoc.setAtomSetRGB(atomSetIndex, Color.GREEN.getRGB());
        for(var index: indexes) {
            // Indexes follow the input's atom order, which the clone keeps; only the clone is
            // colored.
            m.getAtom(index).setSetSeq(atomSetIndex);
        }
        return m;
    }
    
    public static boolean containsPositionVariationBond(Molecule molecule) {
        return molecule.bonds().stream().filter(b -> b.isPositionVariation()).findAny().isPresent();
    }
    
}
