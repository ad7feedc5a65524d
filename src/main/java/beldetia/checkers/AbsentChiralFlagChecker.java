package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;

/**
 * Detects absent chiral flags: a molecule with stereo centres of defined parity
 * outside any enhanced stereo group, but without the chiral flag.
 */
@CheckerInfo(
        name = "Absent Chiral Flag Checker",
        localMenuName = "Absent Chiral Flag",
        description = "Detects absent chiral flag",
        noErrorMessage = "No absent chiral flag found",
        oneErrorMessage = "absent chiral flag found",
        moreErrorMessage = "absent chiral flags found",
        actionStringToken = "absentchiralflag",
        helpText = "Checker detects molecules with absolute stereo centers but without chiral flag"
)
@PublicApi
public class AbsentChiralFlagChecker extends AbstractStructureChecker {

    /**
     * Creates and initializes an AbsentChiralFlagChecker instance
     */
    public AbsentChiralFlagChecker() {
        super(StructureCheckerErrorType.ABSENT_CHIRAL_FLAG);
    }

    @Override
    protected StructureCheckerResult check1(Molecule in) {
        if (in.isAbsStereo() || !StructureCheckerHelper.isAbsoluteStereoRelevant(in)) {
            return null;
        }
        return new DefaultStructureCheckerResult(this,
                new ArrayList<MolAtom>(),
                new ArrayList<MolBond>(),
                errorType,
                in,
                getErrorDescription(1),
                getName(),
                getLocalMenuName(),
                getHelpText(),
                getIcon(),
                1);
    }

}
