/*
 * Reports explicit lone pairs by giving AtomChecker a per-atom test: an atom counts when its
 * atomic number is 130, and the molecule argument is not consulted. The annotation supplies the
 * name, the messages for zero, one or more findings and the help text.
 */
package beldetia.checkers;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

@CheckerInfo(
        name                = "Explicit Lone Pair Checker",
        localMenuName       = "Explicit Lone Pair",
        description         = "Detects explicit lone pairs",
        noErrorMessage      = "No explicit lone pair found",
        oneErrorMessage     = "explicit lone pair found",
        moreErrorMessage    = "explicit lone pairs found",
        helpText            = "Checker detects explicitly drawn lone pairs",
        actionStringToken = "explicitlp"
)
@PublicApi
public class ExplicitLonePairChecker extends AtomChecker {

    public ExplicitLonePairChecker() {
        super(StructureCheckerErrorType.EXPLICIT_LONE_PAIR);
    }

    @Override
    protected boolean check(Molecule molecule, final MolAtom component) {
        // 130 is the lonepair symbol
        return component.getAtno() == 130;
    }
}
