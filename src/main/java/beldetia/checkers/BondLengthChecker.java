/*
 * Reports bonds in a 2D molecule whose lengths break the bond length rules, using
 * MoleculeCheckerFixer.checkBondLengths for the measuring. Unlike the bond angle checker it does
 * not override expandMolecule, so the inherited expansion applies. The deprecated map constructor
 * ignores its argument.
 */
package beldetia.checkers;

import beldetia.calculations.clean.fixers.MoleculeCheckerFixer;
import beldetia.checkers.result.BondLengthCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Detects bond lengths that are not matching the corresponding bond length  rules
 */
@CheckerInfo(name = "Bond Length Checker", localMenuName = "Bond Length",
        description = "Detects unpreferred bond lengths in structural formulas",
        noErrorMessage = "No wrong bond length found",
        oneErrorMessage = "bond found with wrong length",
        moreErrorMessage = "bonds found with wrong length",
        actionStringToken = "bondlength",
        helpText = "Checker detects bonds with wrong length"
)
@PublicApi
public class BondLengthChecker extends AbstractStructureChecker {

    /**
     * Creates an BondLengthChecker instance
     */
    public BondLengthChecker() {
        super(StructureCheckerErrorType.BOND_LENGTH);
    }

    /**
     * Creates an BondLengthChecker instance
     *
     * @param param class parameters (ignored)
     * @deprecated the checker does not support any parameters, use the
     * BondLengthChecker() constructor instead
     */
    @Deprecated
    public BondLengthChecker(Map<String, String> param) {
        super(StructureCheckerErrorType.BOND_LENGTH);
    }

    @Override
    protected StructureCheckerResult check1(Molecule mol) {
        // Molecules not in two dimensions return null without any measuring, the same answer as a
        // molecule with no wrong length.
        if (mol.getDim() != 2) {
            return null;
        }

        // The WrongLengthBonds object goes into the result whole, alongside its list of wrong
        // bonds.
        MoleculeCheckerFixer.WrongLengthBonds wLB = MoleculeCheckerFixer.checkBondLengths(mol);
        List<MolBond> wrongBonds = wLB.getWrongBonds();

        // Returns null when getWrongBondCount is zero. Otherwise that count drives the error
        // description, and only bonds, no atoms, are highlighted.
        return (wLB.getWrongBondCount() == 0) ? null : new BondLengthCheckerResult(this,
                new ArrayList<MolAtom>(),
                wrongBonds,
                mol,
                wLB,
                getErrorDescription(wLB.getWrongBondCount()),
                getName(),
                getLocalMenuName(),
                getHelpText(),
                getIcon());
    }

}
