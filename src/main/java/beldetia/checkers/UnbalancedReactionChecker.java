/*
 * Reports a reaction as unbalanced when the combined formula of its reactants differs from that of
 * its products. Each side is fused into one molecule, its formula is taken, and the two strings
 * are compared. Input that is not a reaction is skipped, and a mismatch yields a single error with
 * no atoms or bonds marked.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;

/**
 * Structure checker for detecting unbalanced reactions.
 */
@CheckerInfo(name = "Unbalanced Reaction Checker", localMenuName = "Unbalanced Reaction",
   description = "Detects reaction schemes having more atoms on one side of the reaction arrow than on the other",
   noErrorMessage = "No unbalanced reaction found",
   oneErrorMessage = "unbalanced reaction found",
   moreErrorMessage = "unbalanced reactions found",
   actionStringToken = "unbalancedreaction",
   helpText = "Checker detects reaction scheme with differing total atom numbers or atom types on the two sides of the reaction arrow")
@PublicApi
public class UnbalancedReactionChecker extends AbstractStructureChecker {

   /**
    * Constructor
    */
    public UnbalancedReactionChecker() {
        super(StructureCheckerErrorType.UNBALANCED_REACTION);
    }

    @Override
    protected StructureCheckerResult check1(Molecule molecule) {
        if (!molecule.isReaction()) {
            return null;
        }
        // Works on a clone so that fusing the two sides does not alter the reaction being checked.
        final RxnMolecule reaction = RxnMolecule.getReaction(molecule.clone());
        final Molecule rmol = new Molecule();
        for (Molecule mol : reaction.getReactants()) {
            rmol.fuse(mol, false);
        }
        final String rformula = rmol.getFormula();
        final Molecule pmol = new Molecule();
        for (Molecule mol : reaction.getProducts()) {
            pmol.fuse(mol, false);
        }
        final String pformula = pmol.getFormula();
        // The formulas are compared as strings. For example, ethanol as reactant against ethylene
        // plus water as products passes, since both sides hold two carbons, six hydrogens and one
        // oxygen; dropping the water fails. Agents are counted on neither side.
        if (rformula.equals(pformula)) {
            return null;
        }
        // Each unbalanced reaction gives a count of 1.
        return new DefaultStructureCheckerResult(this, new ArrayList(), new ArrayList(), getErrorType(), molecule,
                getDescription(), getName(), getLocalMenuName(), getHelpText(), getIcon(), 1);
    }

}
