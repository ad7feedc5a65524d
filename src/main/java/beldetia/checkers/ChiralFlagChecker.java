/*
 * Reports the presence of a chiral flag: any molecule whose isAbsStereo is true gets one problem,
 * with nothing highlighted.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;

/**
 * Detects chiral flags.
 */
@CheckerInfo(
        name = "Chiral flag Checker",
        localMenuName = "Chiral Flag",
        description = "Detects chiral flag on molecule",
        noErrorMessage = "No chiral flag found",
        oneErrorMessage = "chiral flag found",
        moreErrorMessage = "chiral flag found",
        actionStringToken = "chiralflag",
        helpText = "Checker detects chiral flag on molecule"
)
@PublicApi
public class ChiralFlagChecker extends AbstractStructureChecker {

    /**
     * Creates and initializes a ChiralFlagChecker instance
     */
    public ChiralFlagChecker() {
        super(StructureCheckerErrorType.CHIRAL_FLAG);
    }

    @Override
    protected StructureCheckerResult check1(Molecule in) {
        // A molecule without the chiral flag has nothing to report, so null is returned.
        if (!in.isAbsStereo()) {
            return null;
        }

        // The problem count is fixed at 1, and both highlight lists are empty because the flag is
        // checked on the molecule, not on an atom or bond. The error type is the CHIRAL_FLAG value
        // given to the constructor.
        DefaultStructureCheckerResult ret = new DefaultStructureCheckerResult(this,
                new ArrayList<MolAtom>(),
                new ArrayList<MolBond>(),
                this.getErrorType(),
                in,
                this.getErrorDescription(1),
                getName(),
                getLocalMenuName(),
                getHelpText(),
                getIcon(),
                1);

        return ret;
    }

}
