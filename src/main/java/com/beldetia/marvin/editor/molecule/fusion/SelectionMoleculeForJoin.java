/*
 * Builds a SelectionMolecule for the guest graph before it is joined to the host.
 * createSelectionMoleculeToJoin first makes the selection: it uses newSelectionMolecule when the
 * guest is a Molecule, and a plain new SelectionMolecule otherwise. Next, if the guest has a
 * document, it gives the host and the selection a document wherever one is missing. Last, it
 * passes the guest and the selection to MDocumentFuser.fuse, so documents are attached before
 * fusing starts.
 */
package com.beldetia.marvin.editor.molecule.fusion;

import beldetia.struc.MDocument;
import beldetia.struc.MSelectionDocument;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.SelectionMolecule;

/**
 * This class creates a SelectionMolecule which represents the molecule which
 * was chosen to join with the host molecule.
 */
public class SelectionMoleculeForJoin {

    /**
     * Used only to give the host a document when it lacks one.
     */
    private final MoleculeGraph host;
    private final MoleculeGraph molToJoin;

    public SelectionMoleculeForJoin(MoleculeGraph host, MoleculeGraph molToJoin) {
        this.host = host;
        this.molToJoin = molToJoin;
    }

    public SelectionMolecule createSelectionMoleculeToJoin() {
        SelectionMolecule molToJoinAsSelection = createMolToJoinAsSelection(molToJoin);
        // Runs before fuse so that the documents are in place when fusing starts.
        createMDocumentForMolToJoinAsSelection(molToJoin.getDocument(), molToJoinAsSelection);
        new MDocumentFuser(molToJoin, molToJoinAsSelection).fuse();
        return molToJoinAsSelection;
    }

    private void createMDocumentForMolToJoinAsSelection(MDocument molToJoinDoc, SelectionMolecule molToJoinAsSelection) {
        // When the guest has no document, neither the host nor the selection gets one.
        if (molToJoinDoc!= null) {
            if (host.getDocument()==null) {
                // The new document is not kept in a variable. It is made only when the host has
                // none, so an existing host document is never replaced.
                new MDocument(host);
            }
            if (molToJoinAsSelection.getDocument()==null){
                new MSelectionDocument(molToJoinAsSelection);
            }
        }
    }
    
    private SelectionMolecule createMolToJoinAsSelection(MoleculeGraph molToJoin) {
        SelectionMolecule molToJoinAsSelection;
        // A MoleculeGraph that is not a Molecule has no newSelectionMolecule, so it falls back to
        // the plain constructor.
        if (molToJoin instanceof Molecule) {
            molToJoinAsSelection = ((Molecule) molToJoin).newSelectionMolecule();
        } else {
            molToJoinAsSelection = new SelectionMolecule();
        }
        return molToJoinAsSelection;
    }
}
