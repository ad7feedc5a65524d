package beldetia.standardizer.actions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.standardizer.actions.changes.DescriptorBasedChangeDetectorUtil;
import beldetia.struc.BondType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Neutralizes the molecule.
 */
@StandardizerActionInfo(
        name = "Neutralize",
        description = "Neutralizes the molecule",
        actionStringToken = "neutralize",
        iconPath = "/beldetia/standardizer/actions/icons/neutralize24.png",
        xmlToken = "Neutralize",
        helpText = "Neutralizes the molecule")
@PublicApi
public final class NeutralizeAction extends AbstractStandardizerAction {

    public NeutralizeAction(final Map<String, String> params) {
        super(params);
    }

    @Override
    protected List<Molecule> getComponents(Molecule molecule) {
        // Always processed whole, so charge pairs spread over separate fragments are seen
        // together.
        return null; // the molecule is processed as a whole
    }

    @Override
    protected Changes standardize1(final Molecule molecule) {
        RxnMolecule rxmol = RxnMolecule.getReaction(molecule);
        if (rxmol != null) { // reaction molecule
            // Reactions are returned unchanged with no change set.
            return null; // reactions are left unchanged
        }
        // A trial run on a copy decides whether anything is reported, leaving the input untouched
        // if the result would not be neutral.
        Molecule clone = molecule.clone();
        // Change set of the trial run on the copy is discarded.
        boolean neutralized = neutralize(clone, new Changes(clone));
        if (neutralized) {
            Changes changes = new Changes(molecule);
            // neutralize() records the atom changes into "changes", the
            // descriptor based detection adds the charge related ones
            Changes descriptorBasedChanges = DescriptorBasedChangeDetectorUtil
                    .executeAction(molecule,
                            m -> neutralize(m, changes),
                            this::getAbsChargeSum);
            changes.append(descriptorBasedChanges);
            return changes;
        }
        return null;
    }

    /**
     * Sums the absolute charges of all atoms of the molecule.
     */
    private int getAbsChargeSum(Molecule molecule) {
        return Arrays.stream(molecule.getAtomArray())
                .mapToInt(atom -> Math.abs(atom.getCharge()))
                .sum();
    }

    /**
     * This method is used twice.
     * A) In order to determine if the Molecule on which it was called has changed.
     * B) To call in DescriptorBasedChangeDetector, to do Molecule neutralize operation on the shadow.
     * Returns true if the total charge of the molecule is zero afterwards.
     */
    private boolean neutralize(final Molecule molecule, final Changes changes) {

        // Lone charged hydrogens are removed only when another fragment exists, so a bare H+ or H-
        // on its own survives. The loop runs backwards so removals do not shift unvisited indices.
        if (molecule.getFragCount(1) > 1) {
            // Drop H+ or H- ions
            for (int count = molecule.getAtomCount() - 1; count >= 0; count--) {
                MolAtom atom = molecule.getAtom(count);
                if (atom.getAtno() == 1 && atom.getCharge() != 0 && atom.getBondCount() == 0) {
                    molecule.removeAtom(count); // remove the hydrogen ion
                }
            }
        }

        for (int i = 0; i < molecule.getAtomCount(); i++) {
            MolAtom atom = molecule.getAtom(i);
            int charge = atom.getCharge();
            boolean hasNeighbourAtomWithOppositeCharge = false;
            for (int j = 0; j < atom.getBondCount(); j++) {
                int ligandCharge = atom.getLigand(j).getCharge();
                // Any opposite-charged neighbour marks a zwitterion-like pair, such as a nitro
                // group, which is left charged.
                if (charge * ligandCharge < 0) {
                    hasNeighbourAtomWithOppositeCharge = true;
                    break;
                }
            }
            if ((charge > 0) && !hasNeighbourAtomWithOppositeCharge) {

                // neutralize atom by using its implicit hydrogens

                int implicitHcount;
                if ((implicitHcount = atom.getImplicitHcount()) > 0) {
                    // Reset H count, so recalc won't change neutralized atom
                    // by using its implicit hydrogens.
                    final int neutralizationCount = Math.max(0, charge - implicitHcount);
                    atom.setCharge(neutralizationCount);
                    final int implicitHCount = atom.getImplicitHcount() - (charge - neutralizationCount);
                    atom.setImplicitHcount(implicitHCount);
                }

                // neutralize atom by removing explicit hydrogens

                // Walk the bonds backwards while the atom is still positive.
                int j = atom.getBondCount() - 1;
                boolean isExplicitHRemoved = false;
                while ((charge = atom.getCharge()) > 0 && j >= 0) {
                    MolBond bond = atom.getBond(j);
                    MolAtom h = bond.getOtherAtom(atom);
                    // The mask value chooses which explicit hydrogens count as removable; it is
                    // passed through as is.
                    if (h.isImplicitizableH(49151)) {
                        //removing explicit Hydrogen.
                        charge--;
                        atom.setCharge(charge);
                        final int count = atom.getImplicitHcount();
                        molecule.removeBond(bond);
                        molecule.removeAtom(h);
                        // Implicit H count is restored after removal so the deleted explicit H is
                        // not turned into an implicit one.
                        atom.setImplicitHcount(count);

                        // Changes are only set if at least one explicit hydrogen has been removed.
                        isExplicitHRemoved = true;
                    }
                    j--;
                }

                if (isExplicitHRemoved) {
                    changes.modifyAtom(atom, false);
                    for (int k = 0; k <= atom.getBondCount() - 1; k++) {
                        changes.modifyAtom(atom.getLigand(k), false);
                    }
                }

            } else {
                if ((charge < 0) && !hasNeighbourAtomWithOppositeCharge) {

                    // neutralize the anion

                    atom.setCharge(0);
                    // The anion charge is cleared first and restored if the atom ends with bad
                    // valence or aromatic bonds that dearomatization cannot resolve.
                    if (isErroneousMolecule(atom, molecule)) {
                        // Undo the neutralization on erroneous structures.
                        atom.setCharge(charge);
                        atom.valenceCheck();
                
                    }
                    
                    // nitrogen gets the hydrogens as implicit ones
                    if (atom.getCharge() == 0 && atom.getAtno() == 7) {
                        // Charge is negative here, so subtracting it adds hydrogens; e.g. charge
                        // -1 adds one implicit H.
                        atom.setImplicitHcount(atom.getImplicitHcount() - charge);
                    }
                }
            }
        }

        molecule.valenceCheck();

        // Reports success only for total charge zero; partly neutralized molecules still count as
        // not neutralized.
        return molecule.getTotalCharge() == 0;
    }

    /**
     * Is a molecule erroneous (after neutralisation)? It is, if the atom has
     * an illegal valence, or if it keeps aromatic bonds even after
     * dearomatizing a copy of the molecule.
     */
    private static boolean isErroneousMolecule(final MolAtom atom, final Molecule molecule) {
        atom.valenceCheck();
        // Flag bit set by valenceCheck for an illegal valence.
        if ((atom.getFlags() & 0x8000) != 0) {
            return true;
        }

        var hasAromatic = atom.bonds().stream().anyMatch(b -> b.getBondType() == BondType.AROMATIC);
        if (hasAromatic) {
            // The index is taken before cloning so the matching atom can be found in the
            // dearomatized copy.
            int atomIdx = molecule.indexOf(atom);
            Molecule moleculeCopy = molecule.clone();
            moleculeCopy.dearomatize();
            boolean hasAromaticInDearomatized = moleculeCopy.getAtom(atomIdx)
                    .bonds().stream()
                    .anyMatch(b -> b.getBondType() == BondType.AROMATIC);
            return hasAromaticInDearomatized;
        }
        return false;
    }

}
