/*
 * Maps a CDX fragment to a Molecule: prepare creates an empty molecule named by the fragment's
 * reference id, and applyTo adds it to the document after its child nodes have added their atoms.
 */
package com.beldetia.noam.importers.cambridgesoft.cdx.internal.objects;

import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.ComponentFactory;
import com.beldetia.noam.model.Molecule;

class CdxFragment extends CdxObject {

    Molecule molecule;

    CdxFragment(char tagId, CdxObject parent, int refId) {
        super(tagId, parent, refId);
    }

    @Override
    public void prepare(ChemicalDocument document, ComponentFactory componentFactory) {
        this.molecule = componentFactory.createEmptyMolecule(String.valueOf(refId));
    }

    @Override
    public void applyTo(ChemicalDocument document, ComponentFactory componentFactory) {
        document.addMolecule(molecule);
    }
}
