package com.beldetia.marvin.editor.molecule.fusion;

import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.graphics.MChemicalStruct;
import beldetia.struc.graphics.MElectronContainer;

import com.beldetia.marvin.editor.model.AtomWrapper;
import com.beldetia.marvin.editor.model.MoleculeWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * This class can fuse two {@link MDocument}.
 *
 */
class MDocumentFuser {

    /**
     * Fuses the first molecule into the second, then moves document objects. Both molecules are
     * changed.
     */
    private final MoleculeGraph firstMolecule;
    private final MoleculeGraph secondMolecule;

    MDocumentFuser(MoleculeGraph firstMolecule, MoleculeGraph secondMolecule) {
        this.firstMolecule = firstMolecule;
        this.secondMolecule = secondMolecule;
    }

    /**
     * Fuses the first molecule into the second one by invoking
     * {@link MoleculeGraph#fuse(MoleculeGraph) fusion} when they share no atoms,
     * then moves the document objects of the first molecule into the document
     * of the second molecule.
     */
    void fuse() {
        MoleculeWrapper wrappedFirstMolecule = new MoleculeWrapper(firstMolecule);
        MoleculeWrapper wrappedSecondMolecule = new MoleculeWrapper(secondMolecule);
        List<AtomWrapper> intersection = wrappedFirstMolecule.intersect(wrappedSecondMolecule);

        // When the molecules share any atom, the structural fuse is skipped, but document objects
        // are still moved.
        if (intersection.isEmpty()) {
            secondMolecule.fuse(firstMolecule);
        }

        MDocument firstMoleculeDocument = firstMolecule.getDocument();
        // If the first molecule has a document, the second must have one too, or addObject below
        // throws a NullPointerException.
        MDocument secondMoleculeDocument = secondMolecule.getDocument();

        // move objects from firstMolecule document to secondMolecule document
        if (firstMoleculeDocument != null) {
            List<Integer> added = new ArrayList<>();
            for (int objectIndex = 0; objectIndex < firstMoleculeDocument.getObjectCount(); objectIndex++) {
                MObject object = firstMoleculeDocument.getObject(objectIndex);

                boolean isNotMChemicalStruct = !(object instanceof MChemicalStruct);
                boolean isNotCurrentMolecule = isNotMChemicalStruct || ((MChemicalStruct) object).getMoleculeGraph() != firstMolecule;

                // Moves electron containers, and any non-internally-selectable object other than
                // the first molecule's own structure.
                if ((isNotCurrentMolecule && !object.isInternalSelectable()) || object instanceof MElectronContainer) {
                    // add the object only once
                    if (!secondMoleculeDocument.contains(object)) {
                        secondMoleculeDocument.addObject(object);
                    }
                    // remember it for removal from the first document
                    added.add(objectIndex);
                }
            }
            // remove in reverse order so the remaining indices stay valid
            for (int index = added.size() - 1; index >= 0; index--) {
                int objectIndex = added.get(index);
                firstMoleculeDocument.removeObject(objectIndex);
            }
        }
    }

}
