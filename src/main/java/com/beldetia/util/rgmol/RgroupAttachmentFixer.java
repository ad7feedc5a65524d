package com.beldetia.util.rgmol;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Adds missing attachment points to R-group members where the place is unambiguous: the member
 * has a single atom, or a single atom that can take a substituent (has implicit hydrogens).
 * Attachment orders 1 and 2 can be added (the attach bits of the atom).
 */
public final class RgroupAttachmentFixer {

    private RgroupAttachmentFixer() {
    }

    /**
     * Adds the attachment orders that the R-atoms of the R-group have and the members lack.
     *
     * @param mol the molecule holding the R-atoms
     * @param rgId the R-group id
     * @param members the members of the R-group
     * @param mode the checking mode; permissive leaves members with some attachment points as they are
     * @param completePartial whether a member that has some of the attachment points gets the missing ones
     * @return whether every member has all the attachment points afterwards
     */
    public static boolean fix(Molecule mol, int rgId, List<Molecule> members,
            RgroupAttachmentChecker.CheckingMode mode, boolean completePartial) {
        int k = RgroupAttachmentChecker.maxBondCount(infoOf(mol, rgId));
        boolean fixed = true;
        for (Molecule member : members) {
            Map<Integer, MolAtom> points = RgroupAttachmentChecker.attachmentPoints(member);
            List<Integer> missing = new ArrayList<>();
            for (int order = 1; order <= k; order++) {
                if (!points.containsKey(order)) {
                    missing.add(order);
                }
            }
            if (missing.isEmpty()) {
                continue;
            }
            if (!points.isEmpty() && (!completePartial || mode == RgroupAttachmentChecker.CheckingMode.PERMISSIVE)) {
                fixed &= mode == RgroupAttachmentChecker.CheckingMode.PERMISSIVE;
                continue;
            }
            MolAtom atom = candidate(member);
            if (atom == null || k > 2) {
                fixed = false;
                continue;
            }
            int attach = atom.getAttach();
            for (int order : missing) {
                attach |= order;
            }
            atom.setAttach(attach);
        }
        return fixed;
    }

    private static RgroupInfo infoOf(Molecule mol, int rgId) {
        RgroupAttachmentChecker checker = new RgroupAttachmentChecker(mol);
        for (RgroupInfo info : checker.getRgroupInfos()) {
            if (info.getId() == rgId) {
                return info;
            }
        }
        return null;
    }

    /** the only atom of the member, or its only atom with implicit hydrogens; null if none or several */
    private static MolAtom candidate(Molecule member) {
        if (member.getAtomCount() == 1) {
            return member.getAtom(0);
        }
        MolAtom found = null;
        for (int i = 0; i < member.getAtomCount(); i++) {
            MolAtom a = member.getAtom(i);
            if (a.getImplicitHcount() > 0) {
                if (found != null) {
                    return null;
                }
                found = a;
            }
        }
        return found;
    }
}
