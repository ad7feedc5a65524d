/*
 * Combines the guest atom's charge, lone pairs and radical state into the host atom, and does
 * nothing when the host is an SgroupAtom. The charge is set first. Lone pair and radical changes
 * are then skipped for a charged guest, or for a bond-free guest with atomic number 0 that carries
 * only a charge, only query properties or only a valence property.
 */
package com.beldetia.marvin.editor.molecule.fusion.merge.atom.operation;

import beldetia.struc.AtomProperty;
import beldetia.struc.MolAtom;
import beldetia.struc.sgroup.SgroupAtom;

public class ElectronShellPropertiesMerger {
    private final MolAtom hostAtom;
    private final MolAtom guestAtom;

    public ElectronShellPropertiesMerger(MolAtom hostAtom, MolAtom guestAtom) {
        this.hostAtom = hostAtom;
        this.guestAtom = guestAtom;
    }

    void mergeElectronShellProperties() {
        if (hostAtom instanceof SgroupAtom) {
            return;
        }

        // Charges add, except that a guest numbered 134 replaces the host's charge with its own.
        // For example, host +1 and guest -1 give 0.
        hostAtom.setCharge(guestAtom.getCharge() + calculateChargeChange(hostAtom, guestAtom));
        applyLonePairChange(hostAtom, guestAtom);
        applyRadicalChange(hostAtom, guestAtom);
    }

    private void applyRadicalChange(MolAtom hostAtom, MolAtom guestAtom) {
        if (guestAtom.hasCharge() || canBeOnlyChargeProperty(guestAtom) ||
                canBeOnlyQueryProperty(guestAtom) || canBeOnlyValanceProperty(guestAtom)) {
            return;
        }

        int guestRadical = guestAtom.getRadicalValue().getIntValue();

        // Electron property -2 toggles the host's radical value between 0 and 1, so 1 becomes 0.
        // -4 raises the radical count by one modulo 5, except that a count of 2 becomes
        // TRIVALENT_QUARTET. -3, or any guest with a nonzero atomic number, copies the guest's
        // radical.
        if (guestAtom.getElectronProp() == -2) {
            hostAtom.setRadicalValue(AtomProperty.Radical.forIntValue(((hostAtom.getRadicalValue().getIntValue() + 1) % 2)));
        } else if (guestAtom.getElectronProp() == -4) {
            if (hostAtom.getRadicalCount() == 2) {
                hostAtom.setRadicalValue(AtomProperty.Radical.TRIVALENT_QUARTET);
            } else {
                hostAtom.setRadicalValue(AtomProperty.Radical.forIntValue(((hostAtom.getRadicalCount() + 1) % 5)));
            }
        } else if (guestAtom.getElectronProp() == -3 || guestAtom.getAtno() != 0) {
            hostAtom.setRadicalValue(AtomProperty.Radical.forIntValue(guestRadical));
        }
    }

    private void applyLonePairChange(MolAtom hostAtom, MolAtom guestAtom) {
        if (guestAtom.hasCharge() || canBeOnlyChargeProperty(guestAtom) ||
                canBeOnlyQueryProperty(guestAtom) || canBeOnlyValanceProperty(guestAtom) ||
                guestAtom.getElectronProp() == -2)
            return;

        int lonePairs = hostAtom.getElectronProp();
        // -1 adds one lone pair modulo 5 and counts a host value of -3 as 0, so 4 wraps to 0.
        // Nonnegative guest values are copied, and any other value writes the host's own value
        // back.
        if (guestAtom.getElectronProp() == -1) {
            int lp = hostAtom.getElectronProp() == -3 ? 0 : hostAtom.getElectronProp();
            lonePairs = ((lp + 1) % 5);
        } else if (guestAtom.getElectronProp() >= 0) {
            lonePairs = guestAtom.getElectronProp();
        }
        hostAtom.setElectronProp(lonePairs);
    }

    private int calculateChargeChange(MolAtom hostAtom, MolAtom guestAtom) {
        return (guestAtom.getAtno() == 134) ? 0 :
                hostAtom.getCharge();
    }


    private boolean canBeOnlyValanceProperty(MolAtom atom) {
        return canBeOnlyPropertyAtom(atom)
                && !atom.hasQProps() &&
                atom.getValenceProp() == 0 &&
                AtomProperty.Radical.NO_RADICAL.equals(atom.getRadicalValue())
                && !atom.hasCharge();
    }

    private boolean canBeOnlyQueryProperty(MolAtom atom) {
        return canBeOnlyPropertyAtom(atom)
                && atom.hasQProps()
                && atom.getValenceProp() == 0
                && AtomProperty.Radical.NO_RADICAL.equals(atom.getRadicalValue())
                && !atom.hasCharge();
    }

    private boolean canBeOnlyChargeProperty(MolAtom atom) {
        return canBeOnlyPropertyAtom(atom)
                && !atom.hasQProps()
                && atom.getValenceProp() == 0
                && AtomProperty.Radical.NO_RADICAL.equals(atom.getRadicalValue()) && atom.hasCharge();
    }

    private boolean canBeOnlyPropertyAtom(MolAtom atom) {
        return atom.getAtno() == 0 && atom.getBondCount() == 0;
    }
}
