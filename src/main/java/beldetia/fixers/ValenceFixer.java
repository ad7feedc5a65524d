/*
 * Tries to clear valence errors on the atoms listed in a checker result. It first removes every
 * hydrogen bonded to those atoms, then tries shifting the charge of each listed nitrogen, and
 * finally rechecks each listed atom. It returns true only if none of them still reports a valence
 * error.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.core.calculations.valencecheck.ValenceCheckOptions;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Removes hydrogens bonded to the erroneous atoms and adjusts nitrogen charges
 * to correct valence errors.
 */
@Fixes(StructureCheckerErrorType.VALENCE)
@FixerInfo(
        name = "Fix Valence",
        description = "Sets hydrogens and charges to correct valence error.",
        actionStringToken = "fixvalence")
@PublicApi
public class ValenceFixer extends AbstractStructureFixer {

    /**
     * With a limit of 2 the charge loop runs only for i = 1, so a nitrogen is tried at its
     * original charge +1 and then -1, and at no larger offset.
     */
    private static final int CHARGE_CORRECTION_LIMIT = 2;

    @Override
    public boolean fix(StructureCheckerResult result) {
        boolean fixSucceed = true;
        Molecule mol = result.getMolecule();
        // These options turn off local aromatic checking and the traditional nitrogen model. They
        // are set on the molecule before each atom is checked.
        ValenceCheckOptions.Builder builder = new ValenceCheckOptions.Builder();
        ValenceCheckOptions vco = builder.setLocalAromaticChecking(false)
                .setTraditionalNitrogenAllowed(false).build();

        for (MolAtom atom : result.getAtoms()) {
            mol.setValenceCheckOptions(vco);
            atom.valenceCheck();
        }
        // Hydrogens are gathered first and removed afterwards, so each atom's bonds are walked by
        // index before the molecule changes.
        List<MolAtom> removableAtoms = new ArrayList<>();
        for (MolAtom atom : result.getAtoms()) {
            for (int i = 0; i < atom.getBondCount(); i++) {
                MolAtom otherAtom = atom.getBond(i).getOtherAtom(atom);
                if (otherAtom.getAtno() == 1) {
                    removableAtoms.add(otherAtom);
                }
            }
        }
        for (MolAtom molAtom : removableAtoms) {
            mol.removeAtom(molAtom);
        }
        for (MolAtom molAtom : result.getAtoms()) {
            // nitrogen
            if (molAtom.getAtno() == 7) {
                molAtom.valenceCheck();
                int originalCharge = molAtom.getCharge();
                // Example: a nitrogen with charge 0 and an error is set to +1 and rechecked. If
                // the error remains, it is set to -1 and rechecked. The loop then stops.
                for (int i = 1; i < CHARGE_CORRECTION_LIMIT && molAtom
                        .hasValenceError(); i++) {
                    if (molAtom.hasValenceError()) {
                        molAtom.setCharge(originalCharge + 1 * i);
                        molAtom.valenceCheck();
                    }
                    if (molAtom.hasValenceError()) {
                        molAtom.setCharge(originalCharge - 1 * i);
                        molAtom.valenceCheck();
                    }
                }
                // If neither shift cleared the error, the original charge is restored so a failed
                // attempt leaves no change.
                if (molAtom.hasValenceError()) {
                    molAtom.setCharge(originalCharge);
                }
            }
        }
        // The non-short-circuit & makes sure every listed atom is rechecked, even after one has
        // failed.
        for (MolAtom molAtom : result.getAtoms()) {
            molAtom.valenceCheck();
            fixSucceed = fixSucceed & !molAtom.hasValenceError();
        }
        return fixSucceed;
    }

}
