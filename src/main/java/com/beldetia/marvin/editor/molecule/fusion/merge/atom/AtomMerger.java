/*
 * Merges a host atom with a guest atom described by an AtomMergeContext. merge may first give the
 * host atom the guest's atomic number, then hands the work to a strategy built by
 * MergeStrategyFactory. When that strategy returns null, invalid bonds are removed from both
 * graphs and the guest atom becomes the result. getMergedAtom returns the outcome and is
 * meaningful only after merge has run.
 */
package com.beldetia.marvin.editor.molecule.fusion.merge.atom;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.sgroup.RepeatingUnitSgroup;

import com.beldetia.marvin.editor.model.BondWrapper;
import com.beldetia.marvin.editor.molecule.fusion.merge.MergeStrategyFactory;

public class AtomMerger {
    private final AtomMergeContext atomMergeContext;
    private final MoleculeGraph host;
    private final MoleculeGraph guest;
    private final MolAtom hostAtom;
    private final MolAtom guestAtom;
    /**
     * Null until merge has run.
     */
    private MolAtom merged;

    public AtomMerger(AtomMergeContext atomMergeContext) {
        this.atomMergeContext = atomMergeContext;
        this.hostAtom = atomMergeContext.getHostAtom();
        this.guestAtom = atomMergeContext.getGuestAtom();
        this.host = atomMergeContext.getHostGraph();
        this.guest = atomMergeContext.getGuestGraph();
    }

    public void merge() {
        // A missing host atom, or an atom merged with itself, needs no work; the host atom,
        // possibly null, becomes the result.
        if (hostAtom == null || hostAtom == guestAtom) {
            merged = hostAtom;
            return;
        }
        specifyEndgroupIfNeeded(hostAtom, guestAtom);

        MergeStrategyFactory mergeStrategyFactory = new MergeStrategyFactory(atomMergeContext);
        AtomMergeStrategy atomMergeStrategy = mergeStrategyFactory.createStrategy();
        merged = atomMergeStrategy.merge();

        // A null strategy result leaves no combined atom, so the guest atom is kept and the bonds
        // around it are repaired.
        if (merged == null) {
            cleanUpBonds();
        }
    }

    private void cleanUpBonds() {
        removeInvalidBondsOfMergedStructures(guestAtom);
        merged = guestAtom;
    }

    /**
     * Removes invalid bonds of the host around the given atom and self cyclic bonds of the guest.
     *
     * @param atom focus point atom for removing invalid bonds. During merge it is set to
     *             guestAtom.
     */
    private void removeInvalidBondsOfMergedStructures(MolAtom atom) {
        removeInvalidBondsOfHost(atom);
        removeInvalidBondsOfGuest();
    }

    private void removeInvalidBondsOfHost(MolAtom atom) {
        MoleculeGraph hostUnion = host.getGraphUnion();

        // Counting down from the last index means that removing a bond, if it shrinks the union's
        // bond list, does not skip bonds not yet checked.
        for (int i = hostUnion.getBondCount() - 1; i >= 0; i--) {
            MolBond bond = hostUnion.getBond(i);
            BondWrapper bondWrapper = new BondWrapper(bond);
            final boolean invalidBondFound = bondWrapper.isBondInvalid(atom);
            if (invalidBondFound) {
                removeBondFromMolecules(bond);
            }
        }
    }

    /**
     * A bond found through the host union is removed from both graphs, so neither of them keeps
     * it.
     */
    private void removeBondFromMolecules(MolBond bond) {
        host.removeBond(bond);
        guest.removeBond(bond);
    }

    private void removeInvalidBondsOfGuest() {
        MoleculeGraph otherUnion = guest.getGraphUnion();
        for (int i = otherUnion.getBondCount() - 1; i >= 0; i--) {
            MolBond bond = otherUnion.getBond(i);
            BondWrapper bondWrapper = new BondWrapper(bond);
            // Only bonds judged self-cyclic are dropped, and only from the guest.
            if (bondWrapper.isBondSelfCyclic()) {
                guest.removeBond(bond);
            }
        }

    }

    private void specifyEndgroupIfNeeded(MolAtom hostAtom, MolAtom guestAtom) {
        // Applies only when the host atom has any of the 0x89 flag bits set and its parent is a
        // Molecule. A host that is a star atom of any repeating-unit sgroup there takes the
        // guest's atomic number.
        if (hostAtom != null && (hostAtom.getFlags() & 0x89) != 0) {
            MoleculeGraph hostAtomParent = hostAtom.getParent();
            if (hostAtomParent instanceof Molecule atomParent) {
                for (int i = 0; i < atomParent.getSgroupCount(); i++) {
                    if (atomParent.getSgroup(i) instanceof RepeatingUnitSgroup) {
                        RepeatingUnitSgroup lUnit = (RepeatingUnitSgroup) atomParent.getSgroup(i);
                        if (lUnit.isStarAtom(hostAtom)) {
                            hostAtom.setAtno(guestAtom.getAtno());
                        }
                    }
                }
            }
        }
    }

    public MolAtom getMergedAtom() {
        return merged;
    }
}
