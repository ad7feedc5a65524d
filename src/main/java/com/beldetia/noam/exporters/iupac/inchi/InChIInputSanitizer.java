package com.beldetia.noam.exporters.iupac.inchi;

import com.beldetia.noam.model.AtomNature;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.ComponentFactory;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.internal.DefaultComponentFactory;

/**
 * Sanitizes the input for InChI/InChIKey generation.
 * <ul>
 *     <li>Merges all molecules of the document into a single molecule</li>
 *     <li>Leaves out attachment points and the bonds connecting them, keeping the stereo information of the rest</li>
 * </ul>
 */
public class InChIInputSanitizer {

    private static final ComponentFactory CF = DefaultComponentFactory.INSTANCE;

    public ChemicalDocument sanitize(ChemicalDocument document) {
        ChemicalDocument result = CF.createChemicalDocument();
        // Atoms and bonds are added to the new molecule as they are, and the stereo objects are
        // reused.
        Molecule resultMolecule = CF.createEmptyMolecule("m1");
        for (Molecule molecule : document.getMolecules()) {
            molecule.getAtoms().forEach(atom -> {
                if(atom.getNature() != AtomNature.ATTACHMENT_POINT) {
                    resultMolecule.addAtom(atom);
                    //copy stereo info as well
                    document.getStereoChemistry().getTetrahedralStereo(atom).ifPresent(stereo -> {
                        result.getStereoChemistry().add(stereo);
                    });
                    document.getStereoChemistry().getAllenicStereo(atom).ifPresent(stereo -> {
                        result.getStereoChemistry().add(stereo);
                    });
                }
            });
            for (Bond bond : molecule.getBonds()) {
                // A bond is dropped if either end is an attachment point, so no bond ends up
                // pointing at a left-out atom.
                if(bond.getStart().getNature() != AtomNature.ATTACHMENT_POINT &&
                        bond.getEnd().getNature() != AtomNature.ATTACHMENT_POINT) {
                    resultMolecule.addBond(bond);
                    //copy stereo info as well
                    document.getStereoChemistry().getDoubleBondStereo(bond).ifPresent(doubleBondStereo ->
                        result.getStereoChemistry().add(doubleBondStereo)
                    );
                }
            }
        }
        result.addMolecule(resultMolecule);
        return result;
    }
}
