/*
 * Grows an sgroup of the host molecule over atoms newly bonded to one of its atoms, or, for a
 * superatom sgroup, records the guest's bonds at that atom as crossing bonds. mergeToSgroup finds
 * the smallest sgroup holding the atom and picks the action by sgroup type, and
 * mergeToSgroupRecursively walks outward from the atom depth first. Both methods cast the host to
 * Molecule, so it must be one.
 */
package com.beldetia.marvin.editor.molecule.fusion.merge;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;
import beldetia.struc.graphics.MBracket;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SgroupBracketGenerator;
import beldetia.struc.sgroup.SuperatomSgroup;
import beldetia.struc.sgroup.SuperatomSgroupUtil;

import com.beldetia.marvin.editor.molecule.fusion.joinpoints.JoinConstants;
import com.beldetia.marvin.editor.sgroup.utils.SgroupUpdate;

import java.util.ArrayList;

public class SgroupMerger {
    private final MoleculeGraph host;
    private final MoleculeGraph guest;

    public SgroupMerger(MoleculeGraph host, MoleculeGraph guest) {
        this.host = host;
        this.guest = guest;
    }

    /**
     * The walk stops at bracket-crossing bonds, so growth stays inside the sgroup's boundary. A
     * neighbour already in any sgroup is neither reassigned nor walked through, and this check is
     * what keeps the recursion from revisiting atoms.
     */
    private void mergeToSgroupRecursively(MolAtom atom, MoleculeGraph moleculeGraph, final Sgroup sgroup) {
        for (int j = 0; j < atom.getBondCount(); j++) {
            MolBond bond = atom.getBond(j);

            if (sgroup.isBracketCrossingBond(bond)) {
                continue;
            }

            final MolAtom otherAtom = (atom == bond.getAtom1()) ? bond.getAtom2() : bond.getAtom1();

            if (otherAtom instanceof SgroupAtom sgroupAtom) {
                sgroup.addChildSgroup(sgroupAtom.getSgroup());
            }

            Molecule molecule = (Molecule) moleculeGraph;
            if (molecule.findSgroupContaining(otherAtom) == null) {
                molecule.setSgroupParent(otherAtom, sgroup, true);
                // Every ancestor of the sgroup also receives the atom, so the nesting of sgroups
                // stays consistent.
                Sgroup psg = sgroup;
                while ((psg = psg.getParentSgroup()) != null) {
                    molecule.setSgroupParent(otherAtom, psg, true);
                }
                mergeToSgroupRecursively(otherAtom, moleculeGraph, sgroup);
            }
        }
    }

    public void mergeToSgroup(MolAtom atom, int options) {
        Sgroup sgroup = ((Molecule) host).findSmallestSgroupContaining(atom);
        // Nothing is done when the atom is in no sgroup or when the options have the LOCAL_MERGE
        // bit set.
        if (sgroup == null || isLocalMerging(options)) {
            return;
        }
        if (SgroupUpdate.isSgroupToExtendToSubgraph(sgroup.getSgroupType()) ||
                SgroupUpdate.isSgroupToExtendToWholeFragments(sgroup.getSgroupType()) ||
                SgroupType.SRU.equals(sgroup.getSgroupType())) {

            mergeToSgroupRecursively(atom, host, sgroup);

            // After growing, a whole-fragment sgroup gets new bracket coordinates that reuse the
            // type of its first existing bracket.
            if (SgroupUpdate.isSgroupToExtendToWholeFragments(sgroup.getSgroupType())) {
                ArrayList<MBracket> brackets = sgroup.getBrackets();
                MBracket firstBracket = brackets.get(0);
                int firstBracketType = firstBracket.getType();
                SgroupBracketGenerator.generateBracketCoords(sgroup, firstBracketType);
            }
        } else if (sgroup instanceof SuperatomSgroup superatomSgroup) {
            atom.setAttachParentSgroup(superatomSgroup);
            for (int j = atom.getBondCount() - 1; j >= 0; j--) {
                MolBond bond = atom.getBond(j);
                if (guest.contains(bond)) {
                    SuperatomSgroupUtil.addCrossingBond(superatomSgroup, atom, bond);
                }
            }
        }
    }

    private boolean isLocalMerging(int options) {
        return (options & JoinConstants.LOCAL_MERGE) != 0;
    }
}
