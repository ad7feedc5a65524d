/*
 * Inverts the current selection of a document against its selection document in one pass. invoke
 * walks every document object. For a chemical structure it toggles each atom's membership in the
 * selection document's structures. Any other object is toggled by its selected flag together with
 * its membership in the selection document. After that loop, no-structure items are toggled
 * through their own selected flag. Both documents and the objects' flags are changed in place, and
 * nothing is returned.
 */
package beldetia.marvin.sketch.edit;

import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MSelectionDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.NoStructure;
import beldetia.struc.graphics.MChemicalStruct;

import java.util.List;

public class InverseSelection {

    private final MDocument document;
    private final MSelectionDocument selectionDocument;

    public InverseSelection(MDocument document, MSelectionDocument selectionDocument) {
        this.document = document;
        this.selectionDocument = selectionDocument;
    }

    public void invoke() {
        iterateOverObjectsAndAtoms(document, selectionDocument);
    }

    private void iterateOverObjectsAndAtoms(MDocument doc, MSelectionDocument selectionDoc) {
        for (MObject docObject : doc.getAllObjects()) {
            if (docObject instanceof MChemicalStruct) {
                MChemicalStruct struct = (MChemicalStruct) docObject;
                iterateOverMoleculeGraphAndSwapAtoms(struct, selectionDoc);
            } else {
                swapMobjectSelections(selectionDoc, docObject);
            }
        }
        swapNoStructureSelections(doc, selectionDoc);
    }

    /**
     * Toggles each no-structure item by its own selected flag rather than by selection-document
     * membership. Selected items are cleared and removed from the selection document, while
     * unselected items are only flagged. addToSelection is then called with both documents once
     * every flag has been set.
     */
    private void swapNoStructureSelections(MDocument doc, MSelectionDocument selectionDoc) {
        List<NoStructure> noStructuresFromDoc = NoStructure.getAllFromDocument(doc);
        for (NoStructure noStructure : noStructuresFromDoc) {
            if (noStructure.isSelected()) {
                noStructure.setSelected(false);
                NoStructure.removeFromDocument(noStructure, selectionDoc);
            } else {
                noStructure.setSelected(true);
            }
        }
        NoStructure.addToSelection(doc, selectionDoc);
    }

    /**
     * Membership in the selection document, not the object's own flag, decides the direction, and
     * the flag is then set to match; a flag that disagreed with membership ends up corrected.
     */
    private void swapMobjectSelections(MSelectionDocument selectionDoc, MObject docObject) {
        if (selectionDoc.contains(docObject)) {
            docObject.setSelected(false);
            selectionDoc.removeObject(docObject);
        } else {
            docObject.setSelected(true);
            selectionDoc.addObject(docObject);
        }
    }

    /**
     * Each atom of the document structure is toggled on its own; bonds are not touched here.
     */
    private void iterateOverMoleculeGraphAndSwapAtoms(MChemicalStruct struct, MSelectionDocument selectionDoc) {
        MoleculeGraph moleculeGraph = struct.getMoleculeGraph();
        for (MolAtom docMolAtom : moleculeGraph.getAtomArray()) {
            iterateOverSelectionDocObjects(selectionDoc, docMolAtom);
        }

    }

    /**
     * Looks for the atom in every chemical structure of the selection document and removes it from
     * each one that holds it. Only if none holds it is it added, to the first such structure
     * found. Example: a selection structure holds atom A of a document with atoms A, B and C; A is
     * removed, and B and C are added, leaving B and C selected. If the selection document has no
     * chemical structure, firstStruct stays null and an unselected atom stays unselected.
     */
    private void iterateOverSelectionDocObjects(MSelectionDocument selectionDoc, MolAtom docMolAtom) {
        MChemicalStruct firstStruct = null;
        boolean wasSelected = false;
        for (MObject selectionDocObject : selectionDoc.getAllObjects()) {
            if (selectionDocObject instanceof MChemicalStruct) {
                MChemicalStruct selectionStruct = (MChemicalStruct) selectionDocObject;
                if (firstStruct == null) {
                    firstStruct = selectionStruct;
                }
                if (selectionStruct.getMoleculeGraph().contains(docMolAtom)) {
                    swapAtoms(docMolAtom, selectionStruct);
                    wasSelected = true;
                }
            }
        }
        // wasSelected is set only when some structure contained the atom, so an atom just removed
        // from one structure is never added back to the first one.
        if (!wasSelected && firstStruct != null) {
            swapAtoms(docMolAtom, firstStruct);
        }
    }

    /**
     * Inside the loop this is reached only after contains returned true, so there it removes. In
     * the fallback, the first structure was already checked and lacks the atom, so there it adds.
     */
    private void swapAtoms(MolAtom docMolAtom, MChemicalStruct selectionStruct) {
        MoleculeGraph selectionMoleculeGraph = selectionStruct.getMoleculeGraph();
        if (selectionMoleculeGraph.contains(docMolAtom)) {
            selectionMoleculeGraph.removeAtom(docMolAtom);
        } else {
            selectionMoleculeGraph.add(docMolAtom);
        }
    }


}
