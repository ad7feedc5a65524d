/*
 * Prepares a position-variation bond for export by turning each of its two atom lists into a
 * single endpoint. A lone atom keeps its own reference id. Several atoms get a synthetic id built
 * from the prefix and their ids, and are flagged multi so that a separate attachment node is
 * written for them. Other exporters read both endpoints through the getters after construction.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.PositionVariationBond;
import com.beldetia.noam.model.Referenceable;

import java.util.List;

class VariableAttachment {

    private static final String VARIABLE_ATTACHMENT_ATOM_ID_PREFIX = "variable_attachment_";

    private final PositionVariationBond bond;
    private final VariableAttachmentAtom startAtom;
    private final VariableAttachmentAtom endAtom;

    VariableAttachment(PositionVariationBond bond) {

        this.bond = bond;
        // The bond field is assigned first because getVariableAttachmentAtom stores it in each
        // record.
        this.startAtom = getVariableAttachmentAtom(getReferenceIds(bond.getStartAtoms()), AtomPosition.START);
        this.endAtom = getVariableAttachmentAtom(getReferenceIds(bond.getEndAtoms()), AtomPosition.END);
    }

    private VariableAttachmentAtom getVariableAttachmentAtom(List<String> atomIds, AtomPosition position) {

        String atomId = getAtomId(atomIds);
        // Multi is read back from the prefix in the id rather than from the list size.
        boolean multi = atomId.contains(VARIABLE_ATTACHMENT_ATOM_ID_PREFIX);

        return new VariableAttachmentAtom(atomId, multi, atomIds, position, bond);
    }

    private String getAtomId(List<String> atomIds) {

        // Example: ids a1 and a2 give "variable_attachment_a1_a2". An empty list fails at get(0)
        // with an index exception.
        if (1 < atomIds.size()) {

            String idString = String.join("_", atomIds);
            return VARIABLE_ATTACHMENT_ATOM_ID_PREFIX + idString;

        } else {
            return atomIds.get(0);
        }
    }

    private List<String> getReferenceIds(List<Atom> atoms) {

        return atoms.stream().map(Referenceable::getReferenceId).toList();
    }

    PositionVariationBond getBond() {
        return bond;
    }

    VariableAttachmentAtom getStartAtom() {
        return startAtom;
    }

    VariableAttachmentAtom getEndAtom() {
        return endAtom;
    }

    enum AtomPosition {
        START, END;
    }

    record VariableAttachmentAtom(String id, boolean multi, List<String> atomIds, AtomPosition position, PositionVariationBond bond) {}
}
