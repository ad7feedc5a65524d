/*
 * Flags nitrogen, oxygen or sulfur atoms that are bonded to an alkali or alkaline earth metal. It
 * walks every atom, and for each N, O or S atom it inspects the neighbour across each bond. Each
 * offending bond is recorded once, while the metals are collected without repeats. The number of
 * distinct metals becomes the reported count, and a molecule with no such bond gives null.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link StructureChecker} responsible for detection of covalently bound counter ions for alkali metal and alkaline
 * earth metal group vs N, O, S cases.
 */

@CheckerInfo(
        name = "Covalent Counterion Checker",
        localMenuName = "Covalent Counterion",
        description = "Detects counterions connected by covalent bonds",
        noErrorMessage = "No covalent counterion found",
        oneErrorMessage = "covalent counterion found",
        moreErrorMessage = "covalent counterions found",
        actionStringToken = "covalentcounterion",
        helpText = "Checker detects covalently bound counter ions for "
                + "alkali metal and alkaline earth metal group vs N, O, S cases")

@PublicApi
public class CovalentCounterionChecker extends AbstractStructureChecker {

    /**
     * Creates new {@link StructureChecker} object.
     */
    public CovalentCounterionChecker() {
        super(StructureCheckerErrorType.COVALENT_COUNTER_ION);
    }

    @Override
    protected StructureCheckerResult check1(Molecule mol) {
        List<MolAtom> errorAtoms = new ArrayList<MolAtom>();
        List<MolBond> errorBonds = new ArrayList<MolBond>();
        int count = 0;
        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom checkedAtom = mol.getAtom(i);
            // Atomic numbers 7, 8 and 16 select N, O and S; all other atoms are skipped, so each
            // bond is only visited from its heteroatom end.
            if (checkedAtom.getAtno() == 7 || checkedAtom.getAtno() == 8 || checkedAtom.getAtno() == 16) {
                for (int j = 0; j < checkedAtom.getBondCount(); j++) {
                    MolBond checkedBond = checkedAtom.getBond(j);
                    MolAtom atom2 = checkedBond.getOtherAtom(checkedAtom);
                    if (PeriodicSystem.isAlkaliMetal(atom2.getAtno()) ||
                            PeriodicSystem.isAlkalineEarthMetal(atom2.getAtno())) {
                        // The heteroatom is added once per metal bond, so an O bonded to two
                        // metals appears twice in the atom list.
                        errorAtoms.add(checkedAtom);
                        // The contains test counts each metal only once. Example: a Na bonded to
                        // both O and N gives atoms [O, Na, N], two bonds, and a count of 1.
                        if (!errorAtoms.contains(atom2)) {
                            errorAtoms.add(atom2);
                            count++;
                        }
                        errorBonds.add(checkedBond);
                    }
                }

            }
        }
        // Null when no heteroatom–metal bond was found. Otherwise the count of distinct metals,
        // not the bond total, drives the result.
        return errorBonds.isEmpty() ? null : createResult(mol, errorAtoms, errorBonds, count);
    }
    
    /**
     * Wraps the collected atoms and bonds into a result. The description comes from
     * getErrorDescription, so the singular or plural message is chosen by count.
     */
    private DefaultStructureCheckerResult createResult(Molecule mol, List<MolAtom> errorAtoms, List<MolBond> errorBonds, int count) {
        return new DefaultStructureCheckerResult(
                this,
                errorAtoms,
                errorBonds,
                getErrorType(),
                mol,
                getErrorDescription(count),
                getName(),
                getLocalMenuName(),
                getHelpText(),
                getIcon(),
                count);
    }
}
