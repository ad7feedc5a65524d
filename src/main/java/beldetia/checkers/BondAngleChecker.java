/*
 * Reports bonds in a 2D molecule whose angles break the bond angle rules, leaving the measuring to
 * MoleculeCheckerFixer.checkBondAngles. The checker keeps no state of its own. check1 wraps the
 * returned WrongAngleBonds in a BondAngleCheckerResult, and expandMolecule prepares the molecule
 * through SGroupUtil before the check.
 */
package beldetia.checkers;

import beldetia.calculations.clean.fixers.MoleculeCheckerFixer;
import beldetia.checkers.result.BondAngleCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.util.SGroupUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Detects bonds that are not matching the defined bond angle rules
 */
@CheckerInfo(name = "Bond Angle Checker",
        localMenuName = "Bond Angle",
        description = "Detects unpreferred bond angles in structural formulas",
        noErrorMessage = "No bonds found with wrong angle",
        oneErrorMessage = "wrong bond angle found",
        moreErrorMessage = "wrong bond angles found",
        actionStringToken = "bondangle",
        helpText = "Checker detects bonds NOT matching the defined bond angle rules"
)
@PublicApi
public class BondAngleChecker extends AbstractStructureChecker {

    /**
     * Creates an BondAngleChecker instance
     */
    public BondAngleChecker() {
        super(StructureCheckerErrorType.BOND_ANGLE);
    }

    /**
     * Creates an BondAngleChecker instance
     *
     * @param tolerance tolerance (ignored)
     * @deprecated the checker does not support tolerance parameter, use the BondAngleChecker() constructor instead
     */
    @Deprecated
    public BondAngleChecker(double tolerance) {
        super(StructureCheckerErrorType.BOND_ANGLE);
    }

    @Override
    protected StructureCheckerResult check1(Molecule mol) {
        // Molecules of any other dimension return null, the same value as a molecule with no wrong
        // angle.
        if (mol.getDim() != 2) {
            return null;
        }

        // The WrongAngleBonds object is passed to the result whole, not just its bond list.
        MoleculeCheckerFixer.WrongAngleBonds wAB = MoleculeCheckerFixer.checkBondAngles(mol);
        List<MolBond> wrongBonds = wAB.getWrongBonds();

        // A wrong-angle count of zero returns null. Otherwise that count, not the size of the bond
        // list, sets the error description, and no atoms are highlighted.
        return (wAB.getWrongAngleCount() == 0) ? null : new BondAngleCheckerResult(this,
                new ArrayList<MolAtom>(),
                wrongBonds,
                mol,
                wAB,
                getErrorDescription(wAB.getWrongAngleCount()),
                getName(),
                getLocalMenuName(),
                getHelpText(),
                getIcon());
    }

    /**
     * Replaces the inherited expansion with SGroupUtil.formatGroupsForModelViewChecking, which
     * receives the same atom and bond maps passed in here.
     */
    @Override
    protected Molecule expandMolecule(Molecule mol, Map<MolAtom, MolAtom> atomMap, Map<MolBond, MolBond> bondMap) {
        return SGroupUtil.formatGroupsForModelViewChecking(mol, atomMap, bondMap);
    }

}
