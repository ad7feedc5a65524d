/*
 * Reports a molecule whose atom charges do not sum to zero; reaction molecules are skipped. While
 * summing, each charged atom is tested against its neighbours. An atom with exactly one charged
 * neighbour of equal and opposite charge forms a balanced pair and is not highlighted. Any other
 * charged atom is highlighted together with its charged neighbours.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.List;

@CheckerInfo(name = "Molecule Charge Checker",
             localMenuName = "Molecule Charge",
             description = "Detects non-neutral molecules in which the total charge is not zero",
             noErrorMessage = "No charged molecule found",
             oneErrorMessage = "charged molecule found",
             moreErrorMessage = "charged molecules found",
             actionStringToken = "moleculecharge",
             helpText = "Checker detects molecules in which total charge is not zero")
@PublicApi
public class MoleculeChargeChecker extends AbstractStructureChecker {

    public MoleculeChargeChecker() {
        super(StructureCheckerErrorType.MOLECULE_CHARGE);
    }

    @Override
    protected StructureCheckerResult check1(Molecule molecule) {
        if (molecule instanceof RxnMolecule) {
            return null;
        }

        int charge = 0;
        List<MolAtom> atoms = new ArrayList<MolAtom>();
        for (int i = 0; i < molecule.getAtomCount(); i++) {
            int atomCharge = molecule.getAtom(i).getCharge();
            // The charge is added to the total for every atom, whether it is highlighted or not.
            if (atomCharge != 0) {
                List<MolAtom> invalids = getInvalidNeighbours(molecule, i);
                // An empty list still marks the atom: a lone +1 atom gives [] and only that atom
                // is added.
                if (invalids != null) {
                    atoms.add(molecule.getAtom(i));
                    atoms.addAll(invalids);
                }
            }
            charge += atomCharge;
        }
        // The error count is the number of highlighted atoms, not the total charge.
        return charge == 0 ? null : new DefaultStructureCheckerResult(
                this, atoms, new ArrayList<MolBond>(), StructureCheckerErrorType.MOLECULE_CHARGE, molecule,
                getErrorDescription(atoms.size()),
                getName(), getLocalMenuName(), getHelpText(), getIcon(),
                atoms.size());
    }

    /**
     * Returns null only for a balanced pair. A +1 atom with a single -1 neighbour gives null, a +1
     * atom with two -1 neighbours returns both, and a +2 atom with a single -1 neighbour returns
     * that neighbour.
     */
    private static List<MolAtom> getInvalidNeighbours(Molecule molecule, int index) {
        final MolAtom target = molecule.getAtom(index);
        int atomCharge = target.getCharge();
        List<MolAtom> charged = collectChargedNeighbors(molecule, index);
        if (charged.size() != 1) {
            return charged;
        }
        if (atomCharge + charged.get(0).getCharge() != 0) {
            return charged;
        }
        return null;
    }

    private static List<MolAtom> collectChargedNeighbors(Molecule molecule, int index) {
        List<MolAtom> charged = new ArrayList<MolAtom>();
        for (MolAtom ligand : molecule.getAtom(index).getLigands()) {
            if (ligand.getCharge() != 0) {
                charged.add(ligand);
            }
        }
        return charged;
    }
}
