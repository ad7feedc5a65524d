/*
 * Holds the host and guest graphs, the active fragment and the two atoms of one merge, so that
 * AtomMerger and MergeStrategyFactory read the same inputs; every field is final.
 */
package com.beldetia.marvin.editor.molecule.fusion.merge.atom;

import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

public class AtomMergeContext {
    private final MoleculeGraph hostGraph;

    private final MoleculeGraph guestGraph;

    /**
     * Stored and returned unchanged; no method of this class reads it.
     */
    private final MoleculeGraph activeFragment;

    private final MolAtom hostAtom;

    private final MolAtom guestAtom;

    public AtomMergeContext(MoleculeGraph host, MoleculeGraph guest, MoleculeGraph activeFragment, MolAtom hostAtom, MolAtom guestAtom) {
        hostGraph = host;
        guestGraph = guest;
        this.activeFragment = activeFragment;
        this.hostAtom = hostAtom;
        this.guestAtom = guestAtom;
    }

    public MoleculeGraph getHostGraph() {
        return hostGraph;
    }

    public MoleculeGraph getGuestGraph() {
        return guestGraph;
    }

    public MoleculeGraph getActiveFragment() {
        return activeFragment;
    }

    public MolAtom getHostAtom() {
        return hostAtom;
    }

    public MolAtom getGuestAtom() {
        return guestAtom;
    }
}
