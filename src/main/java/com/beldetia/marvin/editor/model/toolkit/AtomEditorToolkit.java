/*
 * Answers editor questions about one atom: whether another atom may replace it, and whether its
 * parent superatom group has free attachment points left for it.
 */
package com.beldetia.marvin.editor.model.toolkit;

import beldetia.struc.MolAtom;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Atom toolkit with selected
 * {@link MolAtom atom} utilities
 * for editor features.
 *
 */
public class AtomEditorToolkit {

    private final MolAtom atom;

    /**
     * Package-private; MoleculeEditorToolkit creates instances only after checking that the atom
     * belongs to its molecule.
     */
    AtomEditorToolkit(MolAtom atom) {
        this.atom = atom;
    }

    /**
     * Only S-group atoms are limited: a host with 3 bonds cannot be replaced by a group with 2
     * free attachment points, since 3 > 2; any other atom is accepted.
     */
    public boolean isReplaceableBy(MolAtom replacerAtom) {
        if (replacerAtom instanceof SgroupAtom) {
            return atom.getBondCount() <=
                    ((SgroupAtom) replacerAtom).getSgroup().getFreeAttachmentPointCount();
        }
        return true;
    }

    private List<Integer> getFreeAttachmentPoints() {
        List<Integer> attachmentPointOrders = new ArrayList<>();
        Sgroup sg = atom.getAttachParentSgroup();
        if (sg instanceof SuperatomSgroup) {
            final SuperatomSgroup sgroup = (SuperatomSgroup) sg;
            return sgroup.getFreeAttachmentPointOrders(atom);
        }
        return attachmentPointOrders;
    }

    public boolean thereIsNoFreeAttachmentPoints() {
        List<Integer> freeAttachmentPoints = getFreeAttachmentPoints();
        return freeAttachmentPoints.isEmpty();
    }

}
